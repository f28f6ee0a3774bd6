/*
 * Shows an uploaded image's URL in the UploadImageView that matches RegisterActivity.index. The
 * index must be set to the slot being uploaded before the request completes.
 */
package com.syrazo.nestle.ui.user

import com.syrazo.nestle.R
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.widget.UploadImageView
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

class RegisterUploadListener(private val registerActivity: RegisterActivity) : SimpleProgressRequestListener<UploadEntity>(registerActivity) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
        // Only indices 1, 2, 6, 10 and 11 have a matching view; any other value leaves the upload
        // unshown.
        when (registerActivity.index) {

            //加载图片UI视图
            2 -> registerActivity.findViewById<UploadImageView>(R.id.iv_store).loadUrlImage(
                result.getData().fileUrl
            )
            1 -> registerActivity.findViewById<UploadImageView>(R.id.iv_storeHeader).loadUrlImage(
                result.getData().fileUrl
            )
            6 -> registerActivity.findViewById<UploadImageView>(R.id.iv_foodLicenseImage)
                .loadUrlImage(result.getData().fileUrl)
            10 -> {
                registerActivity.findViewById<UploadImageView>(R.id.iv_invoiceLicenseImg).loadUrlImage(result.getData().fileUrl)
                // The invoice license image URL is also passed to ocrData as an imageUrl pair,
                // which refreshes that data with the new URL.
                registerActivity.ocrData._refreshData(Pair("imageUrl", result.getData().fileUrl))
            }
            11 -> registerActivity.findViewById<UploadImageView>(R.id.iv_invoiceSpeciallyAuth)
                .loadUrlImage(result.getData().fileUrl)

        }
    }
}
