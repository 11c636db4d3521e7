/*
 * Loads a web page from the API and exposes the raw body. fetchWebPage hands the four user values
 * to the base request helper, and its success callback posts the body to responseLiveData.
 */
package com.telrovan.zndwypt.ui.web

import androidx.lifecycle.MutableLiveData
import com.telrovan.zndwypt.base.BaseViewModel
import com.telrovan.zndwypt.util.PreferencesHelper
import javax.inject.Inject
import okhttp3.ResponseBody

open class WebViewModel @Inject constructor(preferencesHelper: PreferencesHelper) : BaseViewModel(){

    // region live data

    val responseLiveData: MutableLiveData<ResponseBody> = MutableLiveData()

    // endregion

    fun fetchWebPage(userguid: String, token: String,userid: String, sn: String) {
        request(apiService().loadWebPage(userguid, token,userid, sn ), object : ResponseAPI<ResponseBody> {
            override fun onSuccess(t: ResponseBody) {

                // postValue may be called off the main thread; if several posts land before
                // dispatch, observers see only the last.
                responseLiveData.postValue(t)

            }
        })
    }

}
