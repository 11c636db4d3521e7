package com.telrovan.zndwypt.util

//*** application level constants */
class Constants {
    /**
     * The companion declares no members, so Constants exposes no values.
     */
    companion object
}
