/*
 * Runs a single-choice questionnaire and submits the answers. On creation it loads the question
 * list from Api.StoreHelp into an outer adapter, where each question has its own inner list of
 * options. Clicks in the inner lists keep one option selected per question and count how many
 * questions are answered. The confirm button is enabled only when every question has an answer. On
 * confirm, the chosen options go to Api.StoreHelpSubmit, and on success the returned entity is
 * passed to StoreHelpResultActivity before this screen closes with RESULT_OK.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.StoreHelpEntity
import com.syrazo.nestle.entity.StoreHelpResultEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Activitys
import com.selsaza.kotlin.Intents

import kotlinx.android.synthetic.main.activity_store_help_info.*

import org.json.JSONArray
import org.json.JSONObject

class StoreHelpDetailActivity : BaseActivity() {


    /**
     * Outer list of questions; onClick reads its listData to collect the selected options for
     * submission.
     */
    lateinit var adapter: _BaseRecyclerAdapter<StoreHelpEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_store_help_info)
        // initView must run first, because the load started in initRequest fills the lateinit
        // adapter when it completes.
        initView()
        initRequest()
    }

    private lateinit var loadData: LoadData<List<StoreHelpEntity>>

    private fun initRequest() {
        // On success, the submit result is passed under "extra_data", the key
        // StoreHelpResultActivity reads. This screen then reports RESULT_OK and closes.
        submitData = LoadData(Api.StoreHelpSubmit, this@StoreHelpDetailActivity)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<StoreHelpResultEntity>(
            this@StoreHelpDetailActivity
        ) {
            override fun __onComplete(
                request: HttpRequest,
                result: IHttpResult<StoreHelpResultEntity>
            ) {
                Intents.internalStartActivity(
                    this@StoreHelpDetailActivity,
                    StoreHelpResultActivity::class.java, "extra_data" to result.getData()
                )
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        loadData = LoadData(Api.StoreHelp, this@StoreHelpDetailActivity)
        loadData._setOnLoadingListener(object : LoadingHelper<List<StoreHelpEntity>>(
            layout_context as LinearLayout, loadData
        ) {
            override fun __onComplete(
                request: HttpRequest,
                result: IHttpResult<List<StoreHelpEntity>>
            ) {
                // Each completed load resets the counters: totalCount becomes the number of
                // questions and selectCount returns to zero, so confirm is only enabled again once
                // all are answered.
                totalCount = result.getData().size
                selectCount = 0
                adapter._setItemToUpdate(result.getData())
            }
        })
        loadData._refreshData()
    }

    private fun initView() {
        _Activitys.setStatusBarTextColorWhite(this@StoreHelpDetailActivity)
        tv_confirm.setOnClickListener(this)
        adapter = object :
            _BaseRecyclerAdapter<StoreHelpEntity>(R.layout.item_list_store_help_select) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: StoreHelpEntity) {
                // Shows a 1-based number, so position 0 appears as "1".
                holder.getView<TextView>(R.id.tv_index).text = (position + 1).toString() + ""
                // Splits the name at its first space. For "Q1 How often", the title is "Q1" and
                // the description is "How often". A name with no space gets an empty title and
                // uses the whole name as the description.
                var index = s.problemName.indexOf(" ")
                if (index == -1) {
                    holder.getView<TextView>(R.id.tv_title).text = ""
                    holder.getView<TextView>(R.id.tv_desc).text = s.problemName
                } else {
                    holder.getView<TextView>(R.id.tv_title).text = s.problemName.substring(0, index)
                    holder.getView<TextView>(R.id.tv_desc).text = s.problemName.substring(index + 1)
                }
                // A new inner adapter is built on every bind, backed directly by the question's
                // own detailsList, so selection flags live in the entity objects.
                holder.getView<RecyclerView>(R.id.recyclerView).adapter = object :
                    _BaseRecyclerAdapter<StoreHelpEntity.Details>(
                        R.layout.item_list_store_help_select_item,
                        s.detailsList
                    ) {
                    override fun bindViewHolder(
                        holder2: _ViewHolder,
                        position2: Int,
                        s2: StoreHelpEntity.Details
                    ) {
                        holder2.getView<TextView>(R.id.tv_name).text = s2.optionAnswer
                        holder2.getView<View>(R.id.iv_select).isSelected = s2.isSelect

                        holder2.rootView.setOnClickListener {
                            // a question counts as answered only on its first selection
                            var mark = true
                            // Marks only the clicked option as selected and clears the rest. If
                            // any option was already selected, the question was answered before,
                            // so the count must not rise again. For example, the first click on a
                            // fresh question raises selectCount from 0 to 1, but switching to
                            // another option leaves it at 1.
                            for (item in s.detailsList) {
                                if (item.isSelect) {
                                    mark = false
                                }
                                item.isSelect = s2 == item
                            }
                            if (mark) {
                                // Confirm becomes enabled only once every question has one answer,
                                // for example at 3 of 3.
                                selectCount++
                                tv_confirm.isEnabled = selectCount == totalCount
                            }
                            // Redraws the inner list so that the previously selected option loses
                            // its highlight.
                            notifyDataSetChanged()
                        }
                    }
                }
            }
        }
        recyclerView.adapter = adapter

    }

    private lateinit var submitData: LoadData<StoreHelpResultEntity>
    var totalCount = 0
    var selectCount = 0
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                // Collects every selected option across all questions into a JSON array, one
                // object each with four fields. It is sent as the "detailsList" parameter.
                val array = JSONArray()
                for (entity in adapter.listData) {
                    for (item in entity.detailsList) {
                        if (item.isSelect) {
                            val obj = JSONObject()
                            obj.put("doctorHelpId", item.doctorHelpId)
                            obj.put("fraction", item.fraction)
                            obj.put("id", item.id)
                            obj.put("optionAnswer", item.optionAnswer)
                            array.put(obj)
                        }
                    }
                }
                submitData._refreshData("detailsList" to array)
            }
        }
    }
}
