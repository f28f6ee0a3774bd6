/*
 * Shows one topic's details, and lets a store either submit three photos to join it or view and
 * save a finished poster. onViewCreated runs initView, which wires clicks and lays out the screen
 * from data by status and signUpFlag, then initRequest, which builds the upload and submit
 * loaders. Tapping a photo slot records uploadIndex and opens a crop picker.
 * onSelectPhotoForResult uploads the chosen file, and the upload listener puts the returned URL
 * into the slot named by uploadIndex. Confirm posts the three slot URLs with the topic id and
 * name; on completion it opens TopicInfoActivity and finishes the host activity.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.TopicInfoEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.widget.UploadImageView
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Bitmaps
import com.selsaza.core.utils._Views
import com.selsaza.core.widget.view._FrameLayout
import com.selsaza.core.widget.view._ImageView
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.dp

/**
 * data is read once, in initView, when the view is created, so it has to be set before then. If it
 * is null, only the click and change listeners are wired and every view keeps its inflated state.
 */
class TopicInfoJoinFragment : BaseFragment() {

    /**
     * Besides the layout, this supplies assistId and assistName to the submit request and assistId
     * to the activity opened after submitting. When it is null, those values are sent as null.
     */
    var data: TopicInfoEntity? = null
    /**
     * Stays -1 until a photo slot is tapped; after that it is 1 for the store header, 2 for goods
     * and 3 for display. Any other value makes the upload listener's when ignore the result.
     */
    var uploadIndex = -1

