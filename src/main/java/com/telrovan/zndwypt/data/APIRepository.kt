package com.telrovan.zndwypt.data

import com.telrovan.zndwypt.data.model.Res
import com.telrovan.zndwypt.data.request.ResetPwdRequest
import com.telrovan.zndwypt.data.request.SmsLoginRequest
import com.telrovan.zndwypt.data.request.UserRequest
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The backend's calls. AppModule builds it with Retrofit on the base URL that res/values names.
 */
interface APIRepository {

    /** type 1 asks for a login code, 3 for a password-reset code. */
    @POST("sms/send")
    fun sendSmsCode(@Query("phone") phone: String, @Query("type") type: Int): Observable<ResponseBody>

    @POST("login/pwd")
    fun loginWithPwd(@Body request: UserRequest): Observable<ResponseBody>

    @POST("pwd/reset")
    fun resetPwd(@Body request: ResetPwdRequest): Observable<Res>

    /** Sets the password of a user that signed in by code without one, and answers the session. */
    @POST("user/info")
    fun fetchUserInfo(@Body request: UserRequest): Observable<ResponseBody>

    @POST("login/sms")
    fun loginWithSms(@Body request: SmsLoginRequest): Observable<ResponseBody>

    @GET("web/page")
    fun loadWebPage(@Query("userguid") userguid: String, @Query("token") token: String,
                    @Query("userid") userid: String, @Query("sn") sn: String): Observable<ResponseBody>

    @POST("user/logoff")
    fun logoff(@Query("userId") userId: Long, @Query("token") token: String?): Observable<Res>
}
