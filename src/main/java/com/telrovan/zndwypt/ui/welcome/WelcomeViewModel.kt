/*
 * Welcome-screen view model that adds nothing to BaseViewModel and holds no state of its own.
 */
package com.telrovan.zndwypt.ui.welcome

import com.telrovan.zndwypt.base.BaseViewModel
import com.telrovan.zndwypt.util.PreferencesHelper
import javax.inject.Inject

open class WelcomeViewModel @Inject constructor(preferencesHelper: PreferencesHelper) : BaseViewModel()
