/*
 * Wraps a request with a blocking loading dialog: onLoadStart shows it, and either onLoadError or
 * onLoadComplete dismisses it. An error may show a short toast with its message, while a
 * successful result goes to the subclass through __onComplete. Every constructor builds the same
 * non-cancelable, transparent dialog on an activity; they differ only in where the activity comes
 * from and whether the toast flag is set.
 */
package com.syrazo.nestle.network

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.network.OnHttpLoadingListener

abstract class SimpleProgressRequestListener<T> : OnHttpLoadingListener<Api, IHttpResult<T>> {

    private val dialog: BaseDialog
    private val context: Context

    /**
     * Defaults to true; only the two-argument constructors can turn error toasts off.
     */
    private var isShowToast = true

    constructor(activity: Activity) {
        dialog = BaseDialog(activity, R.style.dialog_loading)
        dialog.setContentView(R.layout.dialog_loading)
        dialog._initFullTransparent()
        dialog.setCancelable(false)
        context = activity
    }

    constructor(activity:Activity, isShowToast: Boolean) {
        dialog = BaseDialog(activity, R.style.dialog_loading)
        dialog.setContentView(R.layout.dialog_loading)
        dialog._initFullTransparent()
        dialog.setCancelable(false)
        context = activity
        this.isShowToast = isShowToast
    }

    /**
     * requireActivity throws IllegalStateException when the fragment is not attached, so build
     * this listener only from an attached fragment.
     */
    constructor(fragment: Fragment) {
        dialog = BaseDialog(fragment.requireActivity(), R.style.dialog_loading)
        dialog.setContentView(R.layout.dialog_loading)
        dialog._initFullTransparent()
        dialog.setCancelable(false)
        val activity = fragment.requireActivity()
        context = activity
    }

    constructor(fragment: Fragment, isShowToast: Boolean) {
        dialog = BaseDialog(fragment.requireActivity(), R.style.dialog_loading)
        dialog.setContentView(R.layout.dialog_loading)
        dialog._initFullTransparent()
        dialog.setCancelable(false)
        val activity = fragment.requireActivity()
        context = activity
        this.isShowToast = isShowToast
    }

    override fun onLoadStart(api: Api, request: HttpRequest) {
        dialog.show()
    }

    override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<T>?, b: Boolean, s: String?) {
        dialog.dismiss()
        // No toast is shown for a null, empty or whitespace-only message, even when toasts are
        // enabled.
        if (isShowToast && !s.isNullOrBlank()) {
            val toast = Toast.makeText(context, "", Toast.LENGTH_SHORT)
            toast.setText(s)
            toast.show()
        }
    }

    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<T>) {
        // Dismissing first means the dialog is already gone if __onComplete throws or opens
        // another screen.
        dialog.dismiss()
        __onComplete(request, result)
    }

    abstract fun __onComplete(request: HttpRequest, result: IHttpResult<T>)
}
