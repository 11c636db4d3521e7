package com.telrovan.zndwypt.di.injector

import com.telrovan.zndwypt.BobApplication
import com.telrovan.zndwypt.di.DaggerAppComponent

object AppInjector {

    /** The running application, for the view models, which are built without it. */
    lateinit var app: BobApplication
        private set

    /** Builds the object graph and injects the application's fields. */
    fun init(app: BobApplication) {
        this.app = app
        DaggerAppComponent.builder().application(app).build().inject(app)
    }
}
