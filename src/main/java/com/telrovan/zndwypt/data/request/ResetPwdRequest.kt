/*
 * Body of the password reset call: phone, new password, code.
 */
package com.telrovan.zndwypt.data.request

data class ResetPwdRequest(val phone: String, val password: String, val code: String)
