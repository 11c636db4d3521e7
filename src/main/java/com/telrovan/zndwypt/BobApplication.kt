/*
 * Serves as the app's Application class. It initializes MMKV storage, then calls AppInjector.init,
 * and hands Dagger three dispatching injectors through which activities, services and broadcast
 * receivers get their dependencies.
 */
package com.telrovan.zndwypt

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.BroadcastReceiver
import com.tencent.mmkv.MMKV
import com.telrovan.zndwypt.data.APIRepository
import com.telrovan.zndwypt.di.injector.AppInjector
import com.telrovan.zndwypt.util.AppLifecycleObserver
import com.telrovan.zndwypt.util.PreferencesHelper
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasActivityInjector
import dagger.android.HasBroadcastReceiverInjector
import dagger.android.HasServiceInjector
import javax.inject.Inject

class BobApplication : Application(), HasActivityInjector, HasServiceInjector, HasBroadcastReceiverInjector {

    @Inject
    lateinit var activityInjector: DispatchingAndroidInjector<Activity>

    @Inject
    lateinit var mServiceDispatchingAndroidInjector: DispatchingAndroidInjector<Service>

    @Inject
    lateinit var broadcastReceiverInjector: DispatchingAndroidInjector<BroadcastReceiver>

    @Inject
    lateinit var preferencesHelper: PreferencesHelper

    @Inject
    lateinit var appLifecycleObserver: AppLifecycleObserver

    @Inject
    lateinit var apiRepository: APIRepository

    /**
     * Each of these three getters returns a lateinit injector field. Reading one before injection
     * has filled it throws UninitializedPropertyAccessException, so components must not ask for
     * injection before onCreate has run.
     */
    override fun serviceInjector(): AndroidInjector<Service> {
        return mServiceDispatchingAndroidInjector
    }

    override fun broadcastReceiverInjector(): AndroidInjector<BroadcastReceiver> {
        return broadcastReceiverInjector
    }

    override fun activityInjector(): AndroidInjector<Activity> {
        return activityInjector
    }

    override fun onCreate() {
        super.onCreate()

        // MMKV is initialized before AppInjector.init, so MMKV storage is already usable while the
        // app's dependencies are being set up.
        MMKV.initialize(this.applicationContext)

        AppInjector.init(this)
    }
}
