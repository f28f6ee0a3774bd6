/*
 * Lists members from Api.QrCodeMemberList filtered by a phone keyword, lets the user mark one, and
 * on confirm opens QrCodeBillingActivesActivity for a result with that member's union id and
 * terminal code. The keyword comes from edit_query through the search button or the keyboard's
 * search action and reaches the loader through refreshData. Emptying the field resets the keyword
 * to null and reloads. The adapter checks each row against selectItem and rebinds every row on a
 * tap. initView must run before initRequest because the list listener is given the lateinit
 * adapter.
 */
package com.syrazo.nestle.ui.inventory

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.QrCodeMemberEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.Utils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.utils._EditTexts
import com.selsaza.core.utils._Strings
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.Intents

class QrCodeBillingMemberActivity : BaseActivity() {
    /**
     * Null until a row is tapped. Rows are matched with ==, so Item equality decides which row
     * shows as selected, and nothing here clears it on reload.
     */
    internal var selectItem: QrCodeMemberEntity.Item? = null
    private lateinit var loadData: LoadData<QrCodeMemberEntity>
    /**
     * Null after the field is emptied; otherwise it holds the text at the last search. It is sent
     * as the "phone" parameter.
     */
    private var keyword: String? = null
    private lateinit var adapter: _BaseRecyclerAdapter<QrCodeMemberEntity.Item>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing_member)
        initView()
        initRequest()
    }
    private fun initRequest() {
        loadData = LoadData(Api.QrCodeMemberList, this)
        // The listener gets the refresh layout, the loader and the adapter, so the adapter must
        // already be assigned.
        loadData._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
        refreshData()
    }

    private fun refreshData() {
        loadData._refreshData("phone" to keyword)
    }

    private fun initView() {
        findViewById<_TextView>(R.id.tv_search).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<EditText>(R.id.edit_query).setOnEditorActionListener { _, actionId, _ ->
            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                // The keyboard's search key goes through performClick, so it takes exactly the
                // same path as tapping tv_search.
                findViewById<_TextView>(R.id.tv_search).performClick()
                true
            }else{
                false
            }
        }
        findViewById<EditText>(R.id.edit_query).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Only reaching empty text triggers a reload. Typing non-empty text waits for an
                // explicit search.
                if(p0 != null && p0.length == 0){
                    keyword = null
                    refreshData()
                }
            }
        })
        Utils.checkEditCleanEye(
                findViewById(R.id.edit_query),
                findViewById<ImageView>(R.id.iv_clean),
                null
        )
        adapter = object : _BaseRecyclerAdapter<QrCodeMemberEntity.Item>(R.layout.item_list_billing_member) {
            // With no rows, the empty layout reuses tv_name for an icon and a message.
            override fun getEmptyLayoutResource(): Int = R.layout.layout_empty
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty_vip,0, 0)
                holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = "暂无会员信息"
            }
            override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: QrCodeMemberEntity.Item) {
                var result = holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name)

                // 昵称打码：保留首尾字符，中间用 * 代替
                result.text = if((s.nickName?:"").length > 1){

                    if((s.nickName?:"").length == 2){

                        (s.nickName?:"").take(1) + "*"

                    }else{
                        var str1 = (s.nickName?:"").take(1)
                        // first() cannot fail here because this branch requires at least 3 chars.
                        str1 = if(str1.toCharArray().first() > '\uc350') (s.nickName?:"").take(2) else str1

                        var str2 = (s.nickName?:"").takeLast(1)
                        str2 = if(str2.toCharArray().first() > '\uc350') (s.nickName?:"").takeLast(2) else str2

                        "$str1*$str2"
                    }

                }else{
                    (s.nickName?:"")
                }

                // A null phone prints as empty. Otherwise the number goes through hideMiddleText
                // with 3, "****" and 4.
                holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_info).text = "手机号码：${s.phone?.let { _Strings.hideMiddleText(it, 3 ,"****", 4) } ?: ""}\n宝宝生日：${s.babyBirthday}"
                holder.getView<View>(com.syrazo.wyeth.R.id.iv_select).isSelected = s == selectItem
                holder.rootView.setOnClickListener {
                    selectItem = s
                    // A full rebind is needed so the previously selected row's indicator is
                    // cleared, not just the tapped one set.
                    notifyDataSetChanged()
                }
            }

        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.syrazo.wyeth.R.id.tv_search -> {
                _EditTexts.hideInputMethod(findViewById<EditText>(R.id.edit_query))
                // The search always takes the current field text, even if the user edited it after
                // the last search.
                keyword = findViewById<EditText>(R.id.edit_query).text.toString()
                refreshData()
            }
            com.syrazo.wyeth.R.id.tv_confirm -> {
                // Without a selection, only a toast is shown. The extras match those sent by
                // QrCodeBillingFragment after a scan.
                selectItem?.let {
                    Intents.internalStartActivityForResult(this, QrCodeBillingActivesActivity::class.java, 0x1092,
                            arrayOf("EXTRA-ID" to it.wyethUnionId,
                            "extra_code" to it.terminalCode))
                } ?: showToast("请选择会员")
            }
        }
    }
}
