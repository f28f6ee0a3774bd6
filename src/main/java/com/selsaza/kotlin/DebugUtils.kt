/*
 * Previews a Bitmap in a dialog for debugging. A null bitmap is only logged. Otherwise Glide draws
 * it into the layout's icon view on a transparent background, and the close button dismisses the
 * dialog.
 */
package com.selsaza.kotlin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.selsaza.core.app._BaseDialog
import com.selsaza.core.debug.LogUtil

fun Bitmap?.showDebugDialog(context: Context) {
    if (this == null) {
        LogUtil.e("Bitmap is null")
        return
    }

    class Dialog(context: Context) : _BaseDialog(context)

    Dialog(context).also { dialog ->
        dialog.setContentView(R.layout.lib_dialog_image_pre)
        dialog._setBackgroundColor(Color.TRANSPARENT)
        /**
         * Glide.with(context) ties this load to the lifecycle of the given context.
         */
        Glide.with(context)
                .load(this)
                .into(dialog.findViewById<ImageView>(android.R.id.icon))

        dialog.findViewById<View>(android.R.id.closeButton).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }
}
