/*
 * Maps an Rx tick count to what remains: initialCount 5 and tick 2 give 3.
 */
package com.telrovan.zndwypt.ui.welcome

import io.reactivex.functions.Function

class CountDownMapper : Function<Long, Int> {
    var initialCount: Int = 0

    override fun apply(t: Long): Int = computeRemaining(t)

    fun computeRemaining(interval: Long): Int {
        return initialCount - interval.toInt()
    }
}
