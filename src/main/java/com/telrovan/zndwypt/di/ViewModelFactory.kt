/*
 * Maps each known view model class to its Dagger Provider; create looks the class up and calls
 * get, so every call builds a new instance unless that view model is scoped.
 */
package com.telrovan.zndwypt.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.telrovan.zndwypt.ui.login.LoginViewModel
import com.telrovan.zndwypt.ui.setting.SettingViewModel
import com.telrovan.zndwypt.ui.web.WebViewModel
import com.telrovan.zndwypt.ui.welcome.WelcomeViewModel
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

/** Builds the screens' view models through their @Inject constructors. */
@Singleton
class ViewModelFactory @Inject constructor(
    welcome: Provider<WelcomeViewModel>,
    login: Provider<LoginViewModel>,
    setting: Provider<SettingViewModel>,
    web: Provider<WebViewModel>
) : ViewModelProvider.Factory {

    private val creators: Map<Class<*>, Provider<out ViewModel>> = mapOf(
        WelcomeViewModel::class.java to welcome,
        LoginViewModel::class.java to login,
        SettingViewModel::class.java to setting,
        WebViewModel::class.java to web
    )

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = creators.getValue(modelClass).get() as T
}
