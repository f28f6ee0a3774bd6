/*
 * Shows the user's points balance, the exchange rules, a task list and a paged goods grid that can
 * be filtered by points range, and changes the collapsing header's look as it scrolls. onCreate
 * reads an index from the intent, initView builds the two adapters and the scroll listener, and
 * initRequest then creates five loaders whose callbacks write straight into the views. The goods,
 * label and task loaders report to onSectionLoaded, and once all three have reported, showSwitch
 * brings the goods list into view when the index is 2. onNewIntent reruns showSwitch with a fresh
 * index, and onResume refreshes the balance.
 */
package com.syrazo.nestle.ui.integral

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.IntegralGoodsListEntity
import com.syrazo.nestle.entity.IntegralLabelEntity
import com.syrazo.nestle.entity.IntegralRuleEntity
import com.syrazo.nestle.entity.IntegralTaskEntity
import com.syrazo.nestle.entity.IntegralValueEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.WebActivity
import com.syrazo.nestle.ui.main.MainActivity
import com.syrazo.nestle.ui.store.LevelInfoActivity
import com.syrazo.nestle.ui.store.ScanOutboundActivity
import com.syrazo.nestle.widget.TTFTextView
import com.syrazo.nestle.widget.TabLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Activitys
import com.selsaza.core.utils._Dates
import com.selsaza.core.widget.view._RecyclerView
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.glide.RoundedTopCorners
import com.selsaza.kotlin.startActivity
import kotlin.math.abs

// 积分商城
class IntegralMallActivity: BaseActivity() {

    /**
     * Section requested through "extra_index". showSwitch acts only on 1 and 2 and then resets it
     * to 0, so a request takes effect once.
     */
    private var index = 0

    private lateinit var ruleData: LoadData<IntegralRuleEntity>

    private lateinit var integralData: LoadData<IntegralValueEntity>

    /**
     * Paged goods list. A tab tap refreshes it with range parameters, and binding the last cell
     * appends the next page through _reLoadData(false).
     */
    private lateinit var loadData: LoadData<IntegralGoodsListEntity>

    private lateinit var labelData: LoadData<IntegralLabelEntity>

    /**
     * Scroll distance, in pixels, over which layout_bg fades from transparent to opaque.
     * showSwitch sets it to 0 when neither the tabs nor the task section is visible, which keeps
     * the background opaque at every offset.
     */
    private var targetHeight = 30.dp()

    private lateinit var taskData: LoadData<IntegralTaskEntity>

    /**
     * Holds the Api keys of the sections that have finished. Because it is a set, a repeat report
     * does not raise the count. Once the size is 3, every later report (such as each tab refresh)
     * posts showSwitch again, which does nothing unless index is 1 or 2.
     */
    private val loadedSections = mutableSetOf<Api>()

    private lateinit var taskAdapter: _BaseRecyclerAdapter<IntegralTaskEntity.Item>

    private lateinit var goodsAdapter: _BaseRecyclerAdapter<IntegralGoodsListEntity.Item>

    /**
     * Bounds of the selected range tab. Both are null for the "全部" tab, and both are sent as query
     * parameters on each goods refresh.
     */
    var integralRangeStart: String? = null

