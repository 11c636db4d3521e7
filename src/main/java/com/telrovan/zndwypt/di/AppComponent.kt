/*
 * Dagger graph of the app: one Retrofit client for the backend, plus an injector for each screen
 * activity. The Application enters through the builder, AppModule exposes it as the Context that
 * apiRepository reads its base URL from, and inject fills the application's fields. @Singleton on
 * both the component and apiRepository keeps one Retrofit client per component.
 */
package com.telrovan.zndwypt.di

import android.app.Application
import android.content.Context
import com.telrovan.zndwypt.BobApplication
import com.telrovan.zndwypt.R
import com.telrovan.zndwypt.data.APIRepository
import com.telrovan.zndwypt.ui.agr.AgrActivity
import com.telrovan.zndwypt.ui.login.LoginActivity
import com.telrovan.zndwypt.ui.login.LoginCodeActivity
import com.telrovan.zndwypt.ui.login.LoginPwdActivity
import com.telrovan.zndwypt.ui.login.ResetPwdActivity
import com.telrovan.zndwypt.ui.login.SetPwdActivity
import com.telrovan.zndwypt.ui.qr.QrActivity
import com.telrovan.zndwypt.ui.setting.FeedbackActivity
import com.telrovan.zndwypt.ui.setting.LoginSetActivity
import com.telrovan.zndwypt.ui.setting.RecommendActivity
import com.telrovan.zndwypt.ui.setting.SetupActivity
import com.telrovan.zndwypt.ui.setting.SysSetActivity
import com.telrovan.zndwypt.ui.web.WebViewActivity
import com.telrovan.zndwypt.ui.welcome.WelcomeActivity
import dagger.BindsInstance
import dagger.Component
import dagger.Module
import dagger.Provides
import dagger.android.ContributesAndroidInjector
import dagger.android.support.AndroidSupportInjectionModule
import javax.inject.Singleton
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Singleton
@Component(modules = [AndroidSupportInjectionModule::class, AppModule::class, ActivityModule::class])
interface AppComponent {
    fun inject(app: BobApplication)

    /**
     * build throws if application was never called, since the graph has no other source for the
     * Application.
     */
    @Component.Builder
    interface Builder {
        @BindsInstance
        fun application(app: Application): Builder

        fun build(): AppComponent
    }
}

@Module
class AppModule {
    @Provides
    fun context(app: Application): Context = app

    @Provides
    @Singleton
    fun apiRepository(context: Context): APIRepository = Retrofit.Builder()
            .baseUrl(context.getString(R.string.api_base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(APIRepository::class.java)
}

@Module
abstract class ActivityModule {
    /**
     * Each method makes Dagger generate an injector for that activity; injecting an activity not
     * listed here fails at run time because no injector factory is bound for it.
     */
    @ContributesAndroidInjector abstract fun welcomeActivity(): WelcomeActivity
    @ContributesAndroidInjector abstract fun agrActivity(): AgrActivity
    @ContributesAndroidInjector abstract fun loginActivity(): LoginActivity
    @ContributesAndroidInjector abstract fun loginCodeActivity(): LoginCodeActivity
    @ContributesAndroidInjector abstract fun loginPwdActivity(): LoginPwdActivity
    @ContributesAndroidInjector abstract fun resetPwdActivity(): ResetPwdActivity
    @ContributesAndroidInjector abstract fun setPwdActivity(): SetPwdActivity
    @ContributesAndroidInjector abstract fun webViewActivity(): WebViewActivity
    @ContributesAndroidInjector abstract fun qrActivity(): QrActivity
    @ContributesAndroidInjector abstract fun setupActivity(): SetupActivity
    @ContributesAndroidInjector abstract fun loginSetActivity(): LoginSetActivity
    @ContributesAndroidInjector abstract fun sysSetActivity(): SysSetActivity
    @ContributesAndroidInjector abstract fun feedbackActivity(): FeedbackActivity
    @ContributesAndroidInjector abstract fun recommendActivity(): RecommendActivity
}
