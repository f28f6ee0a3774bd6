package com.syrazo.nestle.manager

import android.app.Dialog
import com.selsaza.core.manager.DialogQueueManager

/**
 * 弹窗队列：同一时间只显示一个，级别高的先显示
 */
class DialogManager : DialogQueueManager() {

    /**
     * 以最高级别显示（如版本更新），当前显示的弹窗先关闭，之后再按队列显示
     */
    fun showTopDialog(dialog: Dialog) = showDialog(Int.MAX_VALUE, dialog)
}
