/*
 * Lets the user enter a delivery address and submit it, as a new entry or as an edit when an
 * address id arrives in the intent. Area codes, area names and the address text are first copied
 * from the current store in UserInfoManager. If an id is present, the fetched address later
 * overwrites them along with the name and phone. The submit request sends whatever these fields
 * hold last, and once it completes the activity returns RESULT_OK and closes.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AddressListEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

class AddressAppendActivity : BaseActivity(), View.OnClickListener {

    /**
     * Submit loader; its listener ends the activity with RESULT_OK so the caller can reload.
     */
    private lateinit var addData: LoadData<Void>
    private lateinit var infoData: LoadData<AddressListEntity.Item>

    /**
     * Taken from the EXTRA-ID extra; null means a new address, and the submit request sends it as
     * id either way.
     */
    private var id: String? = null
    /**
     * Written by initView or initData and read only by onClick when the request is built.
     */
    private var areaCode1: String? = null
    private var areaCode2: String? = null
    private var areaCode3: String? = null
    private var areaName1: String? = null
    private var areaName2: String? = null
    private var areaName3: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_append)
        id = intent?.getStringExtra("EXTRA-ID")
        // initView runs first so the store defaults are in place before a fetched address can
        // replace them.
        initView()
        initRequest()
    }

    private fun initRequest() {
        infoData = LoadData(Api.AddressInfo, this)
        infoData._setOnLoadingListener(object : SimpleProgressRequestListener<AddressListEntity.Item?>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<AddressListEntity.Item?>) {
                    initData(result.data)
                }
            })
        // Only an existing address is fetched; without an id the form keeps the store values.
        if (id != null) {
            infoData._refreshData("id" to id)
        }

        addData = LoadData(Api.AddressAdd, this)
        addData._setOnLoadingListener(object : SimpleProgressRequestListener<Void?>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void?>) {
                    // Runs when the submit completes: shows the server message, then sets
                    // RESULT_OK before finish so the caller receives it.
                    showToast(result.message)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
    }

    /**
     * Fills the form from a fetched address; a null result leaves every field and the store
     * defaults as they were.
     */
    fun initData(data: AddressListEntity.Item?) {
        data?.run {
            findViewById<EditText>(R.id.edit_name).setText(contact)
            findViewById<EditText>(R.id.edit_phone).setText(phone)
            this@AddressAppendActivity.areaCode1 = this.areaCode1
            this@AddressAppendActivity.areaCode2 = this.areaCode2
            this@AddressAppendActivity.areaCode3 = this.areaCode3
            this@AddressAppendActivity.areaName1 = this.areaName1
            this@AddressAppendActivity.areaName2 = this.areaName2
            this@AddressAppendActivity.areaName3 = this.areaName3
            // Inside run these names resolve to the fetched item's properties, so names A, B and C
            // display as "A-B-C"; a null name appears as the text null.
            findViewById<TextView>(R.id.tv_area).text = "$areaName1-$areaName2-$areaName3"
            findViewById<TextView>(R.id.tv_address).text = this.address
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        // With no store the area fields stay null and the area and address views keep their layout
        // text.
        UserInfoManager.store?.run {
            this@AddressAppendActivity.areaCode1 = this.areaCode1
            this@AddressAppendActivity.areaCode2 = this.areaCode2
            this@AddressAppendActivity.areaCode3 = this.areaCode3
            this@AddressAppendActivity.areaName1 = this.areaName1
            this@AddressAppendActivity.areaName2 = this.areaName2
            this@AddressAppendActivity.areaName3 = this.areaName3
            findViewById<TextView>(R.id.tv_area).text = "$areaName1-$areaName2-$areaName3"
            findViewById<TextView>(R.id.tv_address).text = this.address
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_submit -> {
                // Only name and phone are checked; an empty one shows a hint toast and stops the
                // submit before any request.
                val name = findViewById<EditText>(R.id.edit_name).text.toString()
                if (name.isEmpty()) {
                    showToast("请输入收货人")
                    return
                }
                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                if (phone.isEmpty()) {
                    showToast("请输入收货电话")
                    return
                }
                // Read back from the view that initView or initData filled.
                val address = findViewById<TextView>(R.id.tv_address).text.toString()

                // isDefault is always "0", and shopId is the current store id or null when no
                // store is set.
                val store = UserInfoManager.store
                addData._refreshData(
                    "id" to id,
                    "contact" to name,
                    "phone" to phone,

                    "areaCode1" to areaCode1,
                    "areaCode2" to areaCode2,
                    "areaCode3" to areaCode3,

                    "areaName1" to areaName1,
                    "areaName2" to areaName2,
                    "areaName3" to areaName3,
                    "areaNames" to "$areaName1-$areaName2-$areaName3",
                    "address" to address,
                    "isDefault" to "0",
                    "shopId" to store?.id
                )
            }
        }
    }
}
