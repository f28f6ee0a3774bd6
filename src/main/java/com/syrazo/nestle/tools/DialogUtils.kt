/*
 * Builds the app's modal dialogs: alerts, share cards, wheel and list pickers, update and notice
 * popups, and numeric or phone input sheets. Most are a BaseDialog inflated from a layout, with
 * every listener wired before show(). Most functions show the dialog themselves, while
 * getAppUpdate, getHomeScreen, getHomeNotify and getSignAgreement return it unshown for the caller
 * to show. Share cards draw their layout_screenCapture view into a bitmap that goes either to
 * WXUtils or, through saveGallery, saveBitmapToGallery and saveBitmapToGalleryBy29, into
 * MediaStore. Pickers keep the current choice in a Ref.ObjectRef or in captured local vars, which
 * adapters or wheel listeners write and the submit button reads.
 */
package com.syrazo.nestle.tools

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.GoodsInfoEntity
import com.syrazo.nestle.entity.HomeEntity
import com.syrazo.nestle.entity.MaterialListEntity
import com.syrazo.nestle.entity.MaterialQRCodeEntity
import com.syrazo.nestle.entity.MemberActCardEntity
import com.syrazo.nestle.entity.OperatorAgreementEntity
import com.syrazo.nestle.entity.OrderPreviewEntity
import com.syrazo.nestle.entity.StaffResetEntity
import com.syrazo.nestle.entity.VersionEntity
import com.syrazo.nestle.entity.WxGoodsEntity
import com.syrazo.nestle.entity.WxStoreEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.ui.main.MainActivity
import com.syrazo.nestle.ui.common.WebSignActivity
import com.syrazo.nestle.widget.dialog.AfterLogisticsUploadDialog
import com.syrazo.nestle.widget.dialog.DateSelectDialog
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.utils._Bitmaps
import com.selsaza.core.utils._Doubles
import com.selsaza.core.utils._EditTexts
import com.selsaza.core.utils._Intents
import com.selsaza.core.utils._Permissions
import com.selsaza.core.utils._Strings
import com.selsaza.core.utils._Systems
import com.selsaza.core.widget.view._PickerLayoutManager
import com.selsaza.kotlin.dp
import com.selsaza.kotlin.glide.RoundedTopCorners
import com.selsaza.kotlin.toast

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.min

/**
 * Holds no fields of its own. Each function builds a fresh dialog bound to the Activity passed in,
 * so that dialog's views, listeners and captured selection state live only as long as the dialog
 * does.
 */
