/*
 * Shows a filterable feed of marketing materials, each with text, images, an optional linked
 * product, and download and share actions. onCreate builds the adapters first and then the
 * requests. The category request runs first. When it completes, it puts an "all" tab with a null
 * id in front and triggers the first material load. Tapping a tab reloads the feed with that
 * category id and moves the highlight. Download and share both report a count and copy the text.
 * When isShowQrCode is 1, they also fetch a material QR code before opening the result dialog.
 */
package com.syrazo.nestle.ui.goods

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.MaterialCategoryEntity
import com.syrazo.nestle.entity.MaterialListEntity
import com.syrazo.nestle.entity.MaterialQRCodeEntity
import com.syrazo.nestle.entity.WxGoodsEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.clipExpandToTextView
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.tools.requestFileReadWritePermission
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Systems
import com.selsaza.core.widget.view._RecyclerView
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.internalStartActivity

/**
 * Description: 物料页面
 */
class MaterialActivity : BaseActivity() {
    /**
     * Starts as null, which equals the id of the "全部" tab, so that tab is highlighted before any
     * tap.
     */
    private var categoryId: String? = null//分类id
    /**
     * Assigned in initView and read by initRequest at the material listener setup, so initView
     * must run first.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<MaterialListEntity.Item>
    lateinit var categoryAdapter: _BaseRecyclerAdapter<MaterialCategoryEntity>

    /**
     * Each LoadData is bound to one Api endpoint and this activity, and each is created in
     * initRequest. Touching one before onCreate reaches initRequest throws
     * UninitializedPropertyAccessException.
     */
    lateinit var shareCountData: LoadData<Void>//分享+1
    lateinit var downloadCountData: LoadData<Void>//下载+1
    lateinit var qrGoodsData: LoadData<WxGoodsEntity>//小程序商品码
    lateinit var qrMaterialData: LoadData<MaterialQRCodeEntity>//物料二维码
    lateinit var materialData: LoadData<MaterialListEntity>//物料列表
    private lateinit var categoryData: LoadData<MutableList<MaterialCategoryEntity>>//物料列表分类


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material)
        // This order is required: initRequest passes the lateinit adapter to the list listener,
        // which would throw if initView had not assigned it yet.
        initView()
        initRequest()
    }

    private fun initRequest() {
        shareCountData = LoadData(Api.AddShareCount, this@MaterialActivity)
        downloadCountData = LoadData(Api.AddDownloadCount, this@MaterialActivity)
        qrGoodsData = LoadData(Api.WxGoodsQR, this@MaterialActivity)
        // The goods QR request is only fired from the share icon of rows whose tradeType is not
        // "1". Its result goes straight into the share-goods dialog.
        qrGoodsData._setOnLoadingListener(object : SimpleProgressRequestListener<WxGoodsEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<WxGoodsEntity>) {
                DialogUtils.showShareGoods(this@MaterialActivity, result.data)
            }
        })

        qrMaterialData = LoadData(Api.WXMaterialQR, this@MaterialActivity)
        // This completion handler does nothing. Download and share use the result through the
        // lambda they pass to _refreshDataWithExtra.
        qrMaterialData._setOnLoadingListener(object : SimpleProgressRequestListener<MaterialQRCodeEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<MaterialQRCodeEntity>) {

            }
        })

        materialData = LoadData(Api.MaterialList, this@MaterialActivity)
        // The list listener gets the refresh layout, the request and the row adapter, so loaded
        // pages go into the adapter.
        materialData._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), materialData, adapter))

        categoryData = LoadData(Api.MaterialCategory, this@MaterialActivity)
        categoryData._setOnLoadingListener(object : LoadingHelper<MutableList<MaterialCategoryEntity>>(findViewById<LinearLayout>(R.id.layout_context), categoryData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<MutableList<MaterialCategoryEntity>>) {
                // Builds a fresh tab list with "全部" (null id) first. For example, a response of
                // [A, B] becomes [全部, A, B], and a null or empty response leaves only [全部].
                val list = mutableListOf<MaterialCategoryEntity>()
                list.add(MaterialCategoryEntity("全部", null))
                if (!result.data.isNullOrEmpty()) {
                    list.addAll(result.data as MutableList<MaterialCategoryEntity>)
                }
                categoryAdapter._setItemToUpdate(list)

                // The first feed load happens here, so the feed waits for the category response.
                materialData._refreshData()
            }
        })

        // Starts the chain: categories, then the feed.
        categoryData._refreshData()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<MaterialListEntity.Item>(R.layout.item_list_material) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, t: MaterialListEntity.Item) {
                // A blank keyword hides the tag. Otherwise ASCII commas are shown as full-width
                // commas, so "a,b" becomes "a，b".
                if (t.keyWord.isNullOrBlank()) {
                    holder.getView<TextView>(R.id.tv_tag).visibility = View.GONE
                } else {
                    holder.getView<TextView>(R.id.tv_tag).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_tag).text = t.keyWord.replace(",", "，")
                }

                val tvContent = holder.getView<TextView>(R.id.tv_message)
                val content = t.articleTitle
                val list = t.imageList

                // A new image adapter is built on every bind. The message TextView's isSelected
                // flag acts as its expanded state: when collapsed, at most three images are shown.
                val imageAdapter = object : _BaseRecyclerAdapter<String>(R.layout.item_grid_material_image, list) {
                    private var contentTv: TextView = tvContent
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, url: String?) {
                        val ivImage = (holder.getView<ImageView>(R.id.iv_image))
                        Glide.with(ivImage).load(url?.refererUrl())
                                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(4.dp))).also {
                                    it.error(R.drawable.round_gray_4_bg)
                                    it.placeholder(R.drawable.round_gray_4_bg)
                                    it.fallback(R.drawable.round_gray_4_bg)
                                })
                                .into(ivImage)
                        // super.getItemCount is the full image count, not the capped count from
                        // the override below.
                        val listSize = super.getItemCount()
                        // For example, 7 images while collapsed: getItemCount returns 3, and the
                        // third cell (position 2) shows an overlay reading "+4".
                        if (position == 2 && !contentTv.isSelected && listSize > 3) {
                            holder.getView<View>(R.id.layout_count).visibility = View.VISIBLE
                            holder.getView<TextView>(R.id.tv_count).text = "+${listSize - 3}"
                            // Tapping "+N" marks the text as selected and redraws the grid, so
                            // getItemCount returns the full count.
                            holder.getView<TextView>(R.id.tv_count)!!.setOnClickListener {
                                if (!contentTv.isSelected) {
                                    contentTv.isSelected = true
                                    notifyDataSetChanged()
                                }
                            }
                        } else {
                            // The else branch clears the overlay and its listener because view
                            // holders are recycled.
                            holder.getView<View?>(R.id.layout_count)!!.visibility = View.GONE
                            holder.getView<TextView>(R.id.tv_count)!!.setOnClickListener(null)
                        }

                        holder.getView<ImageView>(R.id.iv_image)!!.setOnClickListener {
                            // Opens the viewer with the whole image list, not only the visible
                            // ones, plus the tapped index.
                            internalStartActivity(PhotoViewActivity::class.java, "extra_data" to t.imageList, "extra_index" to position)
                        }
                    }

                    // When the text is not selected the grid is capped at three, and with fewer
                    // than three images all are shown. When selected, every image is shown.
                    override fun getItemCount(): Int {
                        return if (!contentTv.isSelected) {
                            minOf(3, super.getItemCount())
                        } else {
                            super.getItemCount()
                        }
                    }
                }
                // The image grid adapter is replaced on every bind, so its state does not carry
                // over between rows.
                holder.getView<RecyclerView>(R.id.recyclerView).adapter = imageAdapter

                //文本
                tvContent.clipExpandToTextView(imageAdapter, content, 4, " 全文", " 收起", t, Color.parseColor("#131313"))

                //商品
                if (t.skuId.isNullOrBlank() || t.skuId == "0") {
                    // A skuId that is blank or exactly "0" means there is no linked product, so
                    // the goods block is hidden.
                    holder.getView<View>(R.id.layout_goods).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.layout_goods).visibility = View.VISIBLE
                    holder.getView<View>(R.id.layout_goods).setOnClickListener {
                        // For tradeType "1", only a store main account can open the product
                        // details. For other accounts the tap does nothing.
                        if (t.tradeType == "1") {
                            if (UserInfoManager.isStoreMainAccount()) {
                                this@MaterialActivity.internalStartActivity(GoodsDetailActivity::class.java, "EXTRA-ID" to t.skuId, "extra_data" to t.quantity)
                            }
                        } else {
                            this@MaterialActivity.internalStartActivity(GoodsDetailActivity::class.java, "EXTRA-ID" to t.skuId, "extra_data" to t.quantity)
                        }
                    }
                    // This iv_image is the product cover in the row's goods block, separate from
                    // the grid cells bound above.
                    val image = holder.getView<ImageView>(R.id.iv_image)
                    Glide.with(image).load(t.goodsFrontCoverImage?.refererUrl())
                            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(4.dp))).also {
                                it.error(R.drawable.round_gray_4_bg)
                                it.placeholder(R.drawable.round_gray_4_bg)
                                it.fallback(R.drawable.round_gray_4_bg)
                            })
                            .into(image)

                    holder.getView<TextView>(R.id.tv_name).text = t.goodsName
                    // For tradeType "1" the share icon opens product details. Otherwise it
                    // requests the goods QR, whose listener opens the share dialog.
                    if (t.tradeType == "1") {
                        //车销
                        holder.getView<ImageView>(R.id.iv_share).setImageResource(R.drawable.ic_share_car)
                        holder.getView<ImageView>(R.id.iv_share).setOnClickListener {
                            this@MaterialActivity.internalStartActivity(GoodsDetailActivity::class.java, "EXTRA-ID" to t.skuId, "extra_data" to t.quantity)
                        }
                    } else {
                        //商超
                        holder.getView<ImageView>(R.id.iv_share).setImageResource(R.drawable.ic_share_goods2)
                        holder.getView<ImageView>(R.id.iv_share).setOnClickListener {
                            qrGoodsData._refreshData("skuId" to t.skuId, "quantity" to t.quantity)
                        }
                    }
                }

                // When isShowQrCode is 1 the stats line shows three numbers; otherwise it shows
                // only downloadTimes. In both cases the line is hidden while downloadTimes is 0.
                if (t.isShowQrCode == 1) {
                    //物料是否显示小程序码 0 不显示 1 显示
                    if (t.downloadTimes > 0) {
                        holder.getView<TextView>(R.id.tv_data)!!.visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_data)!!.text = "分享次数：${t.downloadTimes}     访问人数：${t.accessTimes}     访问次数：${t.accessNumberTimes}"
                    } else {
                        holder.getView<TextView>(R.id.tv_data)!!.visibility = View.GONE
                    }
                } else {
                    if (t.downloadTimes > 0) {
                        holder.getView<TextView>(R.id.tv_data)!!.visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_data)!!.text = "分享次数：${t.downloadTimes}"
                    } else {
                        holder.getView<TextView>(R.id.tv_data)!!.visibility = View.GONE
                    }
                }

                // The "downloaded" marker is tied to downloadTimes, so a local increment is enough
                // to reveal it.
                if (t.downloadTimes > 0) {
                    holder.getView<View>(R.id.tv_downloaded)!!.visibility = View.VISIBLE
                } else {
                    holder.getView<View>(R.id.tv_downloaded)!!.visibility = View.GONE
                }
                // Download runs only after file permission is granted. It reports the count,
                // copies the text, and opens the dialog in mode 0.
                holder.getView<TextView>(R.id.tv_download)!!.setOnClickListener {
                    this@MaterialActivity.requestFileReadWritePermission {
                        downloadCountData._refreshData("id" to t.id)
                        _Systems.copy(this@MaterialActivity, content)
                        if (t.isShowQrCode == 1) {//是否展示小程序码
                            // A tradeType "1" row sends only articleId and qrCodeSize. Other rows
                            // also send goodsId and skuId.
                            if (t.tradeType == "1") {
                                // In the QR branches, the local downloadTimes is raised only when
                                // the QR result arrives, so the row stays unchanged until then.
                                qrMaterialData._refreshDataWithExtra({ result ->
                                    t.downloadTimes += 1
                                    DialogUtils.showMaterialShareOrDownload(this@MaterialActivity, 0, t, result.data)
                                    // position was captured at bind time, so this redraws the slot
                                    // the row held when it was bound.
                                    notifyItemChanged(position)
                                }, "articleId" to t.id, "qrCodeSize" to t.qrCodeSize)
                            } else {
                                qrMaterialData._refreshDataWithExtra({ result ->
                                    t.downloadTimes += 1
                                    notifyItemChanged(position)
                                    DialogUtils.showMaterialShareOrDownload(this@MaterialActivity, 0, t, result.data)
                                }, "articleId" to t.id, "qrCodeSize" to t.qrCodeSize, "goodsId" to t.retailGoodsId, "skuId" to t.skuId)
                            }
                        } else {
                            // Without a QR code, the count is raised and the row redrawn at once,
                            // and the dialog gets null in place of QR data.
                            t.downloadTimes += 1
                            notifyItemChanged(position)
                            DialogUtils.showMaterialShareOrDownload(this@MaterialActivity, 0, t, null)
                        }
                    }
                }
                // Share copies the text before its dialog opens. Unlike download, it leaves the
                // local downloadTimes unchanged.
                holder.getView<TextView>(R.id.tv_share)!!.setOnClickListener {
                    _Systems.copy(this@MaterialActivity, content)
                    DialogUtils.showShareMaterial(this@MaterialActivity) {
                        // The value the share dialog hands back (it) is passed as the mode to the
                        // result dialog, where download always passes 0.
                        shareCountData._refreshData("id" to t.id)
                        if (t.isShowQrCode == 1) {//是否展示小程序码
                            if (t.tradeType == "1") {
                                qrMaterialData._refreshDataWithExtra({ result ->
                                    DialogUtils.showMaterialShareOrDownload(this@MaterialActivity, it, t, result.data)
                                }, "articleId" to t.id, "qrCodeSize" to t.qrCodeSize)
                            } else {
                                qrMaterialData._refreshDataWithExtra({ result ->
                                    DialogUtils.showMaterialShareOrDownload(this@MaterialActivity, it, t, result.data)
                                }, "articleId" to t.id, "qrCodeSize" to t.qrCodeSize, "goodsId" to t.retailGoodsId, "skuId" to t.skuId)
                            }
                        } else {
                            DialogUtils.showMaterialShareOrDownload(this@MaterialActivity, it, t, null)
                        }
                    }
                }
            }

            // Shown when the feed has no items.
            override fun getEmptyLayoutResource(): Int = R.layout.layout_empty
        }
        findViewById<_RecyclerView>(R.id.recyclerView).adapter = adapter

        // Starts with only "全部", so the tab row has an entry before categories load.
        val itemList = mutableListOf(MaterialCategoryEntity("全部", null))
        categoryAdapter = object : _BaseRecyclerAdapter<MaterialCategoryEntity>(R.layout.item_list_tab_select3, itemList) {
            override fun bindViewHolder(holder: _ViewHolder, p1: Int, t: MaterialCategoryEntity) {
                holder.getView<TextView>(R.id.tv_name).text = t.categoryName
                // Highlights the tab whose id equals categoryId. For "全部", null equals null.
                holder.getView<TextView>(R.id.tv_name).isSelected = categoryId == t.id
                holder.getView<TextView>(R.id.tv_name).setOnClickListener {
                    // The tap sends the tab's id as categoryId with the feed request. The lambda
                    // passed with it stores the new id and redraws the tabs to move the highlight.
                    materialData._refreshDataWithExtraQueue({
                        categoryId = t.id
                        this@MaterialActivity.categoryAdapter.notifyDataSetChanged()
                    }, "categoryId" to t.id)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerViewTab).adapter = categoryAdapter
    }
}
