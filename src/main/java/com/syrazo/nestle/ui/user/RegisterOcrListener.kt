/*
 * Fills the invoice license name and code fields from an OCR result.
 */
package com.syrazo.nestle.ui.user

import android.widget.EditText

import com.syrazo.nestle.R
import com.syrazo.nestle.entity.OCREntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.SimpleRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

class RegisterOcrListener(private val registerActivity: RegisterActivity) : SimpleRequestListener<OCREntity?>() {

    public override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<OCREntity?>) {
        // When the response carries no data, nothing is written and any text already in the two
        // fields stays. Otherwise both fields are replaced with setText.
        result!!.getData()?.let {
            registerActivity.findViewById<EditText>(R.id.edit_invoiceLicenseName).setText(it.companyName)
            registerActivity.findViewById<EditText>(R.id.edit_invoiceLicenseCode).setText(it.unifiedSocialCreditCode)
        }
    }
}
