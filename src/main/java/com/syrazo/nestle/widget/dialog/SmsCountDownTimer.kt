/*
 * Runs for 60 seconds in one-second ticks and keeps the code button disabled until onFinish
 * re-enables it.
 */
package com.syrazo.nestle.widget.dialog

import android.os.CountDownTimer
import android.widget.TextView

/**
 * 获取验证码 60s 限制
 */
class SmsCountDownTimer(private val tvGetCode: TextView) : CountDownTimer(60000, 1000) {
    override fun onFinish() {
        tvGetCode.isEnabled = true
        tvGetCode.text = "获取验证码"
    }

    override fun onTick(millisUntilFinished: Long) {
        tvGetCode.isEnabled = false
        // Integer division floors the seconds, so 59,400 ms left shows as 59s.
        tvGetCode.text = "${millisUntilFinished / 1000}s后重发"
    }
}
