/*
 * Shows the user's withdrawal bank accounts and lets them add one, edit one, or, in picker mode,
 * return one to the caller. onCreate reads the mode, builds the list adapter, then creates the
 * LoadData for Api.AccountList and starts the first load; each load result replaces the adapter's
 * items. Each row shows a masked holder name, a masked card number and a signing-status label. The
 * add and edit screens are started for a result, and an OK result from either reloads the list.
 */
package com.syrazo.nestle.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AccountListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRefreshRequestListener
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.Intents
import kotlinx.android.synthetic.main.activity_account_bank.*

class BankAccountActivity : BaseActivity() {
    // 0 means a row tap opens the edit screen; any other value makes a row tap return that account
    // to the caller and close.
    private var mode = 0    //是否是选择List
    private lateinit var loadData: LoadData<List<AccountListEntity>>
    lateinit var adapter: _BaseRecyclerAdapter<AccountListEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_bank)
        // A missing intent or a missing "extra_mode" extra both give 0, the normal browse mode.
        mode = intent?.getIntExtra("extra_mode", 0) ?: 0
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<List<AccountListEntity>>(Api.AccountList, this)
        // The listener is given both the refresh layout and loadData; __onComplete below runs with
        // the result of each load, including reloads from _refreshData.
        loadData._setOnLoadingListener(object : SimpleRefreshRequestListener<List<AccountListEntity>?>(smartRefreshLayout, loadData) {
            override fun __onComplete(request: HttpRequest?, data: IHttpResult<List<AccountListEntity>?>) {
                // The whole item list is replaced with the new data, so a reload after an add or
                // edit shows the current server state rather than appending.
                adapter._setItemToUpdate(data.data)

                // The bottom layout appears only when the result is null or an empty list and is
                // hidden as soon as any account exists.
                if (data.data.isNullOrEmpty())
                    layout_bottom.visibility = View.VISIBLE
                else layout_bottom.visibility = View.GONE
            }

        })
        loadData._setRequestParams()
        // The request parameters are set before autoRefresh(0) starts the first refresh with no
        // delay.
        smartRefreshLayout.autoRefresh(0)
    }

    private fun initView() {
        tv_confirm.setOnClickListener(this)

        val itemLayoutRes = R.layout.item_list_account
        adapter = object : _BaseRecyclerAdapter<AccountListEntity>(itemLayoutRes) {
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                // The empty layout reuses tv_name to show a "no withdrawal account records"
                // message with an icon drawn above the text.
                holder.getView<TextView>(R.id.tv_name).text = "暂无提现账户记录"
                holder.getView<TextView>(R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty_account, 0, 0)

            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: AccountListEntity) {
                holder.getView<TextView>(R.id.tv_backName).text = s.bankName
                // Mask the account holder name, keeping only its first and last characters
                val accountName = s.bankAccountName
                // For example, "abcd" becomes "a*d" and "ab" becomes "a*". A null name shows as
                // blank and a one-character name is shown as is.
                val nickName = when {
                    accountName == null -> ""
                    accountName.length <= 1 -> accountName
                    accountName.length == 2 -> accountName.take(1) + "*"
                    else -> {
                        val first = accountName.take(1)
                        val head = if (first.toCharArray().first() > '\uc350') accountName.take(2) else first
                        val last = accountName.takeLast(1)
                        head + "*" + (if (last.toCharArray().first() > '\uc350') accountName.takeLast(2) else last)
                    }
                }
                // Show only the last four digits of the card number
                val accountCode = s.bankAccountCode
                // For example, "6222000011112222" becomes "**** **** **** 2222", while any code of
                // four characters or fewer shows only "*****".
                val cardNo = when {
                    accountCode == null -> ""
                    accountCode.length <= 4 -> "*****"
                    else -> "**** **** **** " + accountCode.subSequence(accountCode.length - 4, accountCode.length)
                }
                holder.getView<TextView>(R.id.tv_name).text = "${nickName}  ${cardNo}"

                // A null status is treated as "", which falls into the else branch, so the row
                // shows "not signed".
                when (s.bankSignAuditStatus ?: "") {
                    "1" -> {//审核中
                        holder.getView<TextView>(R.id.tv_status).text = "审核中"
                        holder.getView<TextView>(R.id.tv_message).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_message).text = "您的信息已提交，请耐心等待审核。"
                    }
                    "2", "6" -> {
                        holder.getView<TextView>(R.id.tv_status).text = "签约中"
                        holder.getView<TextView>(R.id.tv_message).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_message).text = "签约中，请您耐心等待"
                    }
                    "3" -> {//审核驳回  不通过原因:
                        holder.getView<TextView>(R.id.tv_status).text = "审核驳回"
                        holder.getView<TextView>(R.id.tv_message).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_message).text = "审核不通过，不通过原因:${s.bankSignAuditDesc}"
                    }
                    "4" -> { //  已签约
                        holder.getView<TextView>(R.id.tv_status).text = "已签约"
                        holder.getView<TextView>(R.id.tv_message).visibility = View.GONE
                    }
                    "5" -> { //签约失败 失败原因:
                        holder.getView<TextView>(R.id.tv_status).text = "签约失败"
                        holder.getView<TextView>(R.id.tv_message).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_message).text = "签约失败，失败原因:${s.bankSignAuditDesc}"
                    }
                    else -> {//  未签约
                        holder.getView<TextView>(R.id.tv_status).text = "未签约"
                        holder.getView<TextView>(R.id.tv_message).visibility = View.GONE
                    }
                }
                holder.getView<View>(R.id.tv_edit).setOnClickListener {
                    // Request code 77 marks the edit flow, and onActivityResult reloads the list
                    // on an OK result with this code.
                    Intents.internalStartActivityForResult(this@BankAccountActivity, BankAccountEditActivity::class.java, 77, arrayOf<Pair<String, Any?>>("EXTRA-ID" to s.id))
                }
                holder.rootView.setOnClickListener {
                    // The row tap depends on mode, while the edit button above always opens the
                    // edit screen.
                    if (mode == 0)
                        Intents.internalStartActivityForResult(this@BankAccountActivity, BankAccountEditActivity::class.java, 77, arrayOf<Pair<String, Any?>>("EXTRA-ID" to s.id))
                    else {
                        // Picker mode: the chosen entity goes back under "extra_data", so the caller
                        // must read it with that same key.
                        this@BankAccountActivity.setResult(RESULT_OK, Intent().putExtra("extra_data", s))
                        finish()
                    }
                }
            }
        }
        recyclerView.adapter = adapter
    }

    override fun onClick(v: View) {
        if (v.id == R.id.tv_confirm) {
            // Request code 66 marks the add flow and passes no extras, unlike the edit flow, which
            // passes "EXTRA-ID".
            Intents.internalStartActivityForResult(this, BankAccountEditActivity::class.java, 66, arrayOf<Pair<String, Any?>>())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and other request codes leave the list unchanged.
        if (resultCode == RESULT_OK && (requestCode == 66 || requestCode == 77))
            loadData._refreshData()
    }
}
