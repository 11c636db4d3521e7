/*
 * Body of the login by phone number and SMS code.
 */
package com.telrovan.zndwypt.data.request

data class SmsLoginRequest(val phone: String?, val code: String, val appType: Int, val clientType: Int)
