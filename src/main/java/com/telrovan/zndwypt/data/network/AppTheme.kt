package com.telrovan.zndwypt.data.network

/** The themes that PreferencesHelper.appTheme can name. */
enum class AppTheme {
    RC, UOB;

    fun value() = name
}
