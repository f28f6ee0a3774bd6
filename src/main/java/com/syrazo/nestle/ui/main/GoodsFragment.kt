/*
 * Shows a goods catalogue screen with a banner carousel, a row of category tabs and a refreshable
 * goods list, each filled by its own LoadData request. initView builds the tab and goods adapters
 * first. initRequest then attaches listeners that push results into those adapters, and starts the
 * banner and goods-list loads. The tab adapter keeps the selected position and, on a click,
 * reloads the shared goods list with a sort or category parameter. Category tabs are fetched from
 * onResume whenever categoryData has no cache, and tapping a goods row or the search bar opens
 * another activity.
 */
package com.syrazo.nestle.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.GoodsCategoryEntity
import com.syrazo.nestle.entity.GoodsListEntity
import com.syrazo.nestle.entity.HomeEntity
import com.syrazo.nestle.entity.WxGoodsEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.formatRMBPrice
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.goods.GoodsDetailActivity
import com.syrazo.nestle.ui.goods.GoodsSearchActivity
import com.syrazo.nestle.widget.LinePageIndicator
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.entity.IdName
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Doubles
import com.selsaza.core.utils._Span
import com.selsaza.core.widget._LooperViewPager
import com.selsaza.core.widget.view._LinearLayout
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.setTextBold

class GoodsFragment : BaseFragment() {

