/*
 * Body of password login and of the set-password call.
 */
package com.telrovan.zndwypt.data.request

data class UserRequest(val phone: String?, val password: String, val appType: Int, val clientType: Int)
