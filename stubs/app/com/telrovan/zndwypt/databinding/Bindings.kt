// Stand-ins for the binding classes that the data binding compiler generates from each screen layout
// (see androidx/databinding/DataBinding.kt).
package com.telrovan.zndwypt.databinding

import androidx.databinding.ViewDataBinding

/**
 * Empty; generated bindings also carry view fields and static inflate and bind methods.
 */
abstract class AAgrBinding : ViewDataBinding()

abstract class ActivityLoginBinding : ViewDataBinding()

abstract class ActivityCodeBinding : ViewDataBinding()

abstract class ActivityLoginPwdBinding : ViewDataBinding()

abstract class ActivityResetPwdBinding : ViewDataBinding()

abstract class ActivitySetPwdBinding : ViewDataBinding()

abstract class ActivityQrBinding : ViewDataBinding()

abstract class AFeedbackBinding : ViewDataBinding()

abstract class ALoginSetupBinding : ViewDataBinding()

abstract class ARecommendBinding : ViewDataBinding()

abstract class ASetupBinding : ViewDataBinding()

abstract class AAboutUsBinding : ViewDataBinding()

abstract class ActivityWelcomeBinding : ViewDataBinding()
