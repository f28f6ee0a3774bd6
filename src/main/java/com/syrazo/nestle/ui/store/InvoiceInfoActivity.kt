/*
 * Loads the store's invoice record from Api.InvoiceInfo and shows it read-only, with a button to
 * edit it and a sample image of the authorisation document. onCreate attaches the click listeners,
 * then initRequest builds a LoadData whose completion callback hands the response entity to
 * initData, which either fills the detail layout or shows the empty layout. The last valid record
 * is kept in data so the edit button can send it as JSON to InvoiceAddActivity under request code
 * 22. When that screen returns RESULT_OK, onActivityResult reloads through the same LoadData,
 * which runs initData again.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.InvoiceInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Uris
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.toJsonString
import kotlinx.android.synthetic.main.activity_invoice_info.*

class InvoiceInfoActivity : BaseActivity(), View.OnClickListener {

    // Assigned in initRequest during onCreate; onActivityResult reuses it to reload, so it must
    // exist before any result arrives.
    private lateinit var loadData: LoadData<InvoiceInfoEntity>
    // Last record that passed the id check in initData. It is null until one loads and is not
    // cleared when a later load comes back empty, so the edit button then still sends the earlier
    // record.
    private var data: InvoiceInfoEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_info)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.InvoiceInfo, this)
        loadData._setOnLoadingListener(
            object : LoadingHelper<InvoiceInfoEntity>(layout_context, loadData) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<InvoiceInfoEntity>) {
                    // result.data may be null, and initData treats that the same as a missing
                    // record.
                    initData(result.data)
                }
            }
        )
        loadData._refreshData()
    }

    fun initData(data: InvoiceInfoEntity?) {
        // A null response, a null id or the id "0" all count as no invoice: the detail body is
        // hidden and layout_empty is shown instead.
        if (data?.id != null && data.id != "0") {
            layout_body.visibility = View.VISIBLE
            layout_empty.visibility = View.GONE
            this.data = data
            // 发票类型，1普票 2专票
            if (data.invoiceType == "1") {
                // Type 1 hides layout_32 and layout_33, and type 2 shows them and loads the
                // special authorisation image. Any other type leaves the label and both rows as
                // they were, from the layout or an earlier load.
                tv_invoiceType.text = "普通发票"
                layout_32.visibility = View.GONE
                layout_33.visibility = View.GONE
            } else if (data.invoiceType == "2") {
                tv_invoiceType.text = "专用发票"
                layout_32.visibility = View.VISIBLE
                layout_33.visibility = View.VISIBLE
                Glide.with(iv_invoiceSpeciallyAuth)
                    .load(data.speciallyAuth?.refererUrl())
                    .into(iv_invoiceSpeciallyAuth)
            }
            // 发票状态，1审核中 2审核通过 3审核驳回
            when (data.status ?: "") {
                "1" -> {
                    tv_tips.visibility = View.VISIBLE
                    tv_tips.setTextColor(Color.parseColor("#FF6000"))
                    // The background reuses the text colour with alpha 0x1A, about 10% opacity,
                    // and the other two statuses follow the same pattern.
                    tv_tips.setBackgroundColor(Color.parseColor("#1AFF6000"))
                    tv_tips.text = "当前是审核中"
                    tv_confirm.text = "编辑"
                }
                "2" -> {
                    tv_tips.visibility = View.VISIBLE
                    tv_tips.setTextColor(Color.parseColor("#47BE4D"))
                    tv_tips.setBackgroundColor(Color.parseColor("#1A47BE4D"))
                    tv_tips.text = "当前是审核通过状态"
                    tv_confirm.text = "编辑"
                }
                "3" -> {
                    tv_tips.visibility = View.VISIBLE
                    tv_tips.setTextColor(Color.parseColor("#C8161D"))
                    tv_tips.setBackgroundColor(Color.parseColor("#1AC8161D"))
                    tv_tips.text = "当前是审核驳回状态\n原因:${data.auditMsg}"
                    tv_confirm.text = "编辑"
                }
            }
            tv_email.text = data.email
            Glide.with(iv_invoiceLicenseImg)
                .load(data.licenseImg?.refererUrl())
                .into(iv_invoiceLicenseImg)
            tv_invoiceLicenseName.text = data.licenseName
            tv_invoiceCompanyAddress.text = data.companyAddress
            tv_invoiceCompanyContacts.text = data.companyContacts
            tv_invoiceAccountName.text = data.accountName
            tv_invoiceAccountCode.text = data.accountCode
            tv_invoiceContacts.text = data.contacts
            tv_invoiceLicenseCode.text = data.licenseNumber
            tv_invoicePhone.text = data.phone
            // Joins the three area names with hyphens, so names A, B and C show as A-B-C.
            tv_invoiceArea.text = "${data.areaName1}-${data.areaName2}-${data.areaName3}"
            tv_invoiceAddress.text = data.address
        } else {
            layout_body.visibility = View.GONE
            layout_empty.visibility = View.VISIBLE
        }
    }

    private fun initView() {
        tv_confirm.setOnClickListener(this)
        iv_authDemo.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.syrazo.wyeth.R.id.tv_confirm -> {
                // Sends the current record as JSON, or null when none has loaded, under request
                // code 22, the same code onActivityResult checks.
                Intents.internalStartActivityForResult(
                    this,
                    InvoiceAddActivity::class.java,
                    22,
                    arrayOf<Pair<String, Any?>>("extra_data" to data?.toJsonString())
                )
            }
            com.syrazo.wyeth.R.id.iv_authDemo -> {
                // Opens the photo viewer on a one-item list holding the URI string of the bundled
                // ic_auth_demo drawable.
                Intents.internalStartActivity(
                    this,
                    PhotoViewActivity::class.java,
                    arrayOf<Pair<String, Any?>>(
                        "extra_data" to mutableListOf(_Uris.fromResource(this, R.drawable.ic_auth_demo).toString())
                    )
                )
            }
        }
    }

    // Reload once the invoice has been edited
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 22)
                loadData._reLoadData(true)
        }
    }

}
