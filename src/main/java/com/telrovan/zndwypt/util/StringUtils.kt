package com.telrovan.zndwypt.util

object StringUtils {
    private val MOBILE = Regex("1[3-9]\\d{9}")

    /** A mainland mobile number: 11 digits starting 13 to 19. */
    fun isPhoneNumber(phone: String) = MOBILE.matches(phone)

    fun isPhone(phone: String) = isPhoneNumber(phone)
}
