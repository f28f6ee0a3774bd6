/*
 * Shows a list of articles loaded from the ArticleList API, opening each tapped item in
 * WebActivity, and offers a button that leads to LogoffAccountActivity. onCreate builds the
 * adapter and click handlers in initView before initRequest starts the load, because the load
 * callback writes into the adapter.
 */
package com.syrazo.nestle.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.ArticleEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.ui.common.WebActivity
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.widget.view._RecyclerView
import com.selsaza.kotlin.Intents

class ProtocolActivity : BaseActivity(), View.OnClickListener {

    private lateinit var adapter: _BaseRecyclerAdapter<ArticleEntity>
    private lateinit var loadData: LoadData<List<ArticleEntity>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_protocol)
        // Must run before initRequest, since the load callback reads the lateinit adapter and
        // would throw if it were unset.
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.ArticleList,this)
        loadData._setOnLoadingListener(object:SimpleRequestListener<List<ArticleEntity>>(){

            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<ArticleEntity>>) {
                // Hands the loaded list to the adapter, cast to MutableList.
                adapter._setItemToUpdate(result.data as MutableList<ArticleEntity>)
            }

        })
        // Starts the first load; results come back through the listener set above.
        loadData._refreshData()
    }


    private fun initView(){
        findViewById<TextView>(R.id.tv_destroy).setOnClickListener(this)
        adapter = object:_BaseRecyclerAdapter<ArticleEntity>(R.layout.item_list_simple_text_arr){

            override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: ArticleEntity) {
                (holder.getView(com.syrazo.wyeth.R.id.tv_name) as TextView).text = s.title
                holder.rootView.setOnClickListener {
                    // Each row's extras carry mode "article" plus that item's title and id.
                    Intents.internalStartActivity(this@ProtocolActivity, WebActivity::class.java, arrayOf(
                        "extra_mode" to "article",
                        Intent.EXTRA_TITLE to s.title,
                        "EXTRA-ID" to s.id
                    ))
                }
            }
        }

        findViewById<_RecyclerView>(R.id.recyclerView).apply {
            // The qualified name is needed: inside apply, a plain adapter means the recycler
            // view's own property.
            adapter = this@ProtocolActivity.adapter
        }
    }

    override fun onClick(v: View) {
        when(v.id){
            // Only this id is handled; clicks from any other view do nothing.
            com.syrazo.wyeth.R.id.tv_destroy -> {
                Intents.internalStartActivity(this,LogoffAccountActivity::class.java, emptyArray())
            }
        }
    }
}