    var integralRangeEnd: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_integral_mall)
        // A null intent or a missing extra gives 0, which showSwitch ignores.
        this.index = intent?.getIntExtra("extra_index", 0) ?: 0
        initView()
        // initView must run first, because the loader callbacks use taskAdapter and goodsAdapter,
        // which are lateinit.
        initRequest()
    }

    private fun initRequest() {

        ruleData = LoadData(Api.IntegralRule, this)
        ruleData._setOnLoadingListener(object : SimpleRequestListener<IntegralRuleEntity>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<IntegralRuleEntity>
            ) {
                // A null totalLimit, or null data, hides the page-level limit hint. Otherwise the
                // text depends on dateType.
                if (result.data?.totalLimit == null) {
                    findViewById<TextView>(R.id.tv_hint).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tv_hint).visibility = View.VISIBLE
                    // Both times are reformatted from "yyyy-MM-dd HH:mm:ss" to "yyyy.MM", and null
                    // times are passed as empty strings. The hint names one month when both fall
                    // in the same month, and a month range otherwise.
                    if (result.data.dateType == "2") {
                        // 周期性限制
                        val start = _Dates.formatDateToDate(result.data.startTime ?: "","yyyy-MM-dd HH:mm:ss", "yyyy.MM")
                        val end = _Dates.formatDateToDate(result.data.endTime ?: "","yyyy-MM-dd HH:mm:ss", "yyyy.MM")
                        if (start == end) {
                            findViewById<TextView>(R.id.tv_hint).text = "同一手机号，${start}可兑换${result.data.totalLimit}次"
                        } else {
                            findViewById<TextView>(R.id.tv_hint).text = "同一手机号，${start}-$end" + "可兑换${result.data.totalLimit}次"
                        }
                    } else {
                        findViewById<TextView>(R.id.tv_hint).text = "同一手机号，每月可兑换${result.data.totalLimit}次"
                    }
                }
            }
        })
        ruleData._refreshData()

        // This loader is not refreshed in initRequest. onResume refreshes it, and that also covers
        // the first time the screen is shown.
        integralData = LoadData(Api.IntegralValue, this)
        integralData._setOnLoadingListener(object : SimpleRequestListener<IntegralValueEntity>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<IntegralValueEntity>
            ) {
                result.data?.let {
                    findViewById<TTFTextView>(R.id.tv_integral).text = it.userScore
                    // A value that does not parse as a number counts as 0. For example, "12.5"
                    // shows the expiry line, while "0" or "" hides it.
                    if ((it.monthExpireScore.toDoubleOrNull() ?: 0.0) > 0.0) {
                        findViewById<TextView>(R.id.tv_month).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_month).text = it.monthExpireScore + "积分将于本月失效"
                    } else {
                        findViewById<TextView>(R.id.tv_month).visibility = View.GONE
                    }
                }
            }
        })


        /**
         * 获取商品列表
         */
        loadData = LoadData(Api.IntegralGoodsList, this)
        loadData._setOnLoadingListener(object: SimpleProgressRequestListener<IntegralGoodsListEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<IntegralGoodsListEntity>) {
                // A refresh replaces the whole list and jumps back to the top. Once the tab and
                // task sections have also loaded, showSwitch runs, which depends on their
                // visibility having been set by their own loaders.
                if (request.isRefresh) {
                    // Only a refresh reports the goods section. Appending later pages never counts
                    // toward the three-section total.
                    onSectionLoaded(Api.IntegralGoodsList)
                    goodsAdapter._setItemToUpdate(result.data?.listData)
                    findViewById<_RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                } else {
                    // A later page is appended below the existing items without changing the
                    // scroll position.
                    goodsAdapter._addItemToUpdate(result.data?.listData)
                }
            }
        })

        labelData = LoadData(Api.IntegralLabel, this)
        labelData._setOnLoadingListener(object : SimpleRequestListener<IntegralLabelEntity>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<IntegralLabelEntity>
            ) {
                // With no label data, the tabs are hidden and v_space takes their place. The
                // section is still reported after this branch.
                if (result.data.listData.isNullOrEmpty()) {
                    findViewById<TabLayout>(R.id.tabLayout).visibility = View.GONE
                    findViewById<View>(R.id.v_space).visibility = View.VISIBLE
                } else {
                    // The titles are "全部" followed by one title per range of the first label
                    // entry. For example, ranges (–,100), (100,500) and (500,–) give 全部, 小于100积分,
                    // 100-500积分 and 大于500积分. The first range's title uses only its end value.
                    val titles = mutableListOf<String>()
                    titles.add("全部")
                    result.data.listData?.firstOrNull()?.rangeList?.forEachIndexed { index, item ->
                        when (index) {
                            0 -> titles.add("小于${item.integralRangeEnd}积分")
                            else -> if (item.integralRangeEnd == null) {
                                titles.add("大于${item.integralRangeStart}积分")
                            } else {
                                titles.add("${item.integralRangeStart}-${item.integralRangeEnd}积分")
                            }
                        }
                    }
                    findViewById<TabLayout>(R.id.tabLayout).visibility = View.VISIBLE
                    findViewById<View>(R.id.v_space).visibility = View.GONE
                    findViewById<TabLayout>(R.id.tabLayout).setupWithRecyclerViewForScroll(titles) {
                        if (it == 0) {
                            integralRangeStart = null
                            integralRangeEnd = null
                        } else {
                            // Tab position 0 is "全部", so tab it maps to rangeList[it - 1]. For
                            // example, tab 2 reads rangeList[1]. If that item is null, the
                            // previous bounds stay in place.
                            val item = result.data.listData?.firstOrNull()?.rangeList?.get(it - 1)
                            item?.let { its ->
                                integralRangeStart = its.integralRangeStart
                                integralRangeEnd = its.integralRangeEnd
                            }
                        }
                        findViewById<TabLayout>(R.id.tabLayout).scrollToPosition(it)
                        // This is a refresh, so __onComplete replaces the whole goods list and
                        // reports the goods section again.
                        loadData._refreshData("integralRangeStart" to integralRangeStart,"integralRangeEnd" to integralRangeEnd)
                    }
                }
                onSectionLoaded(Api.IntegralLabel)
            }

            // A failed label request still counts as loaded, so the three-section count can still
            // complete.
            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<IntegralLabelEntity>?, isAPIError: Boolean, message: String) {
                onSectionLoaded(Api.IntegralLabel)
            }
        })


        /*
         * 获取任务列表
         */
        taskData = LoadData(Api.IntegralTask, this)
        taskData._setOnLoadingListener(object : LoadingHelper<IntegralTaskEntity>(findViewById<LinearLayout>(R.id.layout_context), taskData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<IntegralTaskEntity>) {
                // layout_task is hidden only for an empty list. A null listData takes the other
                // branch and is handed to the adapter.
                if (result.data.listData?.isEmpty() == true) {
                    findViewById<LinearLayout>(R.id.layout_task).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.layout_task).visibility = View.VISIBLE
                    taskAdapter._setItemToUpdate(result.data.listData)
                }
                onSectionLoaded(Api.IntegralTask)
            }
        })
        // The three section requests start together. Their completion order does not matter
        // because onSectionLoaded only counts them. The task list is requested with status "1".
        loadData._refreshData()
        labelData._refreshData()
        taskData._refreshData("status" to "1")
    }


    private fun initView() {
        _Activitys.setStatusBarTextColorWhite(this)
        findViewById<LinearLayout>(R.id.layout_info).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_rule).setOnClickListener(this)
        // Records whether layout_tab currently has its white rounded background. The background is
        // changed only when this state flips, not on every offset callback.
        var isShowWhiteBg = false
        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                val absNum = abs(verticalOffset)
                // There are three zones. Below targetHeight the background fades in. From there up
                // to layout_top's height the background is opaque and the tab row is transparent.
                // Beyond that the tab row turns white. When targetHeight is 0, this branch is
                // always taken, so the division below never runs.
                if (absNum >= targetHeight) {
                    if (findViewById<FrameLayout>(R.id.layout_bg).alpha != 1f) {
                        // 底色变白色
                        findViewById<FrameLayout>(R.id.layout_bg).alpha = 1f
                    }
                    if (absNum < findViewById<LinearLayout>(R.id.layout_top).height) {
                        if (isShowWhiteBg) {
                            isShowWhiteBg = false
                            // 隐藏背景
                            findViewById<LinearLayout>(R.id.layout_tab).setBackgroundColor(Color.TRANSPARENT)
                        }
                    } else {
                        if (!isShowWhiteBg) {
                            isShowWhiteBg = true
                            // 显示背景
                            findViewById<LinearLayout>(R.id.layout_tab).setBackgroundResource(R.drawable.round_top_white_16_bg)
                        }
                    }
                } else {
                    // 渐变
                    val alpha = absNum * 1.0f / targetHeight
                    // The alpha is the offset divided by targetHeight. For example, with
                    // targetHeight at 90 px, an offset of -45 gives 0.5.
                    findViewById<FrameLayout>(R.id.layout_bg).alpha = alpha
                    if (isShowWhiteBg) {
                        isShowWhiteBg = false
                        // 隐藏背景
                        findViewById<LinearLayout>(R.id.layout_tab).setBackgroundColor(Color.TRANSPARENT)
                    }
                }
            })

        taskAdapter = object : _BaseRecyclerAdapter<IntegralTaskEntity.Item>(R.layout.item_list_integral_task) {
            override fun bindViewHolder(
                holder: _ViewHolder,
                position: Int,
                s: IntegralTaskEntity.Item
            ) {
                // The image loads through refererUrl, and the gray colour resource is shown while
                // loading, on error and for a null jobIcon.
                holder.getView<ImageView>(R.id.iv_image).let {
                    Glide.with(it)
                        .load(s.jobIcon?.refererUrl())
                        .error(R.color.bg_gray)
                        .placeholder(R.color.bg_gray)
                        .fallback(R.color.bg_gray)
                        .into(it)
                }
                holder.getView<TextView>(R.id.tv_title).text = s.jobMainTitle
                holder.getView<TextView>(R.id.tv_desc).text = s.jobDeputyTitle
                // Re-enabled on every bind, because holders are recycled.
                holder.getView<TextView>(R.id.tv_confirm).isEnabled = true

                // Tapping the hint area shows the task's two titles in an alert dialog.
                holder.getView<View>(R.id.layout_hint).setOnClickListener {
                    DialogUtils.showAlertDialog(
                        this@IntegralMallActivity,
                        s.jobMainTitle,
                        s.jobDeputyTitle
                    )
                }
                holder.getView<TextView>(R.id.tv_confirm).setOnClickListener {
                    // 按任务类型跳转
                    when (s.jobType) {
                        "1" -> {
                            startActivity<MainActivity>("extra_index" to 1)
                        }
                        "2" -> {
                            startActivity<MainActivity>("extra_index" to 1)
                        }
                        "3" -> {
                            startActivity<ScanOutboundActivity>()
                        }
                        "4" -> {
                            startActivity<LevelInfoActivity>()
                        }
                        "5" -> {
                            startActivity<MainActivity>("extra_index" to 1)
                        }
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerViewTask).adapter = taskAdapter

        goodsAdapter = object : _BaseRecyclerAdapter<IntegralGoodsListEntity.Item>(R.layout.item_grid_integral_goods) {
            override fun bindViewHolder(
                holder: _ViewHolder,
                position: Int,
                s: IntegralGoodsListEntity.Item
            ) {
                holder.getView<ImageView>(R.id.iv_image).let {
                    Glide.with(it)
                        .load(s.coverImageUrl?.split(",")?.firstOrNull()?.refererUrl())
                        .apply(RequestOptions.bitmapTransform(RoundedTopCorners(10.dp())))
                        .into(it)
                }
                holder.getView<TextView>(R.id.tv_name).text = s.goodsName
                holder.getView<TextView>(R.id.tv_integral).text = s.exchangeScore
                // An inventoryNumber that does not parse counts as 0. For example, "12" shows no
                // remaining text, "3" shows 剩余3份, and "0" shows 剩余0份 plus the 已兑完 label.
                val reminNumber = s.inventoryNumber.toIntOrNull() ?: 0
                if (reminNumber > 10) {
                    holder.getView<TextView>(R.id.tv_remain).text = ""
                } else {
                    holder.getView<TextView>(R.id.tv_remain).text = "剩余${s.inventoryNumber}份"
                }
                // Both branches set tv_empty's visibility and all three text colours, so a
                // recycled holder never keeps the previous item's sold-out styling.
                if (reminNumber == 0) {
                    holder.getView<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_empty).text = "已兑完"
                    // 已兑完置灰
                    holder.getView<TextView>(R.id.tv_name).setTextColor(resources.getColor(R.color.font_gray))
                    holder.getView<TextView>(R.id.tv_integral).setTextColor(resources.getColor(R.color.font_gray))
                    holder.getView<TextView>(R.id.tv_unit).setTextColor(resources.getColor(R.color.font_gray))
                } else {
                    holder.getView<TextView>(R.id.tv_empty).visibility = View.GONE
                    holder.getView<TextView>(R.id.tv_name).setTextColor(resources.getColor(R.color.font_default))
                    holder.getView<TextView>(R.id.tv_integral).setTextColor(resources.getColor(R.color.font_themeBlack))
                    holder.getView<TextView>(R.id.tv_unit).setTextColor(resources.getColor(R.color.font_themeBlack))
                }
                holder.rootView.setOnClickListener {
                    startActivity<IntegralExchangeActivity>("EXTRA-ID" to s.id)
                }


                // The per-item limit hint follows the same rules as the page-level hint, without
                // the phone-number prefix.
                if (s.totalLimit == null) {
                    holder.getView<TextView>(R.id.tv_hint).visibility =
                        View.GONE
                } else {
                    holder.getView<TextView>(R.id.tv_hint).visibility =
                        View.VISIBLE
                    if (s.dateType == "2") {
                        val start = _Dates.formatDateToDate(s.startTime ?: "","yyyy-MM-dd HH:mm:ss", "yyyy.MM")
                        val end = _Dates.formatDateToDate(s.endTime ?: "","yyyy-MM-dd HH:mm:ss", "yyyy.MM")
                        if (start == end) {
                            holder.getView<TextView>(R.id.tv_hint).text =
                                "${start}可兑换${s.totalLimit}次"
                        } else {
                            holder.getView<TextView>(R.id.tv_hint).text =
                                "$start-$end" + "可兑换${s.totalLimit}次"
                        }
                    } else {
                        holder.getView<TextView>(R.id.tv_hint).text =
                            "每月可兑换${s.totalLimit}次"
                    }
                    // 限购次数为空 或 剩余为0 无法兑换
                    val residueLimit = s.residueLimit?.toIntOrNull() ?: 0
                    // An absent or unparseable residueLimit counts as 0. When the item is also
                    // sold out, this replaces the 已兑完 text with 无兑换次数.
                    if (residueLimit <= 0) {
                        holder.getView<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_empty).text = "无兑换次数"
                    }
                }
                // Paging is driven by binding: when the last cell binds and the loader reports
                // more data, the next page is requested.
                if (position == itemCount - 1) {
                    if (loadData.hasMoreData()) {
                        loadData._reLoadData(false)
                    }
                }
            }

            // Layout shown by the adapter when the goods list is empty.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_80
            }
        }
        findViewById<_RecyclerView>(R.id.recyclerView).adapter = goodsAdapter
    }

    /**
     * layout_info and tv_rule are the only views registered with this listener, in initView.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.layout_info -> {
                // 积分
                startActivity<IntegralInfoActivity>()
            }
            R.id.tv_rule -> {
                // 规则
                startActivity<WebActivity>(
                    "extra_mode" to "article",
                    Intent.EXTRA_TITLE to "积分规则",
                    "EXTRA-ID" to "23"
                )
            }
        }
    }


    /**
     * Called by the goods, label and task loaders. The header is adjusted only after all three
     * have reported, because showSwitch reads the visibility each of them sets.
     */
    private fun onSectionLoaded(api: Api) {
        loadedSections.add(api)
        // Posted, so the task section last shown has been laid out and its height is known.
        if (loadedSections.size == 3) findViewById<View>(R.id.appBarLayout).post { showSwitch() }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The activity already exists at this point, so showSwitch runs at once instead of waiting
        // for the section count.
        this.index = intent?.getIntExtra("extra_index", 0) ?: 0
        showSwitch()
    }

    /**
     * For index 2 with tabs visible, the app bar is collapsed with animation. Without tabs, the
     * app bar behaviour is offset by layout_task's height instead. targetHeight is set first so
     * the offset listener works against the right threshold.
     */
    fun showSwitch() {
        when(index) {
            1 -> {
                index = 0
            }
            2 -> {
                // 定位到商品列表
                if (findViewById<TabLayout>(R.id.tabLayout).isVisible) {
                    this@IntegralMallActivity.targetHeight = 30.dp()
                    findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false, true)
                } else {
                    if (findViewById<LinearLayout>(R.id.layout_task).isVisible) {
                        this@IntegralMallActivity.targetHeight = 30.dp()
                    } else {
                        // With neither tabs nor tasks, the header is forced into its fully
                        // scrolled look here: opaque background and white tab row.
                        this@IntegralMallActivity.targetHeight = 0
                        findViewById<FrameLayout>(R.id.layout_bg).alpha = 1.0f
                        findViewById<LinearLayout>(R.id.layout_tab).setBackgroundResource(R.drawable.round_top_white_16_bg)
                    }
                    (findViewById<AppBarLayout>(R.id.appBarLayout).layoutParams as CoordinatorLayout.LayoutParams).let {
                        val behavior = it.behavior
                        if (behavior is AppBarLayout.Behavior) {
                            // A negative offset moves the header up by the task section's height,
                            // which leaves the goods list at the top.
                            behavior.setTopAndBottomOffset(-findViewById<LinearLayout>(R.id.layout_task).height)
                        }
                    }
                }
                index = 0
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Because this runs on the first resume too, it is the only request made for the points
        // balance and the monthly expiry line.
        integralData._refreshData()
    }
}
