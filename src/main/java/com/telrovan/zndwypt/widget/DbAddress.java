/*
 * Empty class with no fields or methods.
 */
package com.telrovan.zndwypt.widget;

public class DbAddress {
}
