package com.ralvalix.driver.ui.signin

import com.ralvalix.driver.AppActivity2

/**
 * The trip the driver is on and its status, kept for the whole process; sign in resets them
 * (booking id 0, status -1).
 */
object JobState {
    @JvmStatic var lastBookingId = 0L
    @JvmStatic var currentBookingId = 0L
    @JvmStatic var lastJobStatus = -1
    @JvmStatic var currentJobStatus = -1
}

fun AppActivity2.Companion.setLastBookingId(id: Long) {
    JobState.lastBookingId = id
}

fun AppActivity2.Companion.setCurrentBookingId(id: Long) {
    JobState.currentBookingId = id
}

fun AppActivity2.Companion.setLastJobStatus(status: Int) {
    JobState.lastJobStatus = status
}

fun AppActivity2.Companion.setCurrentJobStatus(status: Int) {
    JobState.currentJobStatus = status
}
