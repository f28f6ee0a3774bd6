/*
 * Shows a short toast from a Context or a Fragment's activity, and shows nothing when the message
 * is null or empty.
 */
package com.selsaza.kotlin

import android.content.Context
import android.widget.Toast

import androidx.fragment.app.Fragment

fun Context.toast(message: String?) {
    if (message.isNullOrEmpty()) {
        return
    }
    var toast = Toast.makeText(this,"",Toast.LENGTH_SHORT)
    toast.setText(message)
    toast.show()
}

fun Fragment.toast(message: String?) {
    if (message.isNullOrEmpty()) {
        return
    }
    // requireActivity throws IllegalStateException if the fragment is not attached to an activity.
    var toast = Toast.makeText(requireActivity(),"",Toast.LENGTH_SHORT)
    toast.setText(message)
    toast.show()
}