object DialogUtils {
    fun showAlertDialog(
        activity: Activity,
        title: String? = "",
        message: String? = "",
        callback: () -> Unit = {}
    ) {
        // Confirm runs the callback before dismissing, so the callback runs while the dialog is
        // still open. Closing the dialog any other way, such as by back press when BaseDialog
        // allows it, skips the callback.
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_alert)
            _setBackgroundColor(Color.TRANSPARENT)
            findViewById<TextView>(R.id.tv_title).text = title
            findViewById<TextView>(R.id.tv_message).text = message
            findViewById<View>(R.id.tv_confirm).setOnClickListener {
                callback()
                dismiss()
            }
            show()
        }
    }

    fun showAlertDialog2(
        activity: Activity,
        title: String,
        message: String? = null,
        btnText: String? = "确定",
        callback: () -> Unit
    ) {
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_alert2)
            _setBackgroundColor(Color.TRANSPARENT)
            findViewById<TextView>(R.id.tv_title).text = title
            // The message view is made visible only when text is given. With a null or empty
            // message, tv_message keeps whatever visibility the layout declares, which allows a
            // title-only dialog.
            if (!message.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_message).apply {
                    visibility = View.VISIBLE
                    text = message
                }
            }
            findViewById<TextView>(R.id.tv_confirm).text = btnText
            findViewById<View>(R.id.tv_confirm).setOnClickListener {
                callback()
                dismiss()
            }
            // Cancel dismisses without the callback, so a caller can treat the callback purely as
            // the confirm path.
            findViewById<View>(R.id.tv_cancel).setOnClickListener {
                dismiss()
            }
            show()
        }
    }

    fun showAlertDialog3(activity: Activity, message: String?, btnName: String = "确定") {
        // Single-button notice: the button only dismisses and there is no callback. btnName only
        // relabels the button.
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_alert3)
            _setBackgroundColor(Color.TRANSPARENT)
            findViewById<TextView>(R.id.tv_message).text = message
            findViewById<TextView>(R.id.tv_confirm).text = btnName
            findViewById<View>(R.id.tv_confirm).setOnClickListener {
                dismiss()
            }
            show()
        }
    }

    fun showStatusDialog(activity: Activity, flag: Int, message: String?) {
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_alert_warning)
            _setBackgroundColor(Color.TRANSPARENT)
            // The dialog is not cancelable, so the confirm button is the only way out. That button
            // does more than dismiss: it opens MainActivity with extra_index 0 and finishes the
            // current activity.
            setCancelable(false)
            // Flags 0, 1 and 2 choose the ok, warning and error icons. Any other value leaves
            // whatever image the layout already sets.
            when (flag) {
                0 -> findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_dialog_status_ok)
                1 -> findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_dialog_status_warn)
                2 -> findViewById<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_dialog_status_error)
            }
            findViewById<TextView>(R.id.tv_message).text = message
            findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                activity.startActivity(Intent(activity, MainActivity::class.java).apply {
                    putExtra("extra_index", 0)
                })
                activity.finish()
            }
            show()
        }
    }

    fun showShareStore(activity: Activity, data: WxStoreEntity) {
        // The full-width style together with bottom gravity presents this dialog as a bottom
        // sheet.
        BaseDialog(activity, R.style.dialog_base_full).apply {
            setContentView(R.layout.dialog_share_store)
            _setBackgroundColor(Color.TRANSPARENT)
            _setGravity(Gravity.BOTTOM)
            /**判断是否是店铺账号逻辑**/
            if (UserInfoManager.isStoreMainAccount()) {
                // The main store account labels the card with the shop nickname, falling back to
                // the shop name, followed by the shop ID. Other accounts show the employee
                // nickname or name and the employee ID from the stored store info. For example, a
                // null shopNickname with shopName present gives "shopName(ID:shopId)".
                findViewById<TextView>(R.id.tv_name).text = "${data.shopNickname ?: data.shopName}" + "(ID:${data.shopId})"
            } else {
                findViewById<TextView>(R.id.tv_name).text =
                    "${UserInfoManager.getStore()?.employeeNickname ?: UserInfoManager.getStore()?.employeeName}" + "(ID:${UserInfoManager.getStore()?.employeeId})"
            }
            findViewById<ImageView>(R.id.iv_image)
                .apply {
                    // The QR image URL goes through refererUrl() before Glide loads it, the same
                    // way every other image URL in this object is handled.
                    Glide.with(this)
                        .load(data.qrCodeUrl?.refererUrl())
                        .into(this)
                }
            findViewById<TextView>(R.id.tv_phone).text = data.phone
            findViewById<TextView>(R.id.tv_address).text = data.address
            // layout_screenCapture is the view drawn into the image for sharing and for saving.
            // Anything outside it is not part of the picture.
            val screenView = findViewById<View>(R.id.layout_screenCapture)
            findViewById<View>(R.id.tv_shareWx).setOnClickListener {
                // The WXScene value picks the target: the session scene for a chat, the timeline
                // scene for the feed. The dialog closes right after the view is handed to
                // WXUtils.shareImage.
                WXUtils.shareImage(screenView, WXUtils.WXScene.WXSceneSession)
                dismiss()
            }
            findViewById<View>(R.id.tv_shareWWx).setOnClickListener {
                WXUtils.shareImage(screenView, WXUtils.WXScene.WXSceneTimeline)
                dismiss()
            }
            findViewById<View>(R.id.tv_save).setOnClickListener {
                // Saving does not dismiss here. saveGallery dismisses the dialog after a
                // successful save and leaves it open when the storage permission is refused.
                saveGallery(activity,this,screenView)
            }
            findViewById<View>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            show()
        }
    }
    fun showShareStore2(activity: Activity, data: WxStoreEntity) {
        // Centered variant using the default dialog style, without the transparent background or
        // bottom gravity. It shows only the name, the QR code and a close button, with no share or
        // save actions.
        BaseDialog(activity, R.style.dialog_base).apply {
            setContentView(R.layout.dialog_share_store2)
            _setGravity(Gravity.CENTER)
            if (UserInfoManager.isStoreMainAccount()) {
                findViewById<TextView>(R.id.tv_name).text = "${data.shopNickname ?: data.shopName}" + "(ID:${data.shopId})"
            } else {
                findViewById<TextView>(R.id.tv_name).text =
                    "${UserInfoManager.getStore()?.employeeNickname ?: UserInfoManager.getStore()?.employeeName}" + "(ID:${UserInfoManager.getStore()?.employeeId})"
            }
            findViewById<TextView>(R.id.tv_name).text =  "${data.shopNickname ?: data.shopName}" + "(ID:${data.shopId})"
            findViewById<ImageView>(R.id.iv_image)
                .apply {
                    Glide.with(this)
                        .load(data.qrCodeUrl?.refererUrl())
                        .into(this)
                }
            findViewById<View>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            show()
        }
    }

    /**分享商品**/
    fun showShareGoods(activity: Activity, data: WxGoodsEntity? = null) {
        // A null entity means there is nothing to share, so no dialog is built at all.
        if (data == null) return
        BaseDialog(activity, R.style.dialog_base_full)
            .apply {
            setContentView(R.layout.dialog_share_goods)
            _setBackgroundColor(Color.TRANSPARENT)
            // The header logo and store name come from the stored store info, not from the goods
            // entity. With no stored store, both keep their layout defaults.
            UserInfoManager.getStore()?.let { i ->
                findViewById<ImageView>(R.id.iv_header)
                    .apply {
                        activity.resources.getColor(R.color.font_themeBlack)
                        // CircleCrop makes the logo round. The same default header drawable covers
                        // three cases: while loading, on load failure, and as the fallback for a
                        // null URL.
                        Glide.with(this)
                            .load(i.shopLogo?.refererUrl())
                            .apply(
                                bitmapTransform(CircleCrop())
                                    .error(R.drawable.ic_store_header)
                                    .placeholder(R.drawable.ic_store_header)
                                    .fallback(R.drawable.ic_store_header)
                            )
                            .into(this)
                    }
                if (UserInfoManager.isStoreMainAccount()) {
                    findViewById<TextView>(R.id.tv_store).text = i.shopNickname ?: i.shopName
                } else {
                    findViewById<TextView>(R.id.tv_store).text = i.employeeNickname ?: i.employeeName
                }
            }
            // Both badge flags are strings, so only the exact value "1" shows a badge. Anything
            // else, including null, hides it.
            if (data.havePackage == "1") findViewById<View>(R.id.iv_package).visibility = View.VISIBLE else findViewById<View>(
                R.id.iv_package
            ).visibility = View.GONE
            if (data.haveSpecialOffer == "1") findViewById<View>(R.id.iv_special).visibility = View.VISIBLE else findViewById<View>(
                R.id.iv_special
            ).visibility = View.GONE
            // The footer stamps the day the card was generated, formatted year.month.day, so a
            // saved or shared image carries its own generation date.
            findViewById<TextView>(R.id.tv_hint).text =
                "商品信息及价格具有时效｜${SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE).format(Date())} 生成"
            findViewById<ImageView>(R.id.iv_image)
                .apply {
                    // Only the top corners of the cover are rounded, by 8 dp.
                    Glide.with(this)
                        .load(data.frontCoverImage?.refererUrl())
                        .apply(bitmapTransform(RoundedTopCorners(dp(8))))
                        .into(this)
                }
            findViewById<TextView>(R.id.tv_name).text = data.goodsName
            findViewById<ImageView>(R.id.iv_country).apply {
                Glide.with(this)
                    .load(data.nationalFlagIconUrl?.refererUrl())
                    .into(this)
            }
            findViewById<ImageView>(R.id.iv_logo).apply {
                Glide.with(this)
                    .load(data.brandIconUrl?.refererUrl())
                    .into(this)
            }
            // The QR code arrives as base64 inside the entity and is decoded locally by
            // _Bitmaps.base64ToBitmap. A blank value leaves the layout's image in place.
            if (!data.shopQrcodeBase64.isNullOrBlank()) {
                findViewById<ImageView>(R.id.iv_QRCode).apply {
                    setImageBitmap(_Bitmaps.base64ToBitmap(data.shopQrcodeBase64))
                }
            }

            val screenView = findViewById<View>(R.id.layout_screenCapture)
            val priceLayout = findViewById<View>(R.id.layout_price)
            val priceView = findViewById<TextView>(R.id.tv_price)
            priceView.text = data.priceRetail
            val switchView = findViewById<View>(R.id.tv_switch)
            // The switch toggles price masking. Selected replaces the price text with asterisks;
            // unselected restores priceRetail. Its isSelected state is what the share and save
            // handlers below read.
            switchView.setOnClickListener {
                it.isSelected = !it.isSelected
                if (it.isSelected) {
                    priceView.text = "*****"
                } else {
                    priceView.text = data.priceRetail
                }
            }
            findViewById<View>(R.id.tv_shareWx).setOnClickListener {
                // Before capture, the switch itself is hidden, and when masking is on the whole
                // price row is removed as well. The picture therefore shows neither the toggle nor
                // the price. Both are restored after the capture in reverse order, so the dialog
                // looks unchanged until it is dismissed.
                switchView.visibility = View.GONE
                if (switchView.isSelected) priceLayout.visibility = View.GONE
                WXUtils.shareImage(screenView, WXUtils.WXScene.WXSceneSession)
                if (switchView.isSelected) priceLayout.visibility = View.VISIBLE
                switchView.visibility = View.VISIBLE
                dismiss()
            }
            findViewById<View>(R.id.tv_shareWWx).setOnClickListener {
                switchView.visibility = View.GONE
                if (switchView.isSelected) priceLayout.visibility = View.GONE
                WXUtils.shareImage(screenView, WXUtils.WXScene.WXSceneTimeline)
                if (switchView.isSelected) priceLayout.visibility = View.VISIBLE
                switchView.visibility = View.VISIBLE
                dismiss()
            }
            findViewById<View>(R.id.tv_save).setOnClickListener {
                switchView.visibility = View.GONE
                if (switchView.isSelected) priceLayout.visibility = View.GONE
                // A GONE view disappears from the drawing only after the next layout pass, so the
                // capture, the restore and the toast are posted to run after that pass.
                priceLayout.post {
                    // This save calls _Bitmaps.saveBitmapToGallery directly rather than the
                    // saveGallery path used by the other share dialogs, so the permission request
                    // in saveGallery does not apply here.
                    _Bitmaps.saveBitmapToGallery(screenView)
                    if (switchView.isSelected) priceLayout.visibility = View.VISIBLE
                    switchView.visibility = View.VISIBLE
                    Toast.makeText(activity, "已保存到相册", Toast.LENGTH_SHORT).show()
                    dismiss()
                }
            }
            findViewById<View>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            show()
        }
    }

    /**分享商品2**/
    fun showShareGoods2(activity: Activity, data: WxGoodsEntity? = null, goods: GoodsInfoEntity?) {
        // Same card as showShareGoods, but with a tax and minimum-purchase line and without the
        // badges or the price-masking switch.
        if (data == null) return
        BaseDialog(activity, R.style.dialog_base_full).apply {
            setContentView(R.layout.dialog_share_goods2)
            _setBackgroundColor(Color.TRANSPARENT)
            UserInfoManager.getStore()?.let { i ->
                findViewById<ImageView>(R.id.iv_header)
                    .apply {
                        activity.resources.getColor(R.color.font_themeBlack)
                        Glide.with(this)
                            .load(i.shopLogo?.refererUrl())
                            .apply(
                                bitmapTransform(CircleCrop())
                                    .error(R.drawable.ic_store_header)
                                    .placeholder(R.drawable.ic_store_header)
                                    .fallback(R.drawable.ic_store_header)
                            )
                            .into(this)
                    }
                if (UserInfoManager.isStoreMainAccount()) {
                    findViewById<TextView>(R.id.tv_store).text = i.shopNickname ?: i.shopName
                } else {
                    findViewById<TextView>(R.id.tv_store).text = i.employeeNickname ?: i.employeeName
                }
            }
            findViewById<TextView>(R.id.tv_hint).text =
                "商品信息及价格具有时效｜${SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE).format(Date())} 生成"
            findViewById<ImageView>(R.id.iv_image)
                .apply {
                    Glide.with(this)
                        .load(data.frontCoverImage?.refererUrl())
                        .apply(bitmapTransform(RoundedTopCorners(dp(8))))
                        .into(this)
                }
            findViewById<TextView>(R.id.tv_name).setText(data.goodsName)
            if (!data.shopQrcodeBase64.isNullOrBlank()) {
                findViewById<ImageView>(R.id.iv_QRCode).apply {
                    setImageBitmap(_Bitmaps.base64ToBitmap(data.shopQrcodeBase64))
                }
            }
            // The line shows the estimated tax from data and buyCountLower from the goods
            // argument. This is the only place the goods argument is used.
            findViewById<TextView>(R.id.tv_tax).text =
                "预估税金：¥${data.taxes}起  |  最小起购：${goods?.buyCountLower}"
            val screenView = findViewById<View>(R.id.layout_screenCapture)
            findViewById<View>(R.id.layout_price)
            findViewById<TextView>(R.id.tv_price).text = data.priceRetail
            findViewById<View>(R.id.tv_shareWx).setOnClickListener {
                WXUtils.shareImage(screenView, WXUtils.WXScene.WXSceneSession)
                dismiss()
            }
            findViewById<View>(R.id.tv_shareWWx).setOnClickListener {
                WXUtils.shareImage(screenView, WXUtils.WXScene.WXSceneTimeline)
                dismiss()
            }
            findViewById<View>(R.id.tv_save).setOnClickListener {
                saveGallery(activity, this, screenView)
            }
            findViewById<View>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            show()
        }
    }

    fun showTaxHint(activity: Activity) {
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_tax_hint)
            _setBackgroundColor(Color.TRANSPARENT)
            _setGravity(Gravity.BOTTOM)
            findViewById<View>(R.id.tv_confirm).setOnClickListener {
                dismiss()
            }
            show()
        }
    }

    fun showCallPhone(activity: Activity, phone: String?) {
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_call_phone)
            _setBackgroundColor(Color.TRANSPARENT)
            _setGravity(Gravity.BOTTOM)
            findViewById<TextView>(R.id.tv_phone).text = phone
            // Tapping call hands the number to _Intents.dialPhone and leaves the dialog open. Only
            // cancel and the close icon dismiss it.
            findViewById<TextView>(R.id.tv_call).setOnClickListener {
                _Intents.dialPhone(it.context, phone)
            }
            findViewById<View>(R.id.tv_cancel).setOnClickListener {
                dismiss()
            }
            findViewById<View>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            show()
        }
    }

    /**
     * Both checks match getAppUpdate's null cases, so show is reached only when an update is
     * needed.
     */
    fun showAppUpdate(activity: Activity, data: VersionEntity?) {
        if (data == null) return
        if (!data.isNeedUpdate) return
        val dialog = getAppUpdate(activity, data)
        dialog?.show()
    }

    /**
     * Builds the update dialog but does not show it, so the caller decides when. Returns null when
     * data is missing or no update is needed.
     */
    fun getAppUpdate(activity: Activity, data: VersionEntity?): Dialog? {
        if (data == null) return null
        if (!data.isNeedUpdate) return null
        val dialog = BaseDialog(activity).apply {
            setContentView(R.layout.dialog_app_update)
            _setBackgroundColor(Color.TRANSPARENT)
            findViewById<TextView>(R.id.tv_version).text = "V${data.appVersion}"
            findViewById<TextView>(R.id.tv_message).text = data.description
            val closeView = findViewById<View>(R.id.iv_close)
            // A forced update hides the close icon and blocks back or outside dismissal, leaving
            // the update button as the only action.
            if (data.isForceUpdate) {
                closeView.visibility = View.GONE
                setCancelable(false)
            } else {
                closeView.visibility = View.VISIBLE
                setCancelable(true)
            }
            closeView.setOnClickListener {
                // Closing records, in the global Constant.hasCheckVersion, that the prompt was
                // seen and closed.
                Constant.hasCheckVersion = true
                dismiss()
            }
            val progressLayout = findViewById<View>(R.id.layout_progress)
            val btnLayout = findViewById<View>(R.id.layout_tools)
            val bar = findViewById<ProgressBar>(R.id.progress)
            // isApk chooses the update path: an in-app APK download with a progress bar, or
            // handing the URL to whatever activity handles ACTION_VIEW.
            if (data.isApk) {
                findViewById<View>(R.id.tv_update).setOnClickListener {
                    // A null or blank URL only shows a toast. The dialog stays as it is and
                    // nothing downloads.
                    if (data.url.isNullOrBlank()) {
                        Toast.makeText(activity, "下载地址不存在", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    // While downloading, the close icon and buttons are hidden and cancel is
                    // turned off, so neither a second download nor a close can start mid-way.
                    progressLayout.visibility = View.VISIBLE
                    closeView.visibility = View.GONE
                    btnLayout.visibility = View.GONE
                    setCancelable(false)
                    // The file is named from the version; for example, appVersion 2.1.0 gives
                    // 2.1.0.apk. Each progress value from DownloadUtils is written straight into
                    // the bar.
                    DownloadUtils.download(data.url, "${data.appVersion}.apk", object : DownloadUtils.OnDownloadListener {
                        override fun onDownloading(url: String, progress: Int) {
                            bar.progress = progress
                        }

                        // Success restores the buttons before launching the installer, so
                        // returning from a declined install leaves the dialog usable again.
                        override fun onDownloadSuccess(url: String, file: File) {
                            reset()
                            _Intents.startInstallAPK(activity, file.path)
                        }

                        override fun onDownloadFailed(url: String, e: Exception) {
                            reset()
                        }

                        // Restores the idle layout using the same force rule as at build time, so
                        // a forced update stays non-closable even after a failed or finished
                        // download.
                        private fun reset(){
                            progressLayout.visibility = View.GONE
                            btnLayout.visibility = View.VISIBLE
                            if (data.isForceUpdate) {
                                closeView.visibility = View.GONE
                                setCancelable(false)
                            } else {
                                closeView.visibility = View.VISIBLE
                                setCancelable(true)
                            }
                        }
                    })
                }
            } else {
                findViewById<View>(R.id.tv_update).setOnClickListener {
                    if (data.url.isNullOrBlank()) {
                        Toast.makeText(activity, "下载地址不存在", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                    // Non-APK updates open the URL with ACTION_VIEW. The dialog stays open behind
                    // the launched activity.
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data.url)))
                }
            }
        }
        return dialog
    }

    fun showStaffSuccess(activity: Activity, data: StaffResetEntity) {
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_staff_success)
            _setBackgroundColor(Color.TRANSPARENT)
            _setGravity(Gravity.BOTTOM)
            // Shows the account phone and the plain password. The copy button passes pwdPlain to
            // _Systems.copy, shows a toast and closes the dialog.
            findViewById<TextView>(R.id.tv_account).text = "账号：${data.phone}"
            findViewById<TextView>(R.id.tv_pwd).text = "密码：${data.pwdPlain}"
            findViewById<View>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            findViewById<View>(R.id.tv_copy).setOnClickListener {
                _Systems.copy(activity, data.pwdPlain)
                Toast.makeText(activity, "已复制到剪贴板", Toast.LENGTH_SHORT).show()
                dismiss()
            }
            show()
        }
    }

    fun showSelectDate(
        activity: Activity,
        dismiss: DialogInterface.OnDismissListener? = null,
        callback: (String, String) -> Unit
    ) {
        DateSelectDialog(activity).apply {
            // DateSelectDialog reports its result as an Array<String>. The first two entries go to
            // the callback, so that dialog must supply at least two. The optional dismiss listener
            // is attached however the dialog closes.
            _setOnCallBackListener { it, entity ->
                val data = entity as Array<String>
                callback(data[0], data[1])
            }
            setOnDismissListener(dismiss)
            show()
        }
    }

    fun getHomeScreen(activity: Activity, item: HomeEntity.BannerAdvert): Dialog {
        // Returned unshown; the caller decides when to show it.
        return BaseDialog(activity).apply {
            setContentView(R.layout.dialog_home_screen)
            window?.decorView?.apply {
                // Gray theme: a saturation of 0 in the color matrix maps every color to gray. Set
                // as the paint of a hardware layer on the decor view, it greys the whole dialog,
                // loaded images included.
                if (UserInfoManager.isGrayTheme()) {
                    val paint = Paint()
                    val cm = ColorMatrix()
                    cm.setSaturation(0.0f)
                    paint.setColorFilter(ColorMatrixColorFilter(cm))
                    setLayerType(View.LAYER_TYPE_HARDWARE, paint)
                }
            }
            _setBackgroundColor(Color.TRANSPARENT)
            _setGravity(Gravity.CENTER)
            findViewById<ImageView>(R.id.iv_image)
                .apply {
                    // CenterCrop runs before RoundedCorners(16 dp), so the image first fills the
                    // view and the rounding then lands on the visible edges.
                    Glide.with(this)
                        .load(item.adFrontCoverImage?.refererUrl())
                        .apply(
                            bitmapTransform(
                                MultiTransformation(
                                    CenterCrop(),
                                    RoundedCorners(dp(16))
                                )
                            )
                        )
                        .into(this)
                }
            // Tapping the image passes the click to the advert's own clickAdvert, then closes the
            // dialog.
            findViewById<ImageView>(R.id.iv_image).setOnClickListener {
                item.clickAdvert(it)
                dismiss()
            }
            findViewById<View>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
        }
    }

    fun getHomeNotify(activity: Activity, data: HomeEntity.BannerAdvert): Dialog {
        return BaseDialog(activity).apply {
            setContentView(R.layout.dialog_home_notice)
            window?.decorView?.apply {
                if (UserInfoManager.isGrayTheme()) {
                    val paint = Paint()
                    val cm = ColorMatrix()
                    cm.setSaturation(0.0f)
                    paint.setColorFilter(ColorMatrixColorFilter(cm))
                    setLayerType(View.LAYER_TYPE_HARDWARE, paint)
                }
            }
            _setBackgroundColor(Color.TRANSPARENT)
            // Not cancelable, so the notice closes only through confirm, which also reports it to
            // the server.
            setCancelable(false)
            // The WebView background is cleared twice, by color and by alpha 0, so only the
            // dialog's transparent window shows behind the HTML. noticeContent is wrapped in a
            // bare body with zero margin and padding, and is loaded with a null base URL.
            findViewById<WebView>(R.id.webView).apply {
                setBackgroundColor(Color.TRANSPARENT);
                background?.alpha = 0;
                // 加载数据到WebView
                loadDataWithBaseURL(
                    null,
                    "<html><body style=\"margin:0;padding:0\">${data.noticeContent}</body></html>",
                    "text/html", "UTF-8", null
                );
            }
            findViewById<View>(R.id.tv_confirm).setOnClickListener {
                // Sends Api.ConfirmNotice with the advert id through LoadData and dismisses
                // without waiting for the reply.
                LoadData<Void>(Api.ConfirmNotice)._refreshData("advId" to data.id)
                dismiss()
            }
        }
    }

    fun showMaterialSuccess(activity: Activity) {
        val dialog = BaseDialog(activity).apply {
            setContentView(R.layout.dialog_material_success)
            _setBackgroundColor(Color.TRANSPARENT)
            findViewById<View>(R.id.tv_confirm).setOnClickListener {
                dismiss()
            }
            show()
        }
    }
    fun showMaterialDownload(activity: Activity,list:List<String>) {
        // Shows a non-cancelable, fully transparent loading dialog, then hands the URL list to
        // DownloadUtils. The listener saves each file and switches to the success dialog at the
        // end.
        val dialog = BaseDialog(activity, R.style.dialog_loading).apply {
            setContentView(R.layout.dialog_loading)
            _initFullTransparent()
            setCancelable(false)
            show()
        }
        // The progress view is looked up from the shown loading dialog. It is passed into the
        // listener, which makes every later progress update.
        val progressView = dialog.findViewById<TextView>(R.id.tv_progress)
        DownloadUtils.download(list,showMaterialDownloadListener(progressView,activity,dialog))
    }


    fun showMaterialShareOrDownload(
        activity: Activity,
        type: Int,
        item: MaterialListEntity.Item,
        data: MaterialQRCodeEntity?
    ) {
        // A missing or empty image list shows a toast and stops before any dialog appears. This
        // also guarantees that the !! calls below find a non-empty list.
        if (item.imageList.isNullOrEmpty()) {
            activity.toast("素材不存在")
            return
        }
        val dialog = BaseDialog(activity, R.style.dialog_loading).apply {
            setContentView(R.layout.dialog_loading)
            _initFullTransparent()
            setCancelable(false)
            show()
        }
        val progressView = dialog.findViewById<TextView>(R.id.tv_progress)
        val list = arrayListOf<String>()
        // Type 0 downloads every image, while 1 and 2 download only the first. Any other type
        // passes an empty list to DownloadUtils.
        when (type) {
            0 -> list.addAll(item.imageList!!)
            1 -> list.add(item.imageList!!.first())
            2 -> list.add(item.imageList!!.first())
        }
        DownloadUtils.download(
            list,
            MaterialShareOrDownloadListener(data, activity, type, progressView, item, dialog)
        )
    }

    /**
     * Generic single-choice bottom sheet. Rows are labelled with toString(), and the selection is
     * matched with ==, so current must equal one of the items to appear preselected.
     */
    fun <T> selectItem(activity: Activity, title: String, list: List<T>?, current: T? = null, callback: (T) -> Unit) {
        if (list.isNullOrEmpty()) {
            activity.toast("无可选择项")
            return
        }
        val dialog = BaseDialog(activity).apply {
            setContentView(R.layout.dialog_select_item)
            _setBackgroundColor(Color.TRANSPARENT)
            _setGravity(Gravity.BOTTOM)
            findViewById<TextView>(R.id.tv_title).text = title
            findViewById<View>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            // The adapter is built in a separate function, so the choice travels in this shared
            // holder. The adapter writes the tapped item into it, and the submit button reads it.
            val ref = Ref.ObjectRef<T>()
            ref.element = current
            findViewById<RecyclerView>(R.id.recyclerView).adapter = selectItemAdapter(list, ref)
            findViewById<TextView>(R.id.tv_submit).setOnClickListener {
                // Submitting with nothing chosen shows a toast and keeps the dialog open.
                if (ref.element == null) {
                    activity.toast("请选择")
                    return@setOnClickListener
                }
                callback(ref.element!!)
                dismiss()
            }
            show()
        }
    }

    /**
     * Same as selectItem, plus a search box that filters the list by substring of each item's
     * toString().
     */
    fun <T> selectSearchItem(
        activity: Activity,
        title: String,
        hint: String? = "请输入",
        list: List<T>?,
        current: T? = null,
        callback: (T) -> Unit
    ) {
        if (list.isNullOrEmpty()) {
            activity.toast("无可选择项")
            return
        }
        val dialog = BaseDialog(activity).apply {
            setContentView(R.layout.dialog_select_search_item)
            _setBackgroundColor(Color.TRANSPARENT)
            _setGravity(Gravity.BOTTOM)
            findViewById<TextView>(R.id.tv_title).text = title
            findViewById<View>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            val ref = Ref.ObjectRef<T>()
            ref.element = current
            val edit = findViewById<EditText>(R.id.edit_name).apply {
                this.hint = hint
            }
            // The adapter listens to the EditText itself. _setItemToUpdate stores the full list
            // and shows only the part matching the current text.
            val adapter = selectSearchItemAdapter(edit, ref)
            findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            adapter._setItemToUpdate(list)
            findViewById<TextView>(R.id.tv_submit).setOnClickListener {
                if (ref.element == null) {
                    activity.toast("请选择")
                    return@setOnClickListener
                }
                // A selection that the current filter hides is refused as well. For example, pick
                // B, then type a key that matches only A: submit shows a toast instead of
                // returning B.
                if (!adapter.listData.contains(ref.element!!)) {
                    activity.toast("请选择")
                    return@setOnClickListener
                }
                callback(ref.element!!)
                dismiss()
            }
            show()
        }
    }

    fun showGoodsCoupon(activity: Activity, data: GoodsInfoEntity) {
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_goods_coupon)
            _setBackgroundColor(Color.TRANSPARENT)
            _setGravity(Gravity.BOTTOM)
            // Each coupon row is bound by showGoodsCouponAdapter. Both buttons only dismiss, so
            // this sheet is purely informational.
            findViewById<RecyclerView>(R.id.recyclerView).adapter = showGoodsCouponAdapter(data.couponList)
            findViewById<View>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            findViewById<View>(R.id.tv_confirm).setOnClickListener {
                dismiss()
            }
            show()
        }
    }

    fun showOrderCoupon(activity: Activity, data: OrderPreviewEntity?) {
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_order_coupon)
            _setBackgroundColor(Color.TRANSPARENT)
            _setGravity(Gravity.BOTTOM)
            findViewById<RecyclerView>(R.id.recyclerView).adapter = OrderCouponAdapter(data?.couponList)
            // The total discount is shown negated, with a yuan sign in front of discountCoupon.
            findViewById<TextView>(R.id.tv_total).text = "-¥${data?.discountCoupon}"
            findViewById<View>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            findViewById<View>(R.id.tv_confirm).setOnClickListener {
                dismiss()
            }
            show()
        }
    }

    fun showAfterWay(activity: Activity, orderStatus: String?, callback: (Int) -> Unit) {
        val dialog = BaseDialog(activity).apply {
            setContentView(R.layout.dialog_after_way)
            _setBackgroundColor(Color.TRANSPARENT)
            _setGravity(Gravity.BOTTOM)
            findViewById<View>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            val layout1 = findViewById<View>(R.id.layout_1)
            val layout2 = findViewById<View>(R.id.layout_2)
            // The two options behave as a radio pair: tapping one selects it and clears the other.
            layout1.setOnClickListener {
                it.isSelected = true
                layout2.isSelected = false
            }
            layout2.setOnClickListener {
                layout1.isSelected = false
                it.isSelected = true
            }
            findViewById<TextView>(R.id.tv_submit).setOnClickListener {
                // layout_1 reports 0 and layout_2 reports 1. With neither selected, submit still
                // closes the dialog but never calls back.
                if (layout1.isSelected) {
                    callback(0)
                } else if (layout2.isSelected) {
                    callback(1)
                }
                dismiss()
            }
            show()
        }
    }

    fun showUploadLogistics(activity: BaseActivity, refundOrderSn: String, refundFreight:String?, callback: () -> Unit) {
        // Delegates to AfterLogisticsUploadDialog and discards its callback arguments, passing on
        // only the fact that the upload finished.
        AfterLogisticsUploadDialog(activity).apply {
            _setOnCallBackListener { _, _ ->
                callback()
            }
            showDialog(refundOrderSn,refundFreight)
        }
    }

    fun showVisitorLogin(activity: Activity) {
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_visitor_login)
            _setBackgroundColor(Color.TRANSPARENT)
            findViewById<View>(R.id.tv_cancel).setOnClickListener {
                dismiss()
            }
            // Confirm finishes the current activity, not just the dialog. Cancel only dismisses.
            findViewById<View>(R.id.tv_confirm).setOnClickListener {
                dismiss()
                activity.finish()
            }
            show()
        }
    }

    fun showShareMaterial(activity: Activity, callback: (Int) -> Unit) {
        val dialog = BaseDialog(activity).apply {
            setContentView(R.layout.dialog_share_material_select)
            _setBackgroundColor(Color.TRANSPARENT)
            findViewById<View>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            findViewById<View>(R.id.tv_shareWx).setOnClickListener {
                // Reports 1 for the chat button and 2 for the timeline button. These are the same
                // values that showMaterialShareOrDownload treats as single-image types.
                callback(1)
                dismiss()
            }
            findViewById<View>(R.id.tv_shareWWx).setOnClickListener {
                callback(2)
                dismiss()
            }
            show()
        }
    }


    fun showSelectMonth(activity: Activity, title: String, callback: (Int, Int) -> Unit) {
        // Year and month wheel picker. Both wheels use _PickerLayoutManager with five visible
        // rows, and their selection listeners write into local vars that submit reads.
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_select_month)
            _setBackgroundColor(Color.TRANSPARENT)
            _setGravity(Gravity.BOTTOM)
            findViewById<TextView>(R.id.tv_title).text = title
            val currentYear = Calendar.getInstance().get(Calendar.YEAR)
            val currentMonth = Calendar.getInstance().get(Calendar.MONTH)
            var selectedYear = currentYear
            // Calendar.MONTH is zero-based, so 1 is added to hold a value from 1 to 12; for
            // example, MONTH 0 becomes 1.
            var selectedMonth = currentMonth + 1
            val startYear = 2018 // 起始年份
            // 获取RecyclerView
            val yearRecycler = findViewById<RecyclerView>(R.id.recyclerView1)
            // A wheel position maps to a year as startYear + pos; for example, position 3 is three
            // years after the start year.
            yearRecycler.layoutManager = _PickerLayoutManager(activity, _PickerLayoutManager.VERTICAL, false, 5, 0.3f, 0.8f)
                .apply {
                    _setOnSelectedViewListener { _, pos ->
                        selectedYear = startYear + pos
                    }
                }
            val yearData = mutableListOf<String>()
            // One entry per year from the start year through the current year inclusive, hence the
            // + 1.
            repeat(currentYear - startYear + 1) { yearData.add((startYear + it).toString()) }
            yearRecycler.adapter = SelectMonthAdapter(yearData)

            val monthRecycler = findViewById<RecyclerView>(R.id.recyclerView2)
            monthRecycler.layoutManager = _PickerLayoutManager(activity, _PickerLayoutManager.VERTICAL, false, 5, 0.3f, 0.8f)
                .apply {
                    _setOnSelectedViewListener { _, pos ->
                        selectedMonth = pos + 1
                    }
                }
            val monthData = mutableListOf<String>()
            repeat(12) { monthData.add((it + 1).toString()) }
            monthRecycler.adapter = SelectMonthPaddedAdapter(monthData)

            // Both vars already start at the current year and month, so submit is correct even if
            // no listener fires. These scrolls only move the wheels to match.
            yearRecycler.smoothScrollToPosition(currentYear - startYear)

            monthRecycler.smoothScrollToPosition(abs(currentMonth))
            findViewById<View>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            findViewById<View>(R.id.tv_submit).setOnClickListener {
                callback(selectedYear, selectedMonth)
                dismiss()
            }
            show()
        }

    }


    fun showSelectDay(activity: Activity, title: String, callback: (Int, String, String) -> Unit) {
        // Year, month and day picker covering the current year and the seven before it.
        // selectedCalendar tracks the full chosen date, so month lengths and the future-date check
        // follow real calendar rules.
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_select_day)
            _setBackgroundColor(Color.TRANSPARENT)
            _setGravity(Gravity.BOTTOM)
            findViewById<TextView>(R.id.tv_title).text = title
            val calendar = Calendar.getInstance()
            val currentYear = calendar.get(Calendar.YEAR)
            var currentMonth = calendar.get(Calendar.MONTH)
            val currentDay = calendar.get(Calendar.DAY_OF_MONTH)
            val startYear = currentYear - 7 // 起始年份
            var selectedYear = currentYear
            var selectedMonth = currentMonth + 1
            var selectedDay = currentDay
            val selectedCalendar = Calendar.getInstance()
            // The day wheel starts with as many entries as the current month has days; for
            // example, 30 for a 30-day month.
            val dayAdapter = DayAdapter(mutableListOf<String>().apply {
                repeat(calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) { add((it + 1).toString()) }
            })
            // 获取RecyclerView
            val yearRecycler = findViewById<RecyclerView>(R.id.recyclerView1)
            val monthRecycler = findViewById<RecyclerView>(R.id.recyclerView2)
            val dayRecycler = findViewById<RecyclerView>(R.id.recyclerView3)
            yearRecycler.layoutManager = _PickerLayoutManager(activity, _PickerLayoutManager.VERTICAL, false, 5, 0.3f, 0.8f)
                .apply {
                    // Changing the year keeps the chosen day if it exists in the new year,
                    // otherwise clamps it to the month's last day; for example, 29 February moved
                    // to a non-leap year becomes 28. The day list is rebuilt only when the day
                    // count changes.
                    _setOnSelectedViewListener { _, pos ->
                        selectedYear = startYear + pos
                        val temp = selectedCalendar.get(Calendar.DAY_OF_MONTH) // 取出选择的那天
                        // The day is set to 1 before the year or month changes so that Calendar
                        // cannot roll over. For example, day 31 with the month set to February
                        // would otherwise land in March.
                        selectedCalendar.set(Calendar.DAY_OF_MONTH, 1)
                        selectedCalendar.set(Calendar.YEAR, selectedYear)
                        val maximum = selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                        selectedCalendar.set(Calendar.DAY_OF_MONTH, min(temp, maximum)) // 重新设定日期
                        selectedDay = selectedCalendar.get(Calendar.DAY_OF_MONTH)
                        if (maximum != dayAdapter.itemCount) {
                            val list = mutableListOf<String>()
                            repeat(maximum) { list.add((it + 1).toString()) }
                            dayAdapter._setItemToUpdate(list)
                        }
                    }
                }
            val yearData = mutableListOf<String>()
            repeat(currentYear - startYear + 1) { yearData.add((startYear + it).toString()) }
            yearRecycler.adapter = SelectDayAdapter(yearData)

            monthRecycler.layoutManager = _PickerLayoutManager(activity, _PickerLayoutManager.VERTICAL, false, 5, 0.3f, 0.8f)
                .apply {
                    // The guard skips the work when the wheel reports the month already held. pos
                    // is zero-based like Calendar.MONTH, so it is set on the calendar as is and
                    // stored as pos + 1.
                    _setOnSelectedViewListener { _, pos ->
                        if (selectedMonth != pos + 1) {
                            selectedMonth = pos + 1
                            val temp = selectedCalendar.get(Calendar.DAY_OF_MONTH) // 取出选择的那天
                            selectedCalendar.set(Calendar.DAY_OF_MONTH, 1)
                            selectedCalendar.set(Calendar.MONTH, pos)
                            val maximum = selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                            selectedCalendar.set(Calendar.DAY_OF_MONTH, min(temp, maximum)) // 重新设定日期
                            selectedDay = selectedCalendar.get(Calendar.DAY_OF_MONTH)
                            if (maximum != dayAdapter.itemCount) {
                                val list = mutableListOf<String>()
                                repeat(maximum) { list.add((it + 1).toString()) }
                                dayAdapter._setItemToUpdate(list)
                            }
                        }
                    }
                }
            monthRecycler.adapter = SelectDayPaddedAdapter(mutableListOf<String>().apply {
                repeat(12) { add((it + 1).toString()) }
            })

            dayRecycler.layoutManager = _PickerLayoutManager(activity, _PickerLayoutManager.VERTICAL, false, 5, 0.3f, 0.8f)
                .apply {
                    // Day wheel position 0 is day 1. The calendar receives the same day, so the
                    // future-date check sees it.
                    _setOnSelectedViewListener { _, pos ->
                        selectedDay = pos + 1
                        selectedCalendar.set(Calendar.DAY_OF_MONTH, selectedDay)
                    }
                }
            dayRecycler.adapter = dayAdapter

            // Each wheel scrolls to today's entry, matching the vars, which also start at today.
            yearRecycler.smoothScrollToPosition(currentYear - startYear)
            monthRecycler.smoothScrollToPosition(currentMonth)
            dayRecycler.smoothScrollToPosition(currentDay - 1)
            findViewById<View>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            findViewById<View>(R.id.tv_submit).setOnClickListener {
                // Any date after now is refused. selectedCalendar keeps the time of day from when
                // the dialog opened, so choosing today passes.
                if (selectedCalendar.time.compareTo(Calendar.getInstance().time) > 0) {
                    activity.toast("宝宝这时候还没出生呢~")
                    return@setOnClickListener
                }
                // Month and day are zero-padded to two digits, so 3 becomes 03 and 12 stays 12.
                // The year goes out as an Int.
                val s1 = if (selectedMonth > 9) selectedMonth.toString() else "0${selectedMonth}"
                val s2 = if (selectedDay > 9) selectedDay.toString() else "0${selectedDay}"
                callback(selectedYear, s1, s2)
                dismiss()
            }
            show()
        }

    }

    /**显示专题demo**/
    fun showTopicDemo(activity: Activity,resId:Int) {
        // Shows the given drawable resource as an example image with a single dismiss button.
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_topic_demo)
            _setBackgroundColor(Color.TRANSPARENT)
            findViewById<ImageView>(R.id.iv_demo).setImageResource(resId)
            findViewById<View>(R.id.tv_confirm).setOnClickListener {
                dismiss()
            }
            show()
        }
    }
    fun showCheckHeight(activity: Activity) {
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_check_height)
            _setBackgroundColor(Color.TRANSPARENT)
            // A plain notice whose only button dismisses it.
            findViewById<View>(R.id.tv_confirm).setOnClickListener {
               dismiss()
            }
            show()
        }
    }
    fun showInputHeight(activity: Activity,callback: (String) -> Unit) {
        // Digit-pad height entry. Keys append to tv_value, limited to three whole digits and one
        // decimal, and confirm sends the value formatted to one decimal.
        val dialog = BaseDialog(activity).apply {
            setContentView(R.layout.dialog_input_height)
            _setBackgroundColor(Color.TRANSPARENT)
            _setGravity(Gravity.BOTTOM)
            val valueView = findViewById<TextView>(R.id.tv_value)
            findViewById<View>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            findViewById<View>(R.id.tv_confirm).setOnClickListener {
                val value = valueView.text.toString()
                if (value.isEmpty()) {
                    activity.toast("请输入宝宝身高")
                    return@setOnClickListener
                }
                // Confirm sends exactly one decimal place: 98 becomes 98.0 and 98.5 stays 98.5.
                val format = if (value.isBlank()) "" else DecimalFormat("0.0").format(_Doubles.toDouble(value))
                callback(format)
                dismiss()
            }
            val listener = View.OnClickListener {
                val str = valueView.text.toString()
                // 判断数字+小数点的位数
                if (str.contains(".")) {
                    // With a point present, a digit is refused once one decimal exists; without a
                    // point, once three digits exist. So 123 and 12.5 are full, yet the point key
                    // can still turn 123 into "123.".
                    if (str.length - str.lastIndexOf(".") - 1 >= 1) return@OnClickListener
                } else {
                    if (str.length >= 3) return@OnClickListener
                }
                when (it.id) {
                    R.id.tv_0 -> valueView.append("0")
                    R.id.tv_1 -> valueView.append("1")
                    R.id.tv_2 -> valueView.append("2")
                    R.id.tv_3 -> valueView.append("3")
                    R.id.tv_4 -> valueView.append("4")
                    R.id.tv_5 -> valueView.append("5")
                    R.id.tv_6 -> valueView.append("6")
                    R.id.tv_7 -> valueView.append("7")
                    R.id.tv_8 -> valueView.append("8")
                    R.id.tv_9 -> valueView.append("9")
                }
                var body = valueView.text.toString()
                // After each digit the text is parsed and reformatted with 0.#, which drops
                // leading zeros and a trailing .0: 05 becomes 5 and 12.0 becomes 12. The exact
                // text 0.0 is skipped, so typing 0, point, 0 keeps 0.0.
                if (body != "0.0") {
                    body = DecimalFormat("0.#").format(_Doubles.toDouble(body))
                    valueView.text = body
                }
            }
            findViewById<View>(R.id.tv_0).setOnClickListener(listener)
            findViewById<View>(R.id.tv_1).setOnClickListener(listener)
            findViewById<View>(R.id.tv_2).setOnClickListener(listener)
            findViewById<View>(R.id.tv_3).setOnClickListener(listener)
            findViewById<View>(R.id.tv_4).setOnClickListener(listener)
            findViewById<View>(R.id.tv_5).setOnClickListener(listener)
            findViewById<View>(R.id.tv_6).setOnClickListener(listener)
            findViewById<View>(R.id.tv_7).setOnClickListener(listener)
            findViewById<View>(R.id.tv_8).setOnClickListener(listener)
            findViewById<View>(R.id.tv_9).setOnClickListener(listener)
            findViewById<View>(R.id.tv_point).setOnClickListener {
                // The point key adds at most one point and is not limited by the three-digit rule.
                if (!valueView.text.toString().contains(".")) valueView.append(".")
            }
            findViewById<View>(R.id.tv_clear).setOnClickListener {
                // Clear empties the value, so confirm shows a toast until a digit is entered.
                valueView.text = ""
            }
            show()
        }
    }
    fun showRemoveAccount(activity:Activity,msg:String,callback: () -> Unit){
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_account_remove)
            _setBackgroundColor(Color.TRANSPARENT)
            findViewById<TextView>(R.id.tv_message).text = msg
            findViewById<View>(R.id.tv_cancel).setOnClickListener {
                dismiss()
            }
            findViewById<View>(R.id.tv_confirm).setOnClickListener {
                // Confirm runs the callback then dismisses. Cancel only dismisses.
                callback()
                dismiss()
            }
            show()
        }
    }

    fun showInputDialog(activity: Activity, title: String, value: String, hint: String, callback: (String) -> Unit) {
        // Positive-integer input. A value of "0" opens the box empty so the hint shows, and
        // confirm passes on only text that parses to an Int above zero.
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_input_number)
            _setBackgroundColor(Color.TRANSPARENT)
            _setGravity(Gravity.BOTTOM)
            findViewById<TextView>(R.id.tv_title).text = title
            val confirmView = findViewById<View>(R.id.tv_confirm)
            val text = findViewById<EditText>(R.id.edit_value).apply {
                // The watcher is attached before the text is set, so the prefilled value already
                // enables or disables confirm.
                addTextChangedListener(showInputDialogWatcher(confirmView))
                if (value == "0") {
                    setText("")
                } else {
                    _EditTexts.setText(this, value)
                }
                this.hint = hint
            }
            findViewById<View>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            findViewById<View>(R.id.tv_cancel).setOnClickListener {
                dismiss()
            }
            confirmView.setOnClickListener {
                val s = text.text.toString()
                if (s.isEmpty()) {
                    activity.toast("请输入${title}")
                    return@setOnClickListener
                }
                // The elvis operator binds tighter than <=, so this reads (toIntOrNull() ?: 0) <=
                // 0. Text that is not an Int, exceeds Int, or is zero or negative shows a toast: 5
                // passes, while 0 and 99999999999 fail.
                if (s.toIntOrNull() ?: 0 <= 0) {
                    activity.toast("只能输入正整数")
                    return@setOnClickListener
                }
                callback(s)
                dismiss()
            }
            show()
        }
    }

    fun getSignAgreement(
        activity: BaseActivity,
        list: List<OperatorAgreementEntity>,
        callback: () -> Unit = {}
    ): Dialog {
        // Agreement gate, returned unshown and not cancelable. Confirm requires every item to be
        // signed. Cancel always closes, and calls back only when nothing is left unsigned.
        val dialog = BaseDialog(activity).apply {
            setContentView(R.layout.dialog_agreement_sign)
            _setBackgroundColor(Color.TRANSPARENT)
            setCancelable(false)
            val adapter = getSignAgreementAdapter(list, activity)
            findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            //确定
            findViewById<View>(R.id.tv_confirm).setOnClickListener {
                // Unsigned items are read from the adapter's list. The sign adapter sets isSign on
                // those items when WebSignActivity returns RESULT_OK. Titles of unsigned items are
                // joined with commas in the toast.
                val notSign = adapter.listData.filter { !it.isSign }
                if (notSign.isNotEmpty()) {
                    activity.showToast("您有:[${notSign.joinToString(",") { it.title }}]未确认签约，请先查看并确认")
                    return@setOnClickListener
                }
                dismiss()
                callback()
            }
            //取消
            findViewById<View>(R.id.tv_cancel).setOnClickListener {
                dismiss()
                val notSign = adapter.listData.filter { !it.isSign }
                if (notSign.isEmpty()) {
                    callback()
                }
            }
        }
        return dialog
    }
    fun showInputPhone(activity: BaseActivity, callback: (String) -> Unit){
        // Phone entry checked by _Strings.isMobilePhone on confirm. A failing number shows the
        // inline hint and keeps the dialog open, and the watcher hides the hint again on the next
        // edit.
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_input_phone)
            _setBackgroundColor(Color.TRANSPARENT)
            _setGravity(Gravity.BOTTOM)
            val text = findViewById<EditText>(R.id.edit_phone)
            val hint = findViewById<TextView>(R.id.tv_hint)
            val confirmView = findViewById<View>(R.id.tv_confirm)
            text.addTextChangedListener(showInputPhoneWatcher(hint, confirmView))
            findViewById<View>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            findViewById<View>(R.id.tv_cancel).setOnClickListener {
                dismiss()
            }
            confirmView.setOnClickListener {
                val value = text.text.toString()
                if (!_Strings.isMobilePhone(value)) {
                    hint.visibility = View.VISIBLE
                    hint.text = "手机号有误，请重新输入"
                    return@setOnClickListener
                }
                dismiss()
                callback(value)
            }
            show()
        }
    }
    private fun saveGallery(activity: Activity,dialog: Dialog,screenView: View){
        // From API 29, a MediaStore insert into shared Pictures needs no storage permission, so
        // the save runs at once. Below that, WRITE_EXTERNAL_STORAGE is requested first. The
        // activity must be a FragmentActivity for the cast below.
        if (Build.VERSION.SDK_INT >= 29) {
            saveBitmapToGallery(screenView)
            Toast.makeText(activity, "已保存到相册", Toast.LENGTH_SHORT).show()
            dialog.dismiss()
        } else {
            _Permissions._requestPermission(activity as FragmentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) { it, _ ->
                if (it) {
                    saveBitmapToGallery(screenView)
                    Toast.makeText(activity, "已保存到相册", Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                } else {
                    // On refusal only a toast shows, and the dialog stays open.
                    Toast.makeText(activity, "请先授权图片存储权限", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    private fun saveBitmapToGallery(screenView: View){
        // Draws the view at its current laid-out size into an ARGB_8888 bitmap. createBitmap
        // throws for a zero width or height, so the view must already have been laid out.
        val bitmap = Bitmap.createBitmap(screenView.width, screenView.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screenView.draw(canvas)
        // The file name is the current time in milliseconds plus .png.
        screenView.context.saveBitmapToGalleryBy29(bitmap, "${System.currentTimeMillis()}.png")
    }
    /**
     * Handles both sides of Android Q despite the suffix: Q and later set RELATIVE_PATH to
     * Pictures, while older versions put the absolute file path into DATA.
     */
    private fun Context.saveBitmapToGalleryBy29(bitmap: Bitmap, fileName: String) {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")

        // 设置图片路径到通用存储路径（注意需要动态权限）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        } else {
            values.put(
                MediaStore.Images.Media.DATA,
                File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName).path
            )
        }

        // 数据写入 MediaStore 并返回 ContentUri
        // 将图片保存到相册
        val resolver = contentResolver
        // insert can return null. In that case nothing is written and no error is reported.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        uri?.let {
            var outputStream: OutputStream? = null
            try {
                outputStream = resolver.openOutputStream(it)
                // PNG is lossless, so compress ignores the quality value of 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } finally {
                // The stream is closed in finally whether compress ran or opening the stream
                // failed. Errors while closing are only logged.
                outputStream?.let { out ->
                    try {
                        out.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    fun showBillingActiveRule(
        activity: Activity,
        textRule: String?,
        list: List<MemberActCardEntity.Mechanism>
    ) {
        // Rule sheet. HTML rule text is shown only when present, and each mechanism lists its
        // pool, the quantity required across its SKUs, and its gifts.
        BaseDialog(activity).apply {
            setContentView(R.layout.dialog_billing_active_rule)
            _setBackgroundColor(Color.TRANSPARENT)
            _setGravity(Gravity.BOTTOM)
            findViewById<View>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
            if(textRule.isNullOrEmpty()) {
                findViewById<View>(R.id.layout_rule).visibility = View.GONE
            } else {
                findViewById<View>(R.id.layout_rule).visibility = View.VISIBLE
                // Html.fromHtml turns the rule markup into styled text for the TextView.
                findViewById<TextView>(R.id.tv_rule).text = Html.fromHtml(textRule)
            }
            // Ten circled numerals label the first ten mechanisms in order.
            findViewById<RecyclerView>(R.id.recyclerView).adapter = showBillingActiveRuleAdapter(list, mutableListOf("①","②","③","④","⑤","⑥","⑦","⑧","⑨","⑩"))
            show()
        }

    }

    /**
     * Listener for showMaterialDownload. Each downloaded file is decoded and saved to the gallery
     * as it arrives, and the view shows progress + 1 out of total: progress 1 of 5 reads 2/5.
     */
    private fun showMaterialDownloadListener(tvProgress: TextView, activity: Activity, dialog: BaseDialog) =
        object : DownloadUtils.OnDownloadListener2 {
            // 逐张保存到相册
            override fun onDownloading(total: Int, progress: Int, file: File) {
                tvProgress.visibility = View.VISIBLE
                tvProgress.text = "${progress + 1}/$total"
                // decodeFile loads the full image into memory for each file before it is passed to
                // the gallery save.
                _Bitmaps.saveBitmapToGallery(activity, BitmapFactory.decodeFile(file.path))
            }

            // Once all files are done, the loading dialog closes and the success dialog opens.
            override fun onDownloadSuccess(list: List<File>) {
                dialog.dismiss()
                showMaterialSuccess(activity)
            }
        }

    /**
     * Single-select adapter. Each bind highlights the row equal to ref.element, and a tap stores
     * the item and redraws all rows so the previous highlight clears.
     */
    private fun <T> selectItemAdapter(list: List<T>, ref: Ref.ObjectRef<T>) =
        object : _BaseRecyclerAdapter<T>(R.layout.item_list_select_item, list) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: T) {
                holder.getView<TextView>(R.id.tv_name).text = item.toString()
                holder.getView<View>(R.id.layout_name).isSelected = item == ref.element
                holder.rootView.setOnClickListener {
                    ref.element = item
                    notifyDataSetChanged()
                }
            }
        }

    /** 按输入的内容过滤列表 */
    private fun <T> selectSearchItemAdapter(edit: EditText, ref: Ref.ObjectRef<T>) =
        object : _BaseRecyclerAdapter<T>(R.layout.item_list_select_item) {
            // allData keeps the unfiltered list, while the base adapter's listData holds only the
            // rows matching the key.
            private val allData = mutableListOf<T>()

            init {
                // Every text change refilters from allData.
                edit.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        filter()
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })
            }

            // Overridden so that callers set the full list, which is kept in allData and then
            // filtered, instead of replacing the shown rows directly.
            override fun _setItemToUpdate(list: List<T>?) {
                allData.clear()
                if (list != null) allData.addAll(list)
                filter()
            }

            private fun filter() {
                val key = edit.text.toString().trim()
                // The key is trimmed, and an empty key shows everything. Otherwise matching is a
                // case-sensitive substring test on toString(): key " ap " keeps "apple" but not
                // "Apple".
                super._setItemToUpdate(allData.filter { key.isEmpty() || it.toString().contains(key) })
            }

            // Same highlight-and-tap logic as selectItemAdapter, applied to the filtered rows.
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: T) {
                holder.getView<TextView>(R.id.tv_name).text = item.toString()
                holder.getView<View>(R.id.layout_name).isSelected = item == ref.element
                holder.rootView.setOnClickListener {
                    ref.element = item
                    notifyDataSetChanged()
                }
            }
        }

    private fun showGoodsCouponAdapter(couponList: List<GoodsInfoEntity.CouponItem>?) =
        object : _BaseRecyclerAdapter<GoodsInfoEntity.CouponItem>(R.layout.item_list_order_hint_coupon, couponList) {
            // Each row shows the coupon's couponName and its actRule text.
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: GoodsInfoEntity.CouponItem) {
                holder.getView<TextView>(R.id.tv_name).text = item.couponName
                holder.getView<TextView>(R.id.tv_price).text = item.actRule
            }
        }

    /** 有输入时才可确定 */
    private fun showInputDialogWatcher(confirmView: View) = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            confirmView.isEnabled = !s.isNullOrEmpty()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /** 重新输入时隐藏错误提示 */
    private fun showInputPhoneWatcher(hint: TextView, confirmView: View) = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            hint.visibility = View.GONE
            confirmView.isEnabled = !s.isNullOrEmpty()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /** 点击查看协议, 确认签约返回后标记为已签 */
    private fun getSignAgreementAdapter(list: List<OperatorAgreementEntity>, activity: BaseActivity) =
        object : _BaseRecyclerAdapter<OperatorAgreementEntity>(R.layout.item_list_select_item, list) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: OperatorAgreementEntity) {
                holder.getView<TextView>(R.id.tv_name).text = item.title
                // The row highlight mirrors item.isSign, so a signed agreement appears selected
                // after the redraw.
                holder.getView<View>(R.id.layout_name).isSelected = item.isSign
                holder.rootView.setOnClickListener {
                    // The launcher is declared first so its own result callback can unregister it.
                    // Registering on the registry by key without a LifecycleOwner is allowed after
                    // the activity has started, which a click handler needs, but such a
                    // registration must be removed by hand.
                    var launcher: ActivityResultLauncher<Intent>? = null
                    launcher = activity.activityResultRegistry.register("sign_${item.id}", ActivityResultContracts.StartActivityForResult()) {
                        launcher?.unregister()
                        // Only RESULT_OK marks the agreement signed. The item object itself
                        // changes, so the dialog's confirm and cancel checks see it.
                        if (it.resultCode == Activity.RESULT_OK) {
                            item.isSign = true
                            notifyDataSetChanged()
                        }
                    }
                    // The agreement entity travels as extra_data, so it must be a type an Intent
                    // extra can carry.
                    launcher.launch(Intent(activity, WebSignActivity::class.java).putExtra("extra_data", item))
                }
            }
        }

    private fun showBillingActiveRuleAdapter(list: List<MemberActCardEntity.Mechanism>, symbols: MutableList<String>) =
        object : _BaseRecyclerAdapter<MemberActCardEntity.Mechanism>(R.layout.item_list_gift_rule, list) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: MemberActCardEntity.Mechanism) {
                // Positions past the ten symbols fall back to a number and a dot: position 10
                // gives "11." before the pool name.
                holder.getView<TextView>(R.id.tv_index).text = "${symbols.getOrElse(position) { "${position + 1}." }}${item.poolName}"
                // SKU names are joined with the ideographic comma, and gifts are listed one per
                // line below.
                holder.getView<TextView>(R.id.tv_rule).text = "购买以下商品满${item.buyQuantity}件：${item.skuName.joinToString("、")}"
                holder.getView<TextView>(R.id.tv_gift).text = item.mechanismGifts.joinToString("\n") { it.giftName }
            }
        }
}
