/*
 * Shows the detail screen for one order. The order code comes from the intent, a LoadData request
 * against Api.OrderInfo fetches an OrderInfoEntity, and initData fills the receiver, amount,
 * goods, discount and info sections from it. Receiver name, phone and address start out masked;
 * the iv_toggle click switches between full and masked text using the stored data field. The
 * status code picks the status text, icon, payment rows and whether the logistics bar is shown.
 * Other clicks open the logistics screen, copy the order number or open customer service.
 */
package com.syrazo.nestle.ui.order

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.OrderInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.tools.QiYu
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.refererUrl
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.entity.IdName
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Activitys
import com.selsaza.core.utils._Span
import com.selsaza.core.utils._Strings
import com.selsaza.core.utils._Systems
import com.selsaza.core.widget.view._ImageView
import com.selsaza.core.widget.view._LinearLayout
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp

class OrderDetailActivity: BaseActivity() {
    /**
     * Read from the "extra_code" extra in onCreate. It is sent as the "orderCode" request
     * parameter and forwarded to OrderLogisticsActivity.
     */
    private lateinit var orderCode: String
    private lateinit var loadData: LoadData<OrderInfoEntity>
    /**
     * Assigned only in initData. The toggle and logistics branches of onClick read it, so they
     * rely on the response having arrived first.
     */
    private lateinit var data: OrderInfoEntity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_order_detail)
        // The !! throws NullPointerException when the extra is missing, so every caller must pass
        // "extra_code".
        orderCode = intent?.getStringExtra("extra_code")!!  //订单CODE
        // Listeners are registered before the request starts; none of them needs data to be set
        // up.
        initView()
        initRequest()
    }
    private fun initRequest() {
        loadData = LoadData(Api.OrderInfo, this)
        // The helper is given the scroll view and loadData, and its completion callback hands
        // result.data to initData.
        loadData._setOnLoadingListener(object : LoadingHelper<OrderInfoEntity>(findViewById<NestedScrollView>(R.id.scrollView), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OrderInfoEntity>) {
                initData(result.data)
            }
        })
        // Starts the request with the order code as its only parameter.
        loadData._refreshData("orderCode" to orderCode)
    }
    /**
     * Fills every section from one response and keeps it in data so onClick can re-render the
     * receiver block later.
     */
    fun initData(data: OrderInfoEntity) {
        this.data = data
        //收货人姓名打码
        findViewById<TextView>(R.id.tv_name).setText(StringBuilder().append(data.receiver.orEmpty().let {
            val length = it.length
            if (length > 1) {
                if (length == 2) it[0].toString() + "*"
                else {
                    val firstIsHz = it.take(1).toCharArray().first() > '\uc350'
                    val start = if (firstIsHz) it.take(2) else it.take(1)

                    val lastIsHz = it.takeLast(1).toCharArray().first() > '\uc350'
                    val end = if (lastIsHz) it.takeLast(2) else it.takeLast(1)
                    start + "*" + end
                }
            } else it
        }).append(" ").append(data.phone?.let { _Strings.hideMiddleText(it, 3, "****", 4) } ?: "").toString())
        // An address of six characters or fewer becomes "*****". A longer one drops its last six
        // characters and appends "******", so "12 Main Street" (14 chars) becomes "12 Main
        // ******". A null address leaves only areaNames and a space.
        findViewById<TextView>(R.id.tv_address).setText(StringBuilder().append(data.areaNames).append(" ").append(data.address?.let {
            if (it.length <= 6) "*****" else it.subSequence(0, it.length - 6).toString() + "******"
        } ?: "").toString())
        // These totals are printed as raw values behind a ¥ sign, while the item price below goes
        // through formatRMB.
        findViewById<TextView>(R.id.tv_goodsTotal).setText("¥${data.goodsTotal}")
        findViewById<TextView>(R.id.tv_freight).setText("¥${data.transFee}")
        findViewById<TextView>(R.id.tv_tax).setText("¥${data.taxes}")
        findViewById<TextView>(R.id.tv_orderAmount).setText("¥${data.finalTotal}")
        findViewById<TextView>(R.id.tv_orderSn).setText(data.orderCode)
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(object : _BaseRecyclerAdapter<OrderInfoEntity.Goods>(
            R.layout.item_list_order_goods2, data.goodsList) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OrderInfoEntity.Goods) {
                Glide.with(holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_image))
                    .load(s.goodsImages?.split(",")?.firstOrNull()?.refererUrl())
                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp))).also {
                        it.error(R.color.bg_gray)
                        it.placeholder(R.color.bg_gray)
                        it.fallback(R.color.bg_gray)
                    }).into(holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_image))

                // tradeType "1" shows the plain name. Any other value puts the ic_order_tag image
                // in front of the name, in place of the span's text "图标".
                if(data.tradeType=="1"){
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).setText(s.goodsName)
                }else{
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).setText(_Span.newSpan("图标").setImage(R.drawable.ic_order_tag).append(" " + s.goodsName).build())
                }
                holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_market).setText(s.priceOriginal.formatRMB(12))
                holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_count).setText("x${s.buyCount}")
                // The empty text is set on purpose: recycled holders would otherwise keep the
                // previous row's attributes. Other goods join attrNames, quantity plus unit and
                // validity with full-width semicolons.
                if(s.goodsType == "2"){
                    holder.getView<TextView>(R.id.tv_attr).setText("")
                }else{
                    holder.getView<TextView>(R.id.tv_attr).setText(s.attrNames + "；" + s.quantity + s.unit + "；效期 " + s.termOfValidity)
                }
            }
        })

        findViewById<RecyclerView>(R.id.recyclerViewTag).setAdapter(object :_BaseRecyclerAdapter<OrderInfoEntity.Discount>(R.layout.item_list_order_info_discount,  data.discountList) {
            override fun bindViewHolder(holder: _ViewHolder, p1: Int, s: OrderInfoEntity.Discount) {
                // A null type is treated as an empty string, so it falls through to actName, as
                // any code other than 1 to 3 does.
                when (s.type.orEmpty()) {
                    "1" -> holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).setText("优惠券抵扣")
                    "2" -> holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).setText("特价优惠")
                    "3" -> holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).setText("组合优惠")
                    else -> holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).setText(s.actName)
                }
                // Each discount is shown as a negative amount.
                holder.getView<TextView>(R.id.tv_value).setText("-¥${s.discountMoney}")
            }
        })

        // Rows for the info list: id holds the label and name holds the value, matching the
        // binding at the end of initData.
        val list = ArrayList<IdName>()
        list.add(IdName("下单时间", data.createTime))
        list.add(IdName("销售门店", data.shopNickname))
        // The clerk and guide rows are added only when their values are non-empty, so the row
        // count varies.
        if(!data.employeeNickname.isNullOrEmpty()) list.add(IdName("销售店员", data.employeeNickname))
        if(!data.guideName.isNullOrEmpty()) list.add(IdName("导购姓名", data.guideName))

        // Any other status code leaves the status views and the logistics bar as the layout
        // defines them. The info list then keeps only the base rows.
        when(data.status) {
            "10" -> {
                findViewById<TextView>(R.id.tv_status).setText("已关闭")
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_5)
                // A paid closed order hides the description line; an unpaid one shows the
                // cancellation text.
                if(data.isPayed){
                    findViewById<TextView>(R.id.tv_statusDesc).setText("")
                    findViewById<TextView>(R.id.tv_statusDesc).setVisibility(View.GONE)
                }else{
                    findViewById<TextView>(R.id.tv_statusDesc).setText("订单未支付，您已主动取消～")
                }
                findViewById<_LinearLayout>(R.id.layout_logistics).setVisibility(View.GONE)
            }
            "20" -> {
                findViewById<TextView>(R.id.tv_status).setText("待支付")
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_1)
                findViewById<TextView>(R.id.tv_statusDesc).setText("订单已生成")
                findViewById<_LinearLayout>(R.id.layout_logistics).setVisibility(View.GONE)
            }
            "30" -> {
                findViewById<TextView>(R.id.tv_status).setText("待发货")
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_2)
                findViewById<TextView>(R.id.tv_statusDesc).setText("订单已支付，请耐心等待仓库发货~")
                // Only statuses 30, 40 and 100 add the three payment rows. They always follow the
                // base rows.
                list.add(IdName("支付方式", data.paymentTypeName))
                list.add(IdName("支付时间", data.paymentTime))
                list.add(IdName("支付单号", data.paymentNumber))
                findViewById<_LinearLayout>(R.id.layout_logistics).setVisibility(View.GONE)
            }
            "40" -> {
                findViewById<TextView>(R.id.tv_status).setText("待收货")
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_3)
                findViewById<TextView>(R.id.tv_statusDesc).setText("订单已发货，详情咨询客服～")
                list.add(IdName("支付方式", data.paymentTypeName))
                list.add(IdName("支付时间", data.paymentTime))
                list.add(IdName("支付单号", data.paymentNumber))
                // The bar appears only when there is at least one logistics entry. Two or more
                // show a count message, and exactly one shows its company name and tracking
                // number.
                if(!data.logisticsList.isNullOrEmpty()){
                    findViewById<_LinearLayout>(R.id.layout_logistics).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.tv_logisticsStatus).setText("运输中")
                    findViewById<TextView>(R.id.tv_logisticsName).setText(if(data.logisticsList?.size ?: 0 > 1) "您有${data.logisticsList.size}条快递信息，请注意查看" else
                        data.logisticsList.firstOrNull()?.let { "${it.logisticsCompanyName} ${it.trackingSn}" })
                }else{
                    findViewById<_LinearLayout>(R.id.layout_logistics).setVisibility(View.GONE)
                }
            }
            "100" -> {
                findViewById<TextView>(R.id.tv_status).setText("已完成")
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_4)
                findViewById<TextView>(R.id.tv_statusDesc).setText("订单已完成，您已自动确认收货～")
                list.add(IdName("支付方式", data.paymentTypeName))
                list.add(IdName("支付时间", data.paymentTime))
                list.add(IdName("支付单号", data.paymentNumber))
                if(!data.logisticsList.isNullOrEmpty()){
                    findViewById<_LinearLayout>(R.id.layout_logistics).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.tv_logisticsStatus).setText("已完成")
                    findViewById<TextView>(R.id.tv_logisticsName).setText(if(data.logisticsList?.size ?: 0 > 1) "您有${data.logisticsList.size}条快递信息，请注意查看" else
                        data.logisticsList.firstOrNull()?.let { "${it.logisticsCompanyName} ${it.trackingSn}" })
                }else{
                    findViewById<_LinearLayout>(R.id.layout_logistics).setVisibility(View.GONE)
                }
            }
        }
        // This must run after the when: it copies whatever text and drawable the chosen branch set
        // onto the second status views.
        findViewById<TextView>(R.id.tv_status2).setText(findViewById<TextView>(R.id.tv_status).text)
        findViewById<ImageView>(R.id.iv_status2).setImageDrawable(findViewById<ImageView>(R.id.iv_status).drawable)

        // The adapter is built after the status switch so that any payment rows added there are
        // included.
        findViewById<RecyclerView>(R.id.recyclerViewInfo).setAdapter(object : _BaseRecyclerAdapter<IdName>(R.layout.item_list_order_info, list) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s : IdName) {
                holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).setText(s.id)
                holder.getView<TextView>(R.id.tv_value).setText(s.name)
            }
        })
    }
    private fun initView() {
        _Activitys.setStatusBarTextColor(this, false)
        // All four views route their clicks to onClick, with this activity as the listener.
        findViewById<LinearLayout>(R.id.tv_service).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_logistics).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_orderSn).setOnClickListener(this)
        findViewById<_ImageView>(R.id.iv_toggle).setOnClickListener(this)
        // The fade distance for the title bar: alpha is the scroll offset divided by 35dp. A
        // scroll of 17.5dp gives 0.5, and 35dp gives 1. From 100dp on, alpha is set to exactly 1,
        // and only when it differs.
        val y = 35.dp
        findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener{ v, x, y1, oldX, oldY ->
            if (y1 >= 100.dp) {
                findViewById<LinearLayout>(R.id.layout_title).let { if (it.alpha != 1f) it.alpha = 1f }
            } else findViewById<LinearLayout>(R.id.layout_title).alpha = y1.toFloat() / y
        })
    }

    /**
     * Dispatches by view id. The toggle and logistics branches read data.
     */
    override fun onClick(v: View) {
        when(v.id) {
            com.syrazo.wyeth.R.id.iv_toggle->{
                // Flipping isSelected stores the mode: selected shows the full receiver details,
                // unselected shows them masked again.
                findViewById<_ImageView>(R.id.iv_toggle).isSelected = !findViewById<_ImageView>(R.id.iv_toggle).isSelected
                if(findViewById<_ImageView>(R.id.iv_toggle).isSelected){
                    findViewById<TextView>(R.id.tv_name).setText(StringBuilder().append(data.receiver.orEmpty()).append(" ").append(data.phone.orEmpty()).toString())
                    findViewById<TextView>(R.id.tv_address).setText(StringBuilder().append(data.areaNames).append(" ").append(data.address.orEmpty()).toString())
                }else{
                    // Rebuilds the masked text with the same rules as initData, so both places
                    // must change together.
                    findViewById<TextView>(R.id.tv_name).setText(StringBuilder().append(data.receiver.orEmpty().let {
                        val length = it.length
                        if (length > 1) {
                            if (length == 2) it[0].toString() + "*"
                            else {
                                val firstIsHz = it.take(1).toCharArray().first() > '\uc350'
                                val start = if (firstIsHz) it.take(2) else it.take(1)

                                val lastIsHz = it.takeLast(1).toCharArray().first() > '\uc350'
                                val end = if (lastIsHz) it.takeLast(2) else it.takeLast(1)
                                start + "*" + end
                            }
                        } else it
                    }).append(" ").append(data.phone?.let { _Strings.hideMiddleText(it, 3, "****", 4) } ?: "").toString())
                    findViewById<TextView>(R.id.tv_address).setText(StringBuilder().append(data.areaNames).append(" ").append(data.address?.let {
                        if (it.length <= 6) "*****" else it.subSequence(0, it.length - 6).toString() + "******"
                    } ?: "").toString())
                }
            }
            // Passes the order code and the list of tracking numbers taken from logisticsList.
            com.syrazo.wyeth.R.id.tv_logistics -> Intents.internalStartActivity(this, OrderLogisticsActivity::class.java, arrayOf<Pair<String, Any?>>("extra_code" to orderCode, "extra_data" to data.logisticsList.map{ it.trackingSn }))
            com.syrazo.wyeth.R.id.tv_orderSn -> {
                // Copies the order number exactly as displayed, then confirms with a toast.
                _Systems.copy(this, findViewById<TextView>(R.id.tv_orderSn).text.toString())
                showToast("已复制到剪贴板")
            }
            // Opens customer service, labelled with the page name "订单详情".
            com.syrazo.wyeth.R.id.tv_service -> QiYu.openServiceActivityForPage(this, "订单详情")
        }
    }
}
