/*
 * Declares a class whose only member is an empty companion object.
 */
package com.telrovan.zndwypt.util

class DateUtils {

    companion object

}
