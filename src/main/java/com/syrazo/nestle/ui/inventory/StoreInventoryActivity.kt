/*
 * Shows a searchable, paged list of store stock items, and each item can expand to show its QR
 * code strings. onCreate builds the views and the adapter first, then initRequest creates the
 * loader bound to that adapter and starts the first refresh. That order matters because the
 * lateinit adapter must be set before the listener uses it. The keyword field is shared state: the
 * search button, the IME search action and clearing the box each set it and call refreshData.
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
import com.syrazo.nestle.entity.StoreInventoryEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.Utils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.Intents

class StoreInventoryActivity : BaseActivity() {

    private lateinit var loadData: LoadData<StoreInventoryEntity>
    /**
     * Null means no filter. A search sets it from the edit text, and clearing the box resets it to
     * null.
     */
    private var keyword: String?=null
    private lateinit var adapter: _BaseRecyclerAdapter<StoreInventoryEntity.Item>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_inventory)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.StoreInvent, this)
        val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        loadData._setOnLoadingListener(object :SimpleListRequestListener<StoreInventoryEntity>(smartRefreshLayout, loadData, adapter){
            override fun onLoadComplete(api: Api?, request: HttpRequest, result: IHttpResult<StoreInventoryEntity>) {
                super.onLoadComplete(api, request, result)
                if (request.isRefresh){
                    // The total is written only on refresh responses, so loading later pages
                    // leaves the count from the last refresh on screen.
                    findViewById<TextView>(R.id.tv_count).text = "商品总数："+result.data.totalQty
                }
            }
        })
        refreshData()
    }

    private fun refreshData() {
        // Every refresh sends the current keyword as "skuName", including null when no search is
        // active.
        loadData._refreshData("skuName" to keyword)
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_history).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_search).setOnClickListener(this)
        // Only the search action is consumed. Returning false for other actions leaves them to the
        // default handling.
        findViewById<EditText>(R.id.edit_query).setOnEditorActionListener { v, actionId, event ->
            if (EditorInfo.IME_ACTION_SEARCH == actionId){
                keyword = findViewById<EditText>(R.id.edit_query).text.toString()
                refreshData()
                return@setOnEditorActionListener true
            }else{
                return@setOnEditorActionListener false
            }
        }

        findViewById<EditText>(R.id.edit_query).addTextChangedListener(object :TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // clearing the search box reloads the unfiltered list
                if (s?.isEmpty() == true){
                    keyword = null
                    refreshData()
                }
            }
            override fun afterTextChanged(s: Editable?) { }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

        })

        Utils.checkEditCleanEye(findViewById(R.id.edit_query), findViewById<ImageView>(R.id.iv_clean), null)

        adapter = object :_BaseRecyclerAdapter<StoreInventoryEntity.Item>(R.layout.item_list_store_inventory){
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: StoreInventoryEntity.Item) {
                holder.getView<TextView>(R.id.tv_name).text = s.skName
                holder.getView<TextView>(R.id.tv_count).text = "库存："+s.qty

                val recyclerView: RecyclerView = holder.getView<RecyclerView>(R.id.recyclerView)
                // A new inner adapter is set on every bind, so a recycled row always lists this
                // item's own QR codes.
                recyclerView.adapter = object :_BaseRecyclerAdapter<String>(R.layout.item_list_text, s.qrCodeList){
                    override fun bindViewHolder(holder: _ViewHolder, p2: Int, s: String?) {
                        holder.getView<TextView>(R.id.tv_name).text = s
                    }

                }

                val text = holder.getView<TextView>(R.id.tv_detail)

                // The toggle is hidden when there are no QR codes, so such an item cannot be
                // expanded.
                if (s.qrCodeList.isNullOrEmpty()){
                    text.visibility = View.GONE
                }else{
                    text.visibility = View.VISIBLE
                }
                // The expanded state lives on the item itself (isSelect), so it is kept when the
                // row is rebound or recycled.
                text.isSelected = s.isSelect

                if (s.isSelect){
                    recyclerView.visibility = View.VISIBLE
                }else{
                    recyclerView.visibility = View.GONE
                }

                // Each tap flips isSelect and rebinds this row, which applies the new toggle state
                // and list visibility.
                text.setOnClickListener {
                    s.isSelect = !s.isSelect
                    // This uses the position captured at bind time for this item.
                    notifyItemChanged(position)

                }




            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_80
            }

        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.tv_search->{
                // Pressing search with an empty box sends an empty string here, not null.
                keyword = findViewById<EditText>(R.id.edit_query).text.toString()
                refreshData()
            }
            R.id.tv_history->{
                // Opens QrCodeReceiveActivity with "extra_index" set to 1.
                val params = arrayOf("extra_index" to 1)
                Intents.internalStartActivity(this, QrCodeReceiveActivity::class.java, params)
            }
        }
    }

}
