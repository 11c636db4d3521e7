package com.telrovan.zndwypt.data.model

/** A plain answer of the backend: result 1 is success, otherwise message says why. */
data class Res(val result: Int = 0, val message: String = "")
