/*
 * Shows one redeemable goods item, loaded by the id passed under "EXTRA-ID", and lets the user
 * start an exchange for it. onCreate wires the views, and initRequest fetches Api.IntegralGoods.
 * initData then fills the image pager, score, stock, name and HTML description, and keeps the
 * entity in data. The confirm button opens IntegralConfirmActivity with that entity under request
 * code 44. An OK result triggers loadData again, so stock and button state are refreshed, and
 * scrolling fades in the title bar.
 */
package com.syrazo.nestle.ui.integral

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.IntegralGoodsInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.tools.refererUrl
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.Intents
import kotlinx.android.synthetic.main.activity_integral_exchange.*

class IntegralExchangeActivity : BaseActivity() {

    private lateinit var id: String

    // Null until the first load completes; this is the entity the confirm button passes on.
    private var data: IntegralGoodsInfoEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_integral_exchange)
        // The goods id is required; a missing "EXTRA-ID" extra throws here and the screen never
        // opens.
        id = intent?.getStringExtra("EXTRA-ID")!!
        initView()
        initRequest()
    }

    private lateinit var loadData: LoadData<IntegralGoodsInfoEntity>

    private fun initRequest() {
        loadData = LoadData(Api.IntegralGoods, this)
        loadData._setOnLoadingListener(object : LoadingHelper<IntegralGoodsInfoEntity>(layout_context, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<IntegralGoodsInfoEntity>) {
                initData(result.data)
            }
        })
        loadData._refreshData("id" to id)
    }

    private fun initData(data: IntegralGoodsInfoEntity) {
        this.data = data
        // mainImageUrl holds comma-separated image addresses, one pager page each; for example,
        // "a.jpg,b.jpg" gives two pages.
        val list = data.mainImageUrl?.split(",")
        viewPager.adapter = object : _BasePagerAdapter<String>(R.layout.item_page_image, list) {
            override fun bindViewHolder(holder: _BasePagerAdapter._ViewsHolder, postion: Int, s: String?) {
                val image = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(image).load(s?.refererUrl()).into(image)
            }
        }
        // The page counter appears only with more than one image, starting at "1/n";
        // onPageSelected keeps it current afterwards.
        if (viewPager.adapter!!.count > 1) {
            tv_page.visibility = View.VISIBLE
            tv_page.text = "1/${viewPager.adapter!!.count}"
        } else {
            tv_page.visibility = View.GONE
        }

        tv_integral.text = data.exchangeScore
        tv_remain.text = "剩余${data.inventoryNumber}"

        // A missing or non-integer stock counts as 0, which disables the button as sold out. Only
        // when stock is nonzero is the remaining limit checked, where a missing or non-integer
        // value counts as -1 and leaves the button enabled. For example, stock "5" with limit "0"
        // disables it, while stock "5" with limit null enables it.
        if ((data.inventoryNumber?.toIntOrNull() ?: 0) == 0) {
            tv_confirm.text = "已兑完"
            tv_confirm.isEnabled = false
        } else {
            if ((data.residueLimit?.toIntOrNull() ?: -1) == 0) {
                tv_confirm.text = "无兑换次数"
                tv_confirm.isEnabled = false
            } else {
                tv_confirm.text = "立即兑换"
                tv_confirm.isEnabled = true
            }
        }
        tv_name.text = data.goodsName

        // Tags are stripped only to test for visible text; a blank description hides its section,
        // yet the raw HTML is still loaded below.
        if (Html.fromHtml(data.detailDescr ?: "").toString().isBlank()) {
            layout_info.visibility = View.GONE
        }
        // The description is wrapped in a page with a device-width, non-zoomable viewport and
        // images capped at the view's width, so wide images shrink instead of overflowing.
        webView.loadDataWithBaseURL(null, "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/><style>img { height: auto; width: auto; max-width:100%;}</style></head><body  style=\"margin:0;padding:0\">" +
                "${data.detailDescr}" +
                "</body></html>", "text/html", "UTF-8", null)

    }

    private fun initView() {
        tv_confirm.setOnClickListener(this)

        // Title opacity follows the scroll offset over the first 800 pixels: scrollY 200 gives
        // alpha 0.25, 400 gives 0.5, and 800 or more keeps it fully opaque.
        scrollView.setOnScrollChangeListener { _: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            if (scrollY >= 800) {
                if (layout_title.alpha != 1f) {
                    layout_title.alpha = 1f
                }
            } else {
                layout_title.alpha = scrollY.toFloat() * 1.0f / 800.toFloat()
            }
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                tv_page.text = "${position + 1}/${viewPager.adapter!!.count}"
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                // Request code 44 is the one onActivityResult checks before triggering a reload.
                Intents.internalStartActivityForResult(this, IntegralConfirmActivity::class.java,
                        44, "extra_data" to data)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                44 -> {
                    // Runs the goods request again after the confirm screen reports success, so
                    // initData can update stock, limit and button state.
                    loadData._reLoadData(true)
                }
            }
        }
    }

}