    private lateinit var categoryData: LoadData<List<GoodsCategoryEntity>>
    private lateinit var advData: LoadData<List<HomeEntity.BannerAdvert>>
    private lateinit var qrcodeData: LoadData<WxGoodsEntity>
    private lateinit var tabAdapter: _BaseRecyclerAdapter<IdName>
    /**
     * Goods list adapter. It must be assigned before initRequest runs, because the goods-list
     * listener is constructed with it.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<GoodsListEntity.Item>

    /**
     * Goods list request shared by initRequest and the tab clicks. Each click passes at most one
     * parameter pair: none, sortType or categoryId1.
     */
    lateinit var loadData: LoadData<GoodsListEntity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_goods, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first. The goods-list listener in initRequest takes the lateinit
        // adapter as a constructor argument, so reversing these calls would throw
        // UninitializedPropertyAccessException.
        initView()
        initRequest()
    }

    private fun initRequest() {
        advData = LoadData(Api.GoodsAdv, this)
        advData._setOnLoadingListener(object : SimpleRequestListener<List<HomeEntity.BannerAdvert>>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<HomeEntity.BannerAdvert>>) {
                // Only a non-empty banner list changes anything. On null or empty data the app
                // bar's visibility is left as the layout sets it.
                if (!result.data.isNullOrEmpty()) {
                    requireView().findViewById<AppBarLayout>(R.id.appBarLayout).visibility = View.VISIBLE
                    requireView().findViewById<_LooperViewPager>(R.id.viewPager)
                        .setAdapter(object : _BasePagerAdapter<HomeEntity.BannerAdvert>(R.layout.item_page_image,
                            result.data) {
                            override fun bindViewHolder(holder: _ViewsHolder, position: Int, s: HomeEntity.BannerAdvert) {
                                (holder.getView(com.syrazo.wyeth.R.id.iv_image) as ImageView).run {
                                    Glide.with(this)
                                        .load(s.adFrontCoverImage?.refererUrl())
                                        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))))
                                        .into(this)
                                }
                                // Each page forwards its click, with the clicked view, to that
                                // advert's own clickAdvert.
                                holder.rootView.setOnClickListener { s.clickAdvert(it) }
                            }
                        })
                    // The indicator is set up only after the pager has its new adapter, and it is
                    // bound again on every non-empty banner result.
                    requireView().findViewById<LinePageIndicator>(R.id.indicatorView).setupWithViewPager(
                        requireView().findViewById(R.id.viewPager))
                }
            }
        })
        // Banners load right away. Categories are not requested here; their first request comes
        // from onResume.
        advData._refreshData()

        categoryData = LoadData(Api.GoodsCategory, this)
        categoryData._setOnLoadingListener(object : SimpleRequestListener<List<GoodsCategoryEntity>>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<GoodsCategoryEntity>>) {
                // Two fixed tabs come first, then one tab per returned category, so server
                // categories start at position 2. This matches the click branches, where positions
                // 0 and 1 are special and every later position sends its category id. If
                // result.data is null, the list still holds the two fixed tabs.
                ArrayList<IdName>().also { list ->
                    list.add(IdName("", "全部商品"))
                    list.add(IdName("5", "销量排行"))
                    result.data?.forEach {
                        list.add(IdName(it.categoryId, it.appletShowName))
                    }
                    tabAdapter._setItemToUpdate(list)
                }
            }
        })

        qrcodeData = LoadData(Api.WxGoodsQR, this)
        qrcodeData._setOnLoadingListener(object : SimpleProgressRequestListener<WxGoodsEntity>(this) {
            // On completion the returned data is passed straight to the share-goods dialog,
            // together with the hosting activity.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<WxGoodsEntity>) {
                DialogUtils.showShareGoods(requireActivity(), result.data)
            }
        })


        loadData = LoadData(Api.GoodsList, this)
        // The listener is built with the refresh layout, this same LoadData and the goods adapter,
        // which is why the adapter must already exist at this point.
        loadData._setOnLoadingListener(object : SimpleListRequestListener<GoodsListEntity>(
            requireView().findViewById(R.id.smartRefreshLayout),
            loadData, adapter) {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<GoodsListEntity>) {
                super.onLoadComplete(api, request, result)
                // After a refresh, e.g. one started by a tab click, the list scrolls back to the
                // first item, so a new tab's results start at the top.
                if (request.isRefresh) {
                    requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
                }
            }
        })
        // The first goods load carries no parameters, which matches the default tab index of 0.
        loadData._refreshData()
    }

    private fun initView() {
        requireView().findViewById<_LinearLayout>(R.id.layout_search).setOnClickListener(this)

        tabAdapter = object : _BaseRecyclerAdapter<IdName>(R.layout.item_list_category_tag) {

            // Selected tab position. It starts at 0, the first fixed tab, and is changed only by a
            // tab click.
            var index: Int = 0

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: IdName) {
                (holder.getView(com.syrazo.wyeth.R.id.tv_name) as TextView).text = s.name
                // The selected tab and its two neighbours each get their own background. Example
                // with index 2: position 1 gets ic_category_index_2, position 2 gets
                // corners_white_left_bg, position 3 gets ic_category_index_1, and every other
                // position is transparent.
                if (position - 1 == index) {
                    holder.getView<View>(R.id.layout_name).setBackgroundResource(R.drawable.ic_category_index_1)
                } else if (position == index) {
                    holder.getView<View>(R.id.layout_name).setBackgroundResource(R.drawable.corners_white_left_bg)
                } else if (position + 1 == index) {
                    holder.getView<View>(R.id.layout_name).setBackgroundResource(R.drawable.ic_category_index_2)
                } else {
                    holder.getView<View>(R.id.layout_name).setBackgroundResource(android.R.color.transparent)
                }
                // Only the selected position is marked selected and drawn with bold text; every
                // other row is explicitly reset, because holders are reused.
                if (position == index) {
                    holder.rootView.isSelected = true
                    (holder.getView(com.syrazo.wyeth.R.id.tv_name) as TextView).setTextBold(true)
                } else {
                    holder.rootView.isSelected = false
                    (holder.getView(com.syrazo.wyeth.R.id.tv_name) as TextView).setTextBold(false)
                }
                holder.rootView.setOnClickListener {
                    index = position
                    // The whole list is rebound rather than one item, because the old and new
                    // selection and both sets of neighbours change background.
                    notifyDataSetChanged()
                    // Example: position 0 reloads with no parameters, position 1 sends sortType
                    // "5", and position 4 sends categoryId1 set to that tab's id. Clicking the
                    // already selected tab reloads it again.
                    when (index) {
                        0 -> loadData._refreshData()
                        1 -> loadData._refreshData("sortType" to "5")
                        else -> loadData._refreshData("categoryId1" to s.id)
                    }
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewTab).adapter = tabAdapter

        adapter = object : _BaseRecyclerAdapter<GoodsListEntity.Item>(R.layout.item_list_goods) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsListEntity.Item) {
                (holder.getView(com.syrazo.wyeth.R.id.iv_image) as ImageView).run {
                    Glide.with(this)
                        .load(s.frontCoverImage?.refererUrl())
                        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp())))
                            .error(R.drawable.round_gray_8_bg)
                            .placeholder(R.drawable.round_gray_8_bg)
                            .fallback(R.drawable.round_gray_8_bg))
                        .into(this)
                }
                // tradeType "1" shows the plain name and a blank tax line. Any other value, null
                // included, prefixes the name with the order-tag image span and shows a tax line.
                // Blank or null taxes give the prefix and suffix with no number between them;
                // otherwise taxes is parsed as a double and formatted to 2 places.
                if (s.tradeType == "1") {
                    (holder.getView(com.syrazo.wyeth.R.id.tv_name) as TextView).text = s.goodsName
                    (holder.getView(com.syrazo.wyeth.R.id.tv_tax) as TextView).text = ""
                } else {
                    (holder.getView(com.syrazo.wyeth.R.id.tv_name) as TextView).text =
                        _Span.newSpan("图标")
                            .setImage(R.drawable.ic_order_tag)
                            .append(" " + s.goodsName)
                            .build()
                    (holder.getView(com.syrazo.wyeth.R.id.tv_tax) as TextView).text =
                        "税金:¥" + (if (s.taxes.isNullOrBlank()) "" else _Doubles.format(s.taxes!!.toDouble(), 2, true)) + "起"
                }
                (holder.getView(R.id.tv_attr) as TextView).text = "${s.attrNames}；${s.quantity}件装"
                // The price is masked only for tradeType "1" items when
                // isChildStoreNoBuyPermission() returns true. All other cases use formatRMBPrice
                // with sizes 12 and 18.
                if (s.tradeType == "1" && UserInfoManager.isChildStoreNoBuyPermission()) {
                    (holder.getView(com.syrazo.wyeth.R.id.tv_price) as TextView).text =
                        _Span.newSpan("¥***").setTextSize(12).build()
                } else {
                    (holder.getView(com.syrazo.wyeth.R.id.tv_price) as TextView).text = formatRMBPrice(s.priceRetail, 12, 18)
                }

                holder.rootView.setOnClickListener {
                    // Opens the detail screen with skuId, quantity and goodsId under three
                    // separate extra keys.
                    Intents.internalStartActivity(this@GoodsFragment, GoodsDetailActivity::class.java, arrayOf(
                        "EXTRA-ID" to s.skuId,
                        "extra_data" to s.quantity,
                        "extra_code" to s.goodsId))
                }
            }

            // The empty state reuses tv_name from layout_empty, showing the empty-goods icon above
            // the text.
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                (holder.getView(com.syrazo.wyeth.R.id.tv_name) as TextView).text = "暂无相关内容"
                (holder.getView(com.syrazo.wyeth.R.id.tv_name) as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty_goods, 0, 0)
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

    }


    override fun onResume() {
        super.onResume()
        // onResume runs after onViewCreated, so categoryData is initialized here. Categories are
        // requested on every resume until a cached result exists; after that, resumes skip the
        // request.
        if (!categoryData._hasCache()) {
            categoryData._refreshData()
        }
    }


    override fun onClick(v: View) {
        // Only the search bar is handled; initView registered this fragment as its click listener.
        when (v.id) {
            com.syrazo.wyeth.R.id.layout_search -> Intents.internalStartActivity(this, GoodsSearchActivity::class.java, emptyArray())
        }
    }


}