    /**
     * Both loaders are lateinit and are assigned only in initRequest, so touching them before
     * onViewCreated finishes throws UninitializedPropertyAccessException.
     */
    private lateinit var submitData: LoadData<Void>
    private lateinit var uploadData: LoadData<UploadEntity>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_topic_join, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both calls use requireView(), which is valid here because onCreateView has already
        // returned the inflated layout. The click handlers that use the loaders can only fire
        // after this method returns, so initView may run before initRequest.
        initView()
        initRequest()
    }

    private fun initRequest() {
        // The slot is picked when the response arrives, not when the upload starts. For example,
        // after tapping iv_goods, uploadIndex is 2, so the returned fileUrl is loaded into
        // iv_goods.
        uploadData = LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<UploadEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
                when (uploadIndex) {
                    1 -> requireView().findViewById<UploadImageView>(R.id.iv_storeHeader).loadUrlImage(result.data.fileUrl)
                    2 -> requireView().findViewById<UploadImageView>(R.id.iv_goods).loadUrlImage(result.data.fileUrl)
                    3 -> requireView().findViewById<UploadImageView>(R.id.iv_display).loadUrlImage(result.data.fileUrl)
                }
            }
        })
        // On success this shows the server's message, opens TopicInfoActivity with the topic's
        // assistId and "extra_index" 1, and then finishes the host activity.
        submitData = LoadData(Api.TopicUpload, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void?>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void?>) {
                showToast(result.message)
                Intents.internalStartActivity(
                    this@TopicInfoJoinFragment,
                    TopicInfoActivity::class.java,
                    arrayOf("EXTRA-ID" to data?.assistId, "extra_index" to 1)
                )
                // This sits between starting the next activity and finish() so that the fade
                // animations apply to this transition instead of the default one.
                requireActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                requireActivity().finish()
            }
        })
    }

    private fun initView() {
        // All eight clickable views, including the three demo thumbnails, send their taps to
        // onClick below.
        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_save).setOnClickListener(this)
        requireView().findViewById<UploadImageView>(R.id.iv_storeHeader).setOnClickListener(this)
        requireView().findViewById<UploadImageView>(R.id.iv_goods).setOnClickListener(this)
        requireView().findViewById<UploadImageView>(R.id.iv_display).setOnClickListener(this)
        requireView().findViewById<_ImageView>(R.id.iv_storeHeaderDemo).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_demo).setOnClickListener(this)
        requireView().findViewById<_ImageView>(R.id.iv_displayDemo).setOnClickListener(this)

        // A single listener instance is shared by the three slots, and each change rechecks all of
        // them. Confirm is enabled only when every imageUrl is non-null and non-empty; for
        // example, with header and goods set but display empty, it stays disabled.
        val onChangeListener = object : UploadImageView.OnChangeListener {
            override fun onChange() {
                requireView().findViewById<TextView>(R.id.tv_confirm).isEnabled = !requireView().findViewById<UploadImageView>(R.id.iv_storeHeader).imageUrl.isNullOrEmpty() &&
                        !requireView().findViewById<UploadImageView>(R.id.iv_goods).imageUrl.isNullOrEmpty() &&
                        !requireView().findViewById<UploadImageView>(R.id.iv_display).imageUrl.isNullOrEmpty()
            }
        }
        requireView().findViewById<UploadImageView>(R.id.iv_storeHeader).setDataChangeListener(onChangeListener)
        requireView().findViewById<UploadImageView>(R.id.iv_goods).setDataChangeListener(onChangeListener)
        requireView().findViewById<UploadImageView>(R.id.iv_display).setDataChangeListener(onChangeListener)

        // Inside run, unqualified names such as status and shelvesUrl are read from data. The
        // cover image is loaded for every status, centre-cropped with 8dp rounded corners.
        data?.run {
            Glide.with(requireView().findViewById<ImageView>(R.id.iv_image))
                .load(frontCoverImage?.refererUrl())
                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))))
                .into(requireView().findViewById(R.id.iv_image))

            // In Kotlin string templates a null startTime or endTime is shown as the text "null".
            requireView().findViewById<TextView>(R.id.tv_date).text = "活动时间：$startTime ~ $endTime"

            // status and signUpFlag are compared as strings. A status other than "1", "2" or "3"
            // reaches the empty else branch and leaves the layout as inflated.
            when (status) {
                "1" -> {
                    // This branch is for a store that has signed up. It hides the form, shows the
                    // poster in layout_2 with its background, the three submitted photos, the shop
                    // name, the address and the QR code, and leaves only Save visible so the
                    // poster can be stored.
                    if (signUpFlag == "1") {
                        requireView().findViewById<LinearLayout>(R.id.layout_1).visibility = View.GONE
                        requireView().findViewById<_FrameLayout>(R.id.layout_2).visibility = View.VISIBLE

                        Glide.with(requireView().findViewById<ImageView>(R.id.iv_background))
                            .load(frontPosterImage?.refererUrl())
                            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))))
                            .into(requireView().findViewById(R.id.iv_background))
                        Glide.with(requireView().findViewById<ImageView>(R.id.iv_bigImage))
                            .load(shelvesUrl?.refererUrl())
                            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(11.dp()))))
                            .into(requireView().findViewById(R.id.iv_bigImage))
                        Glide.with(requireView().findViewById<ImageView>(R.id.iv_topLeft))
                            .load(doorHeadUrl?.refererUrl())
                            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(11.dp()))))
                            .into(requireView().findViewById(R.id.iv_topLeft))
                        Glide.with(requireView().findViewById<ImageView>(R.id.iv_bottomLeft))
                            .load(displayUrl?.refererUrl())
                            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(11.dp()))))
                            .into(requireView().findViewById(R.id.iv_bottomLeft))

                        requireView().findViewById<TextView>(R.id.tv_name).text = shopName
                        UserInfoManager.store?.run {
                            // If UserInfoManager.store is null, the address text is not changed.
                            // Otherwise the three area names and the address are joined with no
                            // separator.
                            requireView().findViewById<TextView>(R.id.tv_address).text = areaName1 + areaName2 + areaName3 + address
                        }
                        // The QR code is shown only on this branch; the signed-up branch of status
                        // "2" hides it.
                        requireView().findViewById<ImageView>(R.id.iv_QRCode).setImageBitmap(_Bitmaps.base64ToBitmap(qrCodeBase64))

                        requireView().findViewById<TextView>(R.id.tv_confirm).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_save).visibility = View.VISIBLE
                    } else {
                        // For a store that has not signed up, this shows the form with its upload
                        // area and Confirm. Previews of earlier photos are loaded only when
                        // displayUrl is non-empty, and that one check covers all three loads,
                        // including those of shelvesUrl and doorHeadUrl.
                        requireView().findViewById<LinearLayout>(R.id.layout_1).visibility = View.VISIBLE
                        requireView().findViewById<_FrameLayout>(R.id.layout_2).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.layout_upload).visibility = View.VISIBLE
                        if (!displayUrl.isNullOrEmpty()) {
                            Glide.with(requireView().findViewById<ImageView>(R.id.iv_bigImage))
                                .load(shelvesUrl?.refererUrl())
                                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(11.dp()))))
                                .into(requireView().findViewById(R.id.iv_bigImage))
                            Glide.with(requireView().findViewById<ImageView>(R.id.iv_topLeft))
                                .load(doorHeadUrl?.refererUrl())
                                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(11.dp()))))
                                .into(requireView().findViewById(R.id.iv_topLeft))
                            Glide.with(requireView().findViewById<ImageView>(R.id.iv_bottomLeft))
                                .load(displayUrl?.refererUrl())
                                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(11.dp()))))
                                .into(requireView().findViewById(R.id.iv_bottomLeft))
                        }

                        requireView().findViewById<TextView>(R.id.tv_confirm).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_save).visibility = View.GONE
                    }
                    // Both status "1" branches hide the empty-state text.
                    requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                }
                "2" -> {
                    // This builds the same poster as status "1", except the QR code is hidden and
                    // neither Confirm nor Save is shown, so the poster can only be viewed.
                    if (signUpFlag == "1") {
                        requireView().findViewById<LinearLayout>(R.id.layout_1).visibility = View.GONE
                        requireView().findViewById<_FrameLayout>(R.id.layout_2).visibility = View.VISIBLE

                        Glide.with(requireView().findViewById<ImageView>(R.id.iv_background))
                            .load(frontPosterImage?.refererUrl())
                            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))))
                            .into(requireView().findViewById(R.id.iv_background))
                        Glide.with(requireView().findViewById<ImageView>(R.id.iv_bigImage))
                            .load(shelvesUrl?.refererUrl())
                            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(11.dp()))))
                            .into(requireView().findViewById(R.id.iv_bigImage))
                        Glide.with(requireView().findViewById<ImageView>(R.id.iv_topLeft))
                            .load(doorHeadUrl?.refererUrl())
                            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(11.dp()))))
                            .into(requireView().findViewById(R.id.iv_topLeft))
                        Glide.with(requireView().findViewById<ImageView>(R.id.iv_bottomLeft))
                            .load(displayUrl?.refererUrl())
                            .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(11.dp()))))
                            .into(requireView().findViewById(R.id.iv_bottomLeft))

                        requireView().findViewById<TextView>(R.id.tv_name).text = shopName
                        UserInfoManager.store?.run {
                            requireView().findViewById<TextView>(R.id.tv_address).text = areaName1 + areaName2 + areaName3 + address
                        }
                        requireView().findViewById<ImageView>(R.id.iv_QRCode).visibility = View.GONE

                        requireView().findViewById<TextView>(R.id.tv_confirm).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_save).visibility = View.GONE
                    } else {
                        // Without sign-up, layout_1 stays visible but its upload area is hidden,
                        // tv_empty shows a fixed message, and no buttons remain.
                        requireView().findViewById<LinearLayout>(R.id.layout_1).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.layout_upload).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_empty).text = "活动已结束，请期待下次活动！"
                        requireView().findViewById<_FrameLayout>(R.id.layout_2).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_confirm).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_save).visibility = View.GONE
                    }
                }
                "3" -> {
                    // Status "3" ignores signUpFlag and gives the same layout as the unsigned
                    // status "2" case, with a different fixed message.
                    requireView().findViewById<LinearLayout>(R.id.layout_1).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.layout_upload).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_empty).text = "活动未开始，敬请期待~"
                    requireView().findViewById<_FrameLayout>(R.id.layout_2).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_confirm).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_save).visibility = View.GONE
                }
                else -> {
                }
            }
        }
    }

    /**
     * Only the first path is uploaded; an empty list makes first() throw NoSuchElementException.
     * The slot the result goes to depends on uploadIndex when the response arrives.
     */
    override fun onSelectPhotoForResult(filePath: List<String>) {
        uploadData._refreshData(filePath.first())
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                // These checks run in the order header, goods, display, and stop at the first
                // empty slot with a toast naming that photo. This gives a specific message even
                // though the button's enabled state already follows the same rule.
                if (requireView().findViewById<UploadImageView>(R.id.iv_storeHeader).imageUrl.isNullOrEmpty()) {
                    showToast("请上传门头照")
                    return
                }
                if (requireView().findViewById<UploadImageView>(R.id.iv_goods).imageUrl.isNullOrEmpty()) {
                    showToast("请上传货架照")
                    return
                }
                if (requireView().findViewById<UploadImageView>(R.id.iv_display).imageUrl.isNullOrEmpty()) {
                    showToast("请上传陈列照")
                    return
                }

                // Each slot maps to one request field: iv_display sends displayUrl, iv_storeHeader
                // sends doorHeadUrl and iv_goods sends shelvesUrl. This matches the previews in
                // initView, where doorHeadUrl, shelvesUrl and displayUrl load into iv_topLeft,
                // iv_bigImage and iv_bottomLeft.
                submitData._refreshData(
                    "assistId" to data?.assistId,
                    "assistName" to data?.assistName,
                    "displayUrl" to requireView().findViewById<UploadImageView>(R.id.iv_display).imageUrl,
                    "doorHeadUrl" to requireView().findViewById<UploadImageView>(R.id.iv_storeHeader).imageUrl,
                    "shelvesUrl" to requireView().findViewById<UploadImageView>(R.id.iv_goods).imageUrl
                )
            }
            R.id.tv_save -> {
                // This renders the poster container layout_2 to a bitmap and saves it to the
                // gallery. The toast is shown inside the callback, after the save call.
                _Views.getBitmap(requireView().findViewById<_FrameLayout>(R.id.layout_2)) {
                    _Bitmaps.saveBitmapToGallery(requireActivity(), it)
                    showToast("已保存到相册")
                }
            }
            R.id.iv_storeHeader -> {
                // Each photo tap sets uploadIndex before opening the crop picker so that the later
                // upload lands in this slot. Header and display crop at 1 by 1.
                uploadIndex = 1
                selectCropPhoto(1f, 1f)
            }
            R.id.iv_goods -> {
                uploadIndex = 2
                // The goods slot crops at 8 by 16.7 instead of the square ratio used by the other
                // two.
                selectCropPhoto(8f, 16.7f)
            }
            R.id.iv_display -> {
                uploadIndex = 3
                selectCropPhoto(1f, 1f)
            }
            // Each demo thumbnail opens the sample dialog with its own drawable: demo3 for the
            // header, demo for goods and demo2 for display.
            R.id.iv_storeHeaderDemo -> DialogUtils.showTopicDemo(requireActivity(), R.drawable.ic_topic_demo3)
            R.id.iv_demo -> DialogUtils.showTopicDemo(requireActivity(), R.drawable.ic_topic_demo)
            R.id.iv_displayDemo -> DialogUtils.showTopicDemo(requireActivity(), R.drawable.ic_topic_demo2)
        }
    }
}
