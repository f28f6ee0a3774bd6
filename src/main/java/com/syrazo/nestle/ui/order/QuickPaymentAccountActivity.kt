/*
 * Lists the user's quick-payment bank accounts in a RecyclerView and lets them add, edit or unbind
 * one. onCreate builds the adapter before the two requests, because the list listener and the
 * unbind callback both use it. The list is fetched once at start. Add and edit open
 * QuickPaymentAccountAppendActivity with request codes 33 and 22, and a RESULT_OK under either
 * code reloads the list. Unbinding goes through a confirmation dialog, and the row is removed in
 * the callback passed to the unbind request.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.QuickBankListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.Intents

/**
 *
 * 快捷支付账户
 *
 */
class QuickPaymentAccountActivity : BaseActivity() {


    /**
     * Loader for the account list. Its completion handler replaces the adapter's items, so it is
     * refreshed again whenever the list may have changed.
     */
    private lateinit var loadData: LoadData<List<QuickBankListEntity>>
    /**
     * Loader for the unbind call, shared by every row; each call passes that row's id as the "id"
     * extra.
     */
    lateinit var delData: LoadData<Void>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_account)
        // initView must run first, because the list listener looks up the RecyclerView and writes
        // into the lateinit adapter, which would throw if it were still unset.
        initView()
        initRequest()
    }

    private fun initRequest() {
        //解绑
        delData = LoadData(Api.QuickUnBind, this)
        delData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            // Nothing is done here; the row is removed by the callback each delete click passes to
            // _refreshDataWithExtra.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {

            }

        })
        //加载数据
        loadData = LoadData(Api.QuickBankList, this)
        loadData._setOnLoadingListener(object : LoadingHelper<List<QuickBankListEntity>>(findViewById<RecyclerView>(R.id.recyclerView), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<QuickBankListEntity>>) {
                // The fetched list replaces the adapter's items rather than being appended to
                // them.
                adapter._setItemToUpdate(result.getData() as MutableList<QuickBankListEntity>)
            }
        })
        loadData._refreshData()
    }

    lateinit var adapter: _BaseRecyclerAdapter<QuickBankListEntity>
    private fun initView() {
        findViewById<LinearLayout>(R.id.layout_submit).setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<QuickBankListEntity>(R.layout.item_list_quick_account) {
            // Fills one row. A bankType of "1" is shown as a savings card and any other value as a
            // credit card. The holder name is masked: one char stays as is, and two become the
            // first char plus "*" ("AB" → "A*"). Longer names keep the first and last char around
            // one "*" ("ABC" → "A*C"), keeping two chars at an end whose char compares above the
            // fixed threshold. The card number shows only its last four digits ("1234567890123456"
            // → "**** **** **** 3456"), or "*****" when it has four or fewer. A null name or
            // number prints as empty.
            override fun bindViewHolder(ViewHolder: _ViewHolder, position: Int, s: QuickBankListEntity) {
                // Rows alternate styles: even positions (0, 2, …) get the first background and
                // icon, and odd positions get the second set.
                if (position % 2 == 0) {
                    ViewHolder.getView<View>(com.syrazo.wyeth.R.id.layout_1).setBackgroundResource(R.drawable.ic_account_bg)
                    (ViewHolder.getView(com.syrazo.wyeth.R.id.iv_image) as ImageView).setImageResource(R.drawable.ic_account_icon)
                } else {
                    ViewHolder.getView<View>(com.syrazo.wyeth.R.id.layout_1).setBackgroundResource(R.drawable.ic_account_bg22)
                    (ViewHolder.getView(com.syrazo.wyeth.R.id.iv_image) as ImageView).setImageResource(R.drawable.ic_account_icon2)
                }

                //银行卡名称
                if (s.bankType == "1") {
                    (ViewHolder.getView(R.id.tv_backName) as TextView).text = s.bankName + "储蓄卡"
                } else {
                    (ViewHolder.getView(R.id.tv_backName) as TextView).text = s.bankName + "信用卡"
                }

                //户主姓名 卡号
                (ViewHolder.getView(com.syrazo.wyeth.R.id.tv_name) as TextView).text = "${
                    s.bankAccountName?.run name@{
                        if (length > 1) {
                            if (length == 2) {
                                "${take(1)}*"
                            } else {
                                take(1).run {
                                    if (toCharArray().first() > '\uc350') {
                                        this@name.take(2)
                                    } else {
                                        this
                                    }
                                } +
                                        "*" + takeLast(1).run { if (toCharArray().first() > '\uc350') this@name.takeLast(2) else this }
                            }
                        } else {
                            this
                        }
                    } ?: ""}  " + "${s.bankAccountCode?.run {
                    if (length > 4) {
                        "**** **** **** ${subSequence(length - 4, length)}"
                    } else {
                        "*****"
                    }
                } ?: ""}"


                //状态
                if (s.isBind == "1") {
                    (ViewHolder.getView(com.syrazo.wyeth.R.id.iv_status) as ImageView).setImageResource(R.drawable.ic_quick_account_status_ok)
                    // Bound accounts hide the edit button, and only unbound ones show it. Both
                    // branches set visibility so a recycled holder doesn't keep the previous row's
                    // state.
                    ViewHolder.getView<View>(R.id.tv_edit).visibility = View.GONE
                } else {
                    (ViewHolder.getView(com.syrazo.wyeth.R.id.iv_status) as ImageView).setImageResource(R.drawable.ic_quick_account_status_un)
                    ViewHolder.getView<View>(R.id.tv_edit).visibility = View.VISIBLE
                }

                //默认支付
                if (s.isDefault == "1") {
                    // Both branches are set so a recycled view doesn't carry another row's default
                    // marker.
                    ViewHolder.getView<View>(R.id.iv_default).visibility = View.VISIBLE
                } else {
                    ViewHolder.getView<View>(R.id.iv_default).visibility = View.GONE
                }

                //编辑
                ViewHolder.getView<View>(R.id.tv_edit).apply {
                    setOnClickListener {
                        // Request code 22 marks an edit. The row's id goes as "EXTRA-ID", and
                        // onActivityResult reloads the list when this returns RESULT_OK.
                        Intents.internalStartActivityForResult(
                            this@QuickPaymentAccountActivity,
                            QuickPaymentAccountAppendActivity::class.java,
                            22,
                            "EXTRA-ID" to s.id
                        )
                    }
                }

                //删除
                ViewHolder.getView<View>(R.id.tv_del).apply {
                    setOnClickListener {
                        // The unbind request runs only when the dialog confirms. The prompt shows
                        // the bank name and the card's last four digits.
                        DialogUtils.showRemoveAccount(
                            this@QuickPaymentAccountActivity,
                            "确认解绑账户${s.bankName}\n[**************${
                                s.bankAccountCode.takeLast(4)
                            }]吗?"
                        ) {

                            // The lambda removes this row from the adapter in place, so the list
                            // is not refetched after unbinding.
                            delData._refreshDataWithExtra({
                                adapter._removeItemToUpdate(s)
                            }, "id" to s.id)
                        }
                    }
                }
            }

            // Used when the list is empty, with the layout from getEmptyLayoutResource; its
            // tv_name holds both the empty text and the icon.
            override fun onBindEmptyViewHolder(ViewHolder: _ViewHolder) {
                (ViewHolder.getView(com.syrazo.wyeth.R.id.tv_name) as TextView).text = "暂无快捷支付账户记录"
                (ViewHolder.getView(com.syrazo.wyeth.R.id.tv_name) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    R.drawable.ic_empty_account,
                    0,
                    0
                )
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

    }

    override fun onClick(v: View) {
        when (v.id) {
            com.syrazo.wyeth.R.id.layout_submit -> {
                // Code 33 marks adding a new account, so no id is passed.
                Intents.internalStartActivityForResult(
                    this@QuickPaymentAccountActivity,
                    QuickPaymentAccountAppendActivity::class.java,
                    33
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and other request codes are ignored. Otherwise the full list is
        // refetched, which picks up both new and edited accounts.
        if (resultCode == Activity.RESULT_OK && (requestCode == 22 || requestCode == 33)) {
            loadData._refreshData()
        }
    }
}
