/*
 * Requests runtime permissions from a Fragment or FragmentActivity through _Permissions and runs
 * the callback only when the grant flag is true. The single-string overloads wrap the name in a
 * one-element array and delegate to the array versions.
 */
package com.selsaza.kotlin

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.selsaza.core.utils._Permissions

fun Fragment.singleRequestPermission(arr: Array<String>, callback: () -> Unit) {
    _Permissions._requestPermission(this, arr) { granted, _ ->
        if (granted) {
            callback()
        }
    }
}

fun Fragment.singleRequestPermission(arr: String, callback: () -> Unit) {
    singleRequestPermission(arrayOf(arr), callback)
}

fun FragmentActivity.singleRequestPermission(arr: Array<String>, callback: () -> Unit) {
    _Permissions._requestPermission(this, arr) { granted, _ ->
        if (granted) {
            callback()
        }
    }
}

fun FragmentActivity.singleRequestPermission(arr: String, callback: () -> Unit) {
    singleRequestPermission(arrayOf(arr), callback)
}
