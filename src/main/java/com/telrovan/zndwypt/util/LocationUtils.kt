/*
 * Holds a private LocationListener that passes each new fix to the ILocationListener stored in the
 * object's single listener field. It also maps provider status codes to status text for
 * updateGpsStatus.
 */
package com.telrovan.zndwypt.util

import android.location.Location
import android.location.LocationListener
import android.location.LocationProvider
import android.os.Bundle

object LocationUtils {
    private class MyLocationListener : LocationListener {
        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
            //provider的可用状态改变时触发此函数，比如卫星信号从无到有。status为当前状态。

            when (status) {
                // Status codes other than these three LocationProvider constants match no branch
                // and are ignored.
                LocationProvider.OUT_OF_SERVICE -> updateGpsStatus("当前GPS状态为服务区外状态")
                LocationProvider.TEMPORARILY_UNAVAILABLE -> updateGpsStatus("当前GPS状态为暂停服务状态")
                LocationProvider.AVAILABLE -> updateGpsStatus("当前GPS状态为可见状态")
            }
        }

        override fun onProviderEnabled(provider: String) {
            //provider被用户打开时触发此函数
        }

        override fun onProviderDisabled(provider: String) {
            //provider被用户关闭时触发此函数
        }

        override fun onLocationChanged(location: Location) {
            // With no stored listener the fix is dropped; let reads the field once, so the call
            // uses one consistent value.
            listener?.let { listener -> listener.onLocationReceived(location)  }
        }


    }

    /**
     * Lives on the object, so every MyLocationListener instance forwards to the same listener.
     */
    private var listener: ILocationListener? = null

    /**
     * 更新GPS状态信息
     *
     * @param status 状态描述字符串
     */
    private fun updateGpsStatus(status: String) {
    }

    interface ILocationListener {
        /**
         * The parameter is nullable, so implementations must accept null, although
         * onLocationChanged passes only non-null fixes.
         */
        fun onLocationReceived(location: Location?)
    }
}
