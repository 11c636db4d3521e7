/*
 * Observes a lifecycle through annotated callbacks and, each time it reaches ON_START, sends an
 * in-process broadcast using the injected context.
 */
package com.telrovan.zndwypt.util

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import javax.inject.Inject

class AppLifecycleObserver @Inject constructor(private val context: Context) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        // LocalBroadcastManager delivers only to receivers registered within this app process
        // whose filter matches the intent.
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent().apply {
            action =""

        })
    }
}
