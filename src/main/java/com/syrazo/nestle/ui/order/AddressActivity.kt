/*
 * Shows the user's delivery addresses in a list, lets them set a default, delete, edit or add one,
 * and in pick mode returns the tapped address to the caller. Three LoadData requests share the one
 * adapter: loadData fills the list, defaultData sets a default and then reloads the list, and
 * delData deletes one entry and then updates the list locally. The add button tv_append is shown
 * or hidden after each list refresh and each delete. Rows hide parts of the contact name, phone
 * and street until the name is tapped. Returning from the add or edit screen with RESULT_OK
 * reloads the list.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AddressListEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Strings
import com.selsaza.kotlin.Intents
import java.io.Serializable

/**
 * Address list screen; clicks on tv_append reach it through onClick, which initView registers.
 */
class AddressActivity : BaseActivity() {

    /**
     * Set in initView and read by the loadData listener, so it must be assigned before initRequest
     * runs.
     */
    internal lateinit var adapter: _BaseRecyclerAdapter<AddressListEntity.Item>

    /**
     * Read from "extra_mode"; only the value 1 makes tapping a row return that address and close
     * the screen.
     */
    internal var mode = 0
    /**
     * Id of the address the caller currently has selected; deleting that entry reports a null
     * address back.
     */
    internal var currentSelectId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)
        // A missing intent or extra leaves mode at 0, so rows are not pickable.
        mode = intent?.getIntExtra("extra_mode", 0) ?: 0
        currentSelectId = intent?.getStringExtra("EXTRA-ID")

        // initView has to come first because initRequest passes the lateinit adapter into the list
        // listener, which would throw if it were not yet set.
        initView()
        initRequest()
    }

    private lateinit var defaultData: LoadData<Void>
    internal lateinit var delData: LoadData<Void>
    private lateinit var loadData: LoadData<AddressListEntity>

    private fun initRequest() {
        defaultData = LoadData<Void>(Api.AddressDefault, this)
        defaultData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // Reloads the list after the default changes, so each row's isDefault flag, and so
                // tv_select, comes from fresh server data.
                loadData._refreshData()
            }
        })
        delData = LoadData<Void>(Api.AddressDel, this)
        // Nothing is done here; the result of a delete is handled by the lambda given to
        // _refreshDataWithExtra in the row binding.
        delData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
            }
        })
        loadData = LoadData<AddressListEntity>(Api.AddressList, this)
        loadData._setOnLoadingListener(object : SimpleListRequestListener<AddressListEntity>(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter) {
                    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<AddressListEntity>) {
                        // The checks below run after the base handling and read adapter.listData
                        // as it then stands.
                        super.onLoadComplete(api, request, result)
                        if (request.isRefresh) {
                            //刷新后，过滤地址
                            if (adapter._isEmpty()) {
                                findViewById<TextView>(R.id.tv_append).visibility = View.VISIBLE
                            } else {
                                // If the store is null, the comparison is against null, so only
                                // items with a null shopType match. Example: store type "2" and
                                // only type "1" addresses gives an empty result, so tv_append is
                                // shown.
                                val sameTypeAddresses = adapter.listData.filter { it.shopType == UserInfoManager.store?.shopType }
                                if (sameTypeAddresses.isEmpty()) {
                                    findViewById<TextView>(R.id.tv_append).visibility = View.VISIBLE
                                } else {
                                    findViewById<TextView>(R.id.tv_append).visibility = View.GONE
                                }
                            }
                        }
                    }
                })
        loadData._refreshData()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_append).setOnClickListener(this)

        adapter = object : _BaseRecyclerAdapter<AddressListEntity.Item>(R.layout.item_list_address) {
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                // Empty-state text reads "no delivery address yet", with the empty-address icon
                // drawn above it.
                holder.getView<TextView>(R.id.tv_name).text = "暂无收货地址"
                holder.getView<TextView>(R.id.tv_name).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_address, 0, 0)
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: AddressListEntity.Item) {
                // The tag icon follows the address type. Type "1" rows are always editable, and
                // "2" or "3" rows only when the current store has that same type. Any other or
                // null type clears the icon and hides edit.
                when (s.shopType ?: "") {
                    "1" -> {
                        holder.getView<ImageView>(R.id.iv_tag).setImageResource(R.drawable.ic_store_daddy)
                        holder.getView<View>(R.id.tv_edit).visibility = View.VISIBLE
                    }
                    "2" -> {
                        holder.getView<ImageView>(R.id.iv_tag).setImageResource(R.drawable.ic_store_child)
                        // Elvis binds tighter than ==, so this compares the store's shopType, or
                        // null, with "2".
                        if (UserInfoManager.store?.shopType ?: null == "2") {
                            holder.getView<View>(R.id.tv_edit).visibility = View.VISIBLE
                        } else {
                            holder.getView<View>(R.id.tv_edit).visibility = View.GONE
                        }
                    }
                    "3" -> {
                        holder.getView<ImageView>(R.id.iv_tag).setImageResource(R.drawable.ic_store_single)
                        if (UserInfoManager.store?.shopType ?: null == "3") {
                            holder.getView<View>(R.id.tv_edit).visibility = View.VISIBLE
                        } else {
                            holder.getView<View>(R.id.tv_edit).visibility = View.GONE
                        }
                    }
                    else -> {
                        holder.getView<ImageView>(R.id.iv_tag).setImageDrawable(null)
                        holder.getView<View>(R.id.tv_edit).visibility = View.GONE
                    }
                }
                holder.getView<TextView>(R.id.tv_shopName).text = s.shopName

                val tvName = holder.getView<TextView>(R.id.tv_name)
                val tvAddress = holder.getView<TextView>(R.id.tv_address)

                // Full contact details when selected, masked otherwise
                if (tvName.isSelected) {
                    tvName.text = """${s.contact}  ${s.phone}"""
                    // areaNames is used when present; otherwise the three area names are joined
                    // with "-".
                    tvAddress.text = """${s.areaNames ?: "${s.areaName1}-${s.areaName2}-${s.areaName3}"} ${s.address}"""
                } else {
                    val contactText = s.contact?.let {
                        if (it.length > 1) {
                            if (it.length == 2) {
                                "${it.take(1)}*"
                            } else {
                                // A first character with a code above 50000 keeps two leading
                                // characters instead of one, and the same rule applies to the end.
                                // Example: "Alice" gives "A*e"; a two-character name "Al" gives
                                // "A*"; a one-character name is left unchanged; a null contact
                                // gives "".
                                val start = it.take(1).takeIf { it.toCharArray().first().toInt() <= 50000 } ?: it.take(2)
                                val end = it.takeLast(1).takeIf { it.toCharArray().first().toInt() <= 50000 } ?: it.takeLast(2)
                                "$start*$end"
                            }
                        } else it
                    } ?: ""
                    // The phone is masked through hideMiddleText, and a null phone gives an empty
                    // string.
                    tvName.text = """$contactText  ${s.phone?.let { _Strings.hideMiddleText(it, 3, "****", 4) } ?: ""}"""
                    // A street longer than 6 characters keeps all but its last 6 and appends six
                    // asterisks, so "Main Street 12" (14 characters) becomes "Main Str******". A
                    // street of 6 characters or fewer becomes five asterisks.
                    tvAddress.text = """${s.areaNames ?: "${s.areaName1}-${s.areaName2}-${s.areaName3}"} ${s.address?.let {
                        return@let if (it.length > 6) {
                            val length = it.length
                            ("${it.subSequence(0, length - 6)}******")
                        } else {
                            "*****"
                        }
                    } ?: ""}"""
                }


                // Flips the selection and redraws with the same formatting as the binding above;
                // the two copies must be changed together.
                tvName.setOnClickListener {
                    tvName.isSelected = !(tvName.isSelected)
                    if (tvName.isSelected) {
                        tvName.text = """${s.contact}  ${s.phone}"""
                        tvAddress.text = """${s.areaNames ?: "${s.areaName1}-${s.areaName2}-${s.areaName3}"} ${s.address}"""
                    } else {
                        val contactText = s.contact?.let {
                            if (it.length > 1) {
                                if (it.length == 2) {
                                    "${it.take(1)}*"
                                } else {
                                    val start = it.take(1).takeIf { it.toCharArray().first().toInt() <= 50000 } ?: it.take(2)
                                    val end = it.takeLast(1).takeIf { it.toCharArray().first().toInt() <= 50000 } ?: it.takeLast(2)
                                    "$start*$end"
                                }
                            } else it
                        } ?: ""
                        tvName.text = """$contactText  ${s.phone?.let { _Strings.hideMiddleText(it, 3, "****", 4) } ?: ""}"""
                        tvAddress.text = """${s.areaNames ?: "${s.areaName1}-${s.areaName2}-${s.areaName3}"} ${s.address?.let {
                            return@let if (it.length > 6) {
                                val length = it.length
                                ("${it.subSequence(0, length - 6)}******")
                            } else {
                                "*****"
                            }
                        } ?: ""}"""
                    }
                }


                holder.getView<View>(R.id.tv_select).isSelected = (s.isDefault == 1)
                // Only sends the request; the checkmark updates after defaultData's listener
                // reloads the list.
                holder.getView<View>(R.id.tv_select).setOnClickListener { defaultData._refreshData("id" to s.id) }

                holder.getView<View>(R.id.tv_delete).setOnClickListener {
                    // The item is removed from the adapter inside this lambda, not by reloading
                    // the list.
                    delData._refreshDataWithExtra<Any>({
                        _removeItemToUpdate(s)
                        notifyDataSetChanged()
                        // If both ids are null they also match, and RESULT_OK is then set with
                        // null extra_data.
                        if (s.id == currentSelectId) {
                            setResult(Activity.RESULT_OK, Intent().putExtra("extra_data", null as String?))
                        }
                        // Unlike the refresh path, this ignores the shopType filter. The empty
                        // row counts in itemCount, so the list itself is checked.
                        if (!_isEmpty()) {
                            findViewById<TextView>(R.id.tv_append).visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.tv_append).visibility = View.VISIBLE
                        }
                    }, "id" to s.id)
                }

                holder.getView<View>(R.id.tv_edit).let {
                    it.setOnClickListener {
                        // Request code 11 marks an edit, and the address id goes with it under
                        // "EXTRA-ID".
                        Intents.internalStartActivityForResult(this@AddressActivity, AddressAppendActivity::class.java, 11, arrayOf("EXTRA-ID" to s.id))
                    }
                }

                // Without mode 1 no row click listener is set, so tapping a row does nothing.
                if (mode == 1) {
                    holder.rootView.setOnClickListener {
                        // The cast requires AddressListEntity.Item to be Serializable, otherwise
                        // it throws at tap time.
                        setResult(Activity.RESULT_OK, Intent().putExtra("extra_data", s as Serializable))
                        finish()
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onClick(v: View) {
        if (v.id == R.id.tv_append) {
            // Request code 22 marks a new address, with no extras.
            Intents.internalStartActivityForResult(this, AddressAppendActivity::class.java, 22, emptyArray<Pair<String, Any?>>())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and unknown request codes leave the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Both edit (11) and add (22) only reload the list; any data in the returned
                // intent is not read.
                11 -> {
                    loadData._refreshData()
                }
                22 -> {
                    loadData._refreshData()
                }
                else -> {
                }
            }
        }
    }

}
