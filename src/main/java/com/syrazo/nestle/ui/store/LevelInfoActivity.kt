/*
 * Shows a store's level screen. Level info is loaded first, and its result fills the score cells,
 * the member and milk counters and a radar chart drawn by a local HTML page in a WebView. The
 * level list is then loaded into a ViewPager with one page per level, each showing progress
 * against the current total score. The order matters: the info completion calls initData, which
 * sets current, before it starts the list request, and the list code dereferences current. The two
 * update buttons open input dialogs and send the entered count through a third request.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.LevelEntity
import com.syrazo.nestle.entity.LevelListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.formatPrice
import com.syrazo.nestle.tools.refererUrl
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Doubles
import com.selsaza.core.widget.view._ViewPager
import com.selsaza.kotlin.dp
import kotlinx.android.synthetic.main.activity_level.*
import org.json.JSONArray
import org.json.JSONObject
import java.text.DecimalFormat

class LevelInfoActivity : BaseActivity() {

    /**
     * Fetches the LevelEntity from Api.LevelInfo; its completion starts everything else on the
     * screen.
     */
    private lateinit var loadData: LoadData<LevelEntity>
    private lateinit var updateData: LoadData<Void>
    /**
     * Refreshed only from the info request's completion, so current is already set when its
     * listener runs.
     */
    internal lateinit var listData: LoadData<List<LevelListEntity>>
    /**
     * Null until initData runs; the list listener and page binding read it with !!, so they must
     * only run after initData.
     */
    internal var current: LevelEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level)
        initFullScreen()
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.LevelInfo, this)
        loadData._setOnLoadingListener(object : LoadingHelper<LevelEntity>(scrollView, loadData) {
            override fun __onComplete(httpRequest: HttpRequest, result: IHttpResult<LevelEntity>) {
                // initData must come before the list refresh so that current holds this result
                // when the list arrives.
                initData(result.data)
                listData._refreshData()
            }
        })
        loadData._refreshData()

        listData = LoadData(Api.LevelList, this)
        listData._setOnLoadingListener(object : SimpleRequestListener<List<LevelListEntity>>() {

            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<LevelListEntity>>
            ) {
                // When current.isRate is "1", levels with isDefault "1" are dropped; otherwise
                // every level is kept. For example, levels with isDefault [1,0,0] give 2 pages
                // when isRate is "1" and 3 pages otherwise.
                val list = ArrayList<LevelListEntity>()
                result.data.forEach {
                    if (current!!.isRate == "1") {
                        if (it.isDefault != "1") {
                            list.add(it)
                        }
                    } else {
                        list.add(it)
                    }
                }
                // A new adapter is built each time the list loads, replacing any earlier pages.
                viewPager.adapter = object : _BasePagerAdapter<LevelListEntity>(R.layout.pager_level, list) {

                    override fun bindViewHolder(holder: _BasePagerAdapter._ViewsHolder, position: Int, item: LevelListEntity) {
                        holder.getView<TextView>(R.id.tv_level).text = item.levelName
                        val imageView = holder.getView<ImageView>(R.id.iv_image)
                        Glide.with(imageView).load(item.levelLogo?.refererUrl()).into(imageView)
                        // The current level's page; the other pages go to the else branch and are
                        // judged by totalScore alone.
                        if (item.id == current!!.levelId) {
                            holder.getView<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_level_status_1)
                            // The default level shows no progress bar and blank texts.
                            if (item.isDefault == "1") {
                                holder.getView<ProgressBar>(R.id.progress).visibility = View.GONE
                                holder.getView<TextView>(R.id.tv_desc).text = ""
                                holder.getView<TextView>(R.id.tv_start).text = ""
                                holder.getView<TextView>(R.id.tv_end).text = ""
                                holder.getView<TextView>(R.id.tv_current).text = ""
                            } else if (position == count - 1) {
                                holder.getView<ProgressBar>(R.id.progress).visibility = View.GONE
                                holder.getView<TextView>(R.id.tv_desc).text = "恭喜您，已达到最高等级"
                                holder.getView<TextView>(R.id.tv_start).text = ""
                                holder.getView<TextView>(R.id.tv_end).text = ""
                                holder.getView<TextView>(R.id.tv_current).text = ""
                            } else {
                                holder.getView<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                                // The bar runs over the level's score range, truncated to Int.
                                // With start 100, end 300 and total 250.5, max is 200 and progress
                                // is 150, and the text reports 49.5 points left.
                                holder.getView<ProgressBar>(R.id.progress).max = (item.endScore - item.startScore).toInt()
                                holder.getView<ProgressBar>(R.id.progress).progress = (current!!.totalScore - item.startScore).toInt()
                                // DecimalFormat "0.##" keeps at most two decimals and drops
                                // trailing zeros, so 49.5 prints as "49.5" and 200.0 as "200".
                                holder.getView<TextView>(R.id.tv_desc).text = "还差%s分可升级".format(DecimalFormat("0.##").format(item.endScore - current!!.totalScore))
                                holder.getView<TextView>(R.id.tv_start).text = DecimalFormat("0.##").format(item.startScore)
                                holder.getView<TextView>(R.id.tv_end).text = DecimalFormat("0.##").format(item.endScore)
                                holder.getView<TextView>(R.id.tv_current).text = "当前总分数%s分".format(DecimalFormat("0.##").format(current!!.totalScore))
                            }
                        } else {
                            // The comparison is strict, so a total equal to endScore falls through
                            // to the in-progress branch, not the completed one.
                            if (current!!.totalScore > item.endScore) {
                                holder.getView<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_level_status_2)
                                holder.getView<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                                holder.getView<ProgressBar>(R.id.progress).max = 100
                                holder.getView<ProgressBar>(R.id.progress).progress = 100
                                holder.getView<TextView>(R.id.tv_desc).text = "恭喜您，该等级已达成"
                                holder.getView<TextView>(R.id.tv_start).text = DecimalFormat("0.##").format(item.startScore)
                                holder.getView<TextView>(R.id.tv_end).text = DecimalFormat("0.##").format(item.endScore)
                                holder.getView<TextView>(R.id.tv_current).text = ""
                            } else if (current!!.totalScore <= item.startScore) {
                                holder.getView<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_level_status_3)
                                holder.getView<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                                holder.getView<ProgressBar>(R.id.progress).max = 100
                                holder.getView<TextView>(R.id.tv_desc).text = "该等级分数达成需要%s分".format(DecimalFormat("0.##").format(item.startScore))
                                holder.getView<ProgressBar>(R.id.progress).progress = 0
                                holder.getView<TextView>(R.id.tv_start).text = DecimalFormat("0.##").format(item.startScore)
                                holder.getView<TextView>(R.id.tv_end).text = DecimalFormat("0.##").format(item.endScore)
                                holder.getView<TextView>(R.id.tv_current).text = ""
                            } else {
                                holder.getView<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_level_status_1)
                                holder.getView<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                                holder.getView<ProgressBar>(R.id.progress).max = (item.endScore - item.startScore).toInt()
                                holder.getView<ProgressBar>(R.id.progress).progress = (current!!.totalScore - item.startScore).toInt()
                                holder.getView<TextView>(R.id.tv_desc).text = "还差%s分可升级".format(DecimalFormat("0.##").format(item.endScore - current!!.totalScore))
                                holder.getView<TextView>(R.id.tv_start).text = DecimalFormat("0.##").format(item.startScore)
                                holder.getView<TextView>(R.id.tv_end).text = DecimalFormat("0.##").format(item.endScore)
                                holder.getView<TextView>(R.id.tv_current).text = "当前总分数%s分".format(DecimalFormat("0.##").format(current!!.totalScore))
                            }
                        }
                    }
                }
                // Page of the current level; the last match wins, the first page if none matches
                var currentIndex = 0
                list.forEachIndexed { index: Int, item: LevelListEntity ->
                    if (current!!.levelId == item.id) {
                        currentIndex = index
                    }
                }
                viewPager.currentItem = currentIndex
            }
        })

        // Posts a member or milk count change; the result carries no data and the completion does
        // nothing, so label updates travel with each request from onClick.
        updateData = LoadData(Api.UpdateMemberOrMilkCount, this)
        updateData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@LevelInfoActivity) {
            override fun __onComplete(httpRequest: HttpRequest, result: IHttpResult<Void>) {
            }
        })
    }

    private fun initView() {
        tv_userUpdate.setOnClickListener(this)
        tv_stockUpdate.setOnClickListener(this)
        // Needed so that radar.html's setData can be run through the javascript: URLs built in
        // initData.
        webView.settings.javaScriptEnabled = true
    }

    internal fun initData(data: LevelEntity) {
        // Stored first so the list binding, which starts after this method, can compare against
        // it.
        current = data
        viewPager.setPageTransformer(false, _ViewPager._CoverModeTransformer(viewPager, 20.dp(), 10.dp()))
        // A non-numeric memberNum shows as 0; only a positive value replaces tv_user and the
        // button text, otherwise they keep their layout text.
        tv_userCount.text = "奶粉会员数: ${data.memberNum.toIntOrNull() ?: 0}"
        if ((data.memberNum.toIntOrNull() ?: 0) > 0) {
            tv_user.text = data.memberNum
            tv_userUpdate.text = "更新数据"
        }
        tv_stockCount.text = "奶粉年容量: ${data.milkNum.toIntOrNull() ?: 0}"
        if ((data.milkNum.toIntOrNull() ?: 0) > 0) {
            tv_stock.text = data.milkNum
            tv_stockUpdate.text = "更新数据"
        }
        // When isRate isn't "1", all six cells show "-"; otherwise only cells that have a rule in
        // ruleList are filled.
        if (data.isRate != "1") {
            tv_1.text = "-"
            tv_11.text = "上月 -"
            tv_2.text = "-"
            tv_22.text = "上月 -"
            tv_3.text = "-"
            tv_33.text = "上月 -"
            tv_4.text = "-"
            tv_44.text = "上月 -"
            tv_5.text = "-"
            tv_55.text = "上月 -"
            tv_6.text = "-"
            tv_66.text = "上月 -"
        } else {
            data.ruleList.forEach {
                // The estimateType to cell mapping isn't in order: 3 fills tv_6, 4 tv_3, 5 tv_4
                // and 6 tv_5. Types outside 1 to 6 are ignored.
                when (it.estimateType) {
                    1 -> {
                        tv_1.text = data.examScore.toString().formatPrice(15)
                        tv_11.text = "上月 %s".format(_Doubles.format(data.lastExamScore, 2, true))
                    }
                    2 -> {
                        tv_2.text = data.activityJoinScore.toString().formatPrice(15)
                        tv_22.text = "上月 %s".format(_Doubles.format(data.lastActivityJoinScore, 2, true))
                    }
                    3 -> {
                        tv_6.text = data.newUserScore.toString().formatPrice(15)
                        tv_66.text = "上月 %s".format(_Doubles.format(data.lastNewUserScore, 2, true))
                    }
                    4 -> {
                        tv_3.text = data.salePosScore.toString().formatPrice(15)
                        tv_33.text = "上月 %s".format(_Doubles.format(data.lastSalePosScore, 2, true))
                    }
                    5 -> {
                        tv_4.text = data.repurchaseScore.toString().formatPrice(15)
                        tv_44.text = "上月 %s".format(_Doubles.format(data.lastRepurchaseScore, 2, true))
                    }
                    6 -> {
                        tv_5.text = data.monthAverageBuyScore.toString().formatPrice(15)
                        tv_55.text = "上月 %s".format(_Doubles.format(data.lastMonthAverageBuyScore, 2, true))
                    }
                }
            }
        }
        // list and listType are parallel: the name at index i labels the score at index i, and
        // this order sets the radar's axis order.
        val list = ArrayList<Float>()
        val listType = ArrayList<String>()
        listType.add("月均进货分数")
        list.add(data.monthAverageBuyScore)
        listType.add("考试分数")
        list.add(data.examScore)
        listType.add("新客环比分数")
        list.add(data.newUserScore)
        listType.add("销售环比分数")
        list.add(data.salePosScore)
        listType.add("复购分数")
        list.add(data.repurchaseScore)
        listType.add("活动参与分数")
        list.add(data.activityJoinScore)

        val data1 = JSONArray()
        val data2 = JSONArray()
        val values = JSONArray()
        // Starting at 0 means that all-zero or negative scores give max 0; every axis gets the
        // same max, namely the largest score.
        var max = 0f
        list.forEach {
            values.put(it)
            max = Math.max(max, it)
        }
        data.run {
            listType.forEachIndexed { index, item ->
                val key = JSONObject()
                key.put("name", item)
                key.put("max", max)
                // With scores 10, 40, 25, 0, 5, 30, every axis gets max 40 and only the axis
                // scoring 0 is greyed.
                if (list[index] > 0) {
                    key.put("color", "#131313")
                } else {
                    key.put("color", "#999999")
                }
                data2.put(key)
            }
            // data1 holds one series whose value array is the six scores in listType order.
            data1.put(JSONObject().put("value", values))

            // The radar page is loaded once; later updates call its setData directly
            if (isFirst) {
                webView.loadUrl("file:///android_asset/radar.html")
                webView.webViewClient = object : WebViewClient() {
                    // isFirst is cleared only when the page finishes, so a second initData before
                    // then loads the page again and replaces this client.
                    override fun onPageFinished(view: WebView?, url: String?) {
                        isFirst = false
                        // The activity may be gone by the time the page finishes, so the
                        // JavaScript call is skipped then.
                        if (isDestroyed) {
                            return
                        }
                        // Both arrays are inlined as JavaScript literals in the URL; data2's
                        // double quotes become single quotes, while data1 is passed unchanged.
                        webView?.loadUrl("javascript:setData(%s,%s)".format(data1.toString(), data2.toString().replace("\"", "'")))
                    }
                }
            } else {
                webView.loadUrl("javascript:setData(%s,%s)".format(data1.toString(), data2.toString().replace("\"", "'")))
            }
        }

        Glide.with(iv_image).load(data.levelRuleImage?.refererUrl()).into(iv_image)
    }

    /**
     * True until radar.html first finishes loading; initData reads it to choose between loading
     * the page and calling setData directly.
     */
    private var isFirst = true

    /**
     * Each button opens an input dialog prefilled with the current shown value, then sends the
     * entered text as count, with updateType "2" for milk capacity and "1" for member count.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_stockUpdate -> {
                DialogUtils.showInputDialog(
                    this,
                    "奶粉年容量",
                    tv_stock.text.toString(),
                    "请输入奶粉年容量"
                ) { value ->
                    updateData._refreshDataWithExtra({
                        // The labels show the entered text as typed, not parsed to Int as initData
                        // does.
                        tv_stockCount.text = "奶粉年容量: %s".format(value)
                        tv_stock.text = value
                        tv_stockUpdate.text = "更新数据"
                    }, "updateType" to "2", "count" to value)
                }
            }
            R.id.tv_userUpdate -> {
                DialogUtils.showInputDialog(
                    this,
                    "奶粉会员数",
                    tv_user.text.toString(),
                    "请输入奶粉会员数量"
                ) { value ->
                    updateData._refreshDataWithExtra({
                        tv_userCount.text = "奶粉会员数: %s".format(value)
                        tv_user.text = value
                        tv_userUpdate.text = "更新数据"
                    }, "updateType" to "1", "count" to value)
                }
            }
        }
    }
}
