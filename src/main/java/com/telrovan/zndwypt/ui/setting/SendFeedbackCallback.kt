/*
 * Forwards each feedback API response into the view model's feedbackResult LiveData, so viewModel
 * must be assigned before any response arrives.
 */
package com.telrovan.zndwypt.ui.setting

import com.telrovan.zndwypt.base.BaseViewModel
import com.telrovan.zndwypt.data.model.Res

class SendFeedbackCallback : BaseViewModel.ResponseAPI<Res> {
    lateinit var viewModel: SettingViewModel

    override fun onResponse(response: Res) {
        viewModel.feedbackResult.postValue(response)
    }
}
