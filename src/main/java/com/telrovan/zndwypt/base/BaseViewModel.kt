package com.telrovan.zndwypt.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.telrovan.zndwypt.BobApplication
import com.telrovan.zndwypt.data.APIRepository
import com.telrovan.zndwypt.di.injector.AppInjector
import com.telrovan.zndwypt.util.CommonFunctions
import com.telrovan.zndwypt.util.extension.toastError
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

abstract class BaseViewModel : ViewModel() {

    /** True while a call made through execute or request runs. */
    val loadingState = MutableLiveData<Boolean>()

    private val disposables = CompositeDisposable()

    fun getApp(): BobApplication = AppInjector.app

    fun getApi(): APIRepository = getApp().apiRepository

    fun apiService(): APIRepository = getApi()

    fun getRepository(): APIRepository = getApi()

    /**
     * Runs the call off the main thread and hands its result to the callback on the main thread. A
     * failure is sorted by CommonFunctions.mapError, and its message is shown to the user.
     */
    fun <T> execute(source: Observable<T>, callback: ResponseAPI<T>) {
        disposables.add(source.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { loadingState.value = true }
                .doFinally { loadingState.value = false }
                .subscribe({ callback.onSuccess(it) }, { getApp().toastError(CommonFunctions.mapError(it, getApp()).message) }))
    }

    fun <T> request(source: Observable<T>, callback: ResponseAPI<T>) = execute(source, callback)

    override fun onCleared() {
        disposables.clear()
    }

    /** A call's result; an implementer overrides one of the two methods. */
    interface ResponseAPI<T> {
        fun onSuccess(t: T) = onResponse(t)

        fun onResponse(response: T) {}
    }
}
