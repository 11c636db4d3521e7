package com.telrovan.zndwypt.data.network

/** A failed call as CommonFunctions.mapError sorts it; message is what the user is shown. */
open class ErrorCallBack(val message: String)

class HttpExceptionError(message: String, val code: Int) : ErrorCallBack(message)

class TimeOutError(message: String) : ErrorCallBack(message)

class NoNetworkError(message: String) : ErrorCallBack(message)

class UnKnownError(message: String) : ErrorCallBack(message)
