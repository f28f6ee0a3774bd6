/*
 * Sends requests to WeChat through a single IWXAPI built from the application context and
 * Constant.WX_APP_ID. The share methods build a WXMediaMessage holding an image, a web page or a
 * mini-program card, wrap it in a SendMessageToWX.Req with a time-stamped transaction and a scene,
 * and call api.sendReq. The launch methods send a WXLaunchMiniProgram.Req with a mini-program id
 * and path instead. Image shares round the bitmap's corners, let createWXImageObject choose
 * between inline PNG bytes and a shared file URI by size, and attach a 150x150 thumbnail.
 * bmpToByteArray recycles its input when passed true, so that bitmap must not be used afterwards.
 */
package com.syrazo.nestle.tools

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Build
import android.text.TextUtils
import android.view.View

import com.syrazo.nestle._app
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.selsaza.core.manager._FileManager
import com.selsaza.core.utils._Bitmaps
import com.selsaza.core.utils._Files
import com.selsaza.core.utils._Uris
import com.selsaza.kotlin.dp

import java.io.ByteArrayOutputStream
import java.net.URLEncoder

object WXUtils {
    /**
     * The two values map to the SendMessageToWX.Req scene constants in shareImage.
     */
    enum class WXScene {
        WXSceneSession, WXSceneTimeline
    }

    /**
     * Created once when WXUtils is first used, and shared by every request.
     */
    private val api: IWXAPI = WXAPIFactory.createWXAPI(_app, Constant.WX_APP_ID)

    fun shareImage(rootView: View, wXSceneSession: WXScene) {
        // Captures rootView and rounds its corners by 16dp before building the message.
        val bitmap = _Bitmaps.toRoundedCornerBitmap(_Bitmaps.screenCapture(rootView), 16.dp())
        val imageObject: WXImageObject = createWXImageObject(bitmap)
        val message = WXMediaMessage()
        message.mediaObject = imageObject
        //设置缩略图
        val thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true)
        // The rounded bitmap is recycled only after createWXImageObject has read it and the
        // thumbnail copy has been made. The thumbnail is in turn recycled by bmpToByteArray.
        bitmap.recycle()
        message.thumbData = bmpToByteArray(thumbBmp, true)
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("img")
        req.message = message

        when (wXSceneSession) {
            WXScene.WXSceneSession ->
                req.scene = SendMessageToWX.Req.WXSceneSession

            WXScene.WXSceneTimeline ->
                req.scene = SendMessageToWX.Req.WXSceneTimeline
        }

        api.sendReq(req)
    }

    /**
     * Same flow as the view-based overload, but for a bitmap the caller already has.
     */
    fun shareImage(bitmap: Bitmap, wXSceneSession: WXScene) {
        val bmp = _Bitmaps.toRoundedCornerBitmap(bitmap, 16.dp())
        val imageObject: WXImageObject = createWXImageObject(bmp)
        val message = WXMediaMessage()
        message.mediaObject = imageObject
        //设置缩略图
        val thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true)
        bmp.recycle()
        message.thumbData = bmpToByteArray(thumbBmp, true)
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("img")
        req.message = message

        when (wXSceneSession) {
            WXScene.WXSceneSession ->
                req.scene = SendMessageToWX.Req.WXSceneSession

            WXScene.WXSceneTimeline ->
                req.scene = SendMessageToWX.Req.WXSceneTimeline
        }

        api.sendReq(req)
    }

    fun gotoPay(activity: Activity, orderCode: String) {
        val req = WXLaunchMiniProgram.Req()
        req.userName = "YOUR_MINI_PROGRAM_ID"
        // The order code is passed in the mini-program path query, and the program type comes from
        // Constant.miniProgramType.
        req.path = "pages/start/start?p=5&orderCode=$orderCode&payType=6"
        req.miniprogramType = Constant.miniProgramType
        api.sendReq(req)
    }

    fun gotoLLZFPay(activity: Activity, gh_appid: String, token: String) {
        val req = WXLaunchMiniProgram.Req()
        req.userName = gh_appid
        // The token and this app's package name travel in the path, and the release build of the
        // target mini program is always opened.
        req.path = "/pages/pay/index?token=$token&pkg_name=${activity.packageName}"
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        api.sendReq(req)
    }

    fun shareAgreeUrl(activity: Activity) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = "https://files.example/docs/authorization.docx"
        val msg = WXMediaMessage(webpage)
        msg.title = "授权书"
        msg.description = "请查收"
        // The thumbnail is the launcher icon scaled to 70dp square; bmpToByteArray recycles the
        // scaled copy.
        var bmp = BitmapFactory.decodeResource(activity.resources, R.mipmap.ic_launcher)
        val thumbBmp = _Bitmaps.scaleBitmap(bmp, 70.dp(), 70.dp())
        msg.thumbData = bmpToByteArray(thumbBmp, true)
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        api.sendReq(req)
    }

    fun shareProgram(rootView: View) {
        //微信小程序跳转小程序
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = "http://www.qq.com" // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = Constant.miniProgramType // 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID"
        miniProgramObj.path = "pages/goods/detail?skuId="

        val msg = WXMediaMessage(miniProgramObj)

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        // The thumbnail is drawn from rootView 100 ms after the call, and the request is sent only
        // then. RGB_565 drops the alpha channel.
        rootView.postDelayed({
            val bmp = Bitmap.createBitmap(rootView.measuredWidth, rootView.measuredHeight, Bitmap.Config.RGB_565)
            val canvas = Canvas(bmp)
            rootView.draw(canvas)
            msg.setThumbImage(bmp)

            api.sendReq(req)
        }, 100)

    }

    /**
     * 创建图片消息对象
     *
     * @param bmp 待分享的Bitmap
     * @return 图片消息对象
     */
    private fun createWXImageObject(bmp: Bitmap): WXImageObject {
        val file = _FileManager.getCacheFile("${bmp.hashCode()}.png")
        val bytes = bmpToByteArray(bmp, false)
        // PNGs larger than 491520 bytes are written to a cache file named by the bitmap's hashCode
        // and passed as a URI. From Android N, read access to that URI is granted to the WeChat
        // package. Smaller PNGs go inline as bytes.
        val imageObject: WXImageObject = if (bytes.size > 491520) {
            WXImageObject().apply {
                //路径宜为app私有外部存储目录
                _Files.saveToFile(bmp, file.path)
                val uri = _Uris.fromFile(_app, file)
                //授权给微信访问路径
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    _app.grantUriPermission("com.tencent.mm",
                            uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                imagePath = uri.toString()
            }
        } else {
            WXImageObject(bytes)
        }
        return imageObject
    }

    private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        // PNG is lossless, so the quality argument of 100 does not change the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * The cipher text and target page are URL-encoded as UTF-8. When there is no cipher text, no
     * path is set.
     */
    fun gotoSchool(ciphertext: String?) {
        val req = WXLaunchMiniProgram.Req()
        req.userName = "YOUR_SCHOOL_MINI_PROGRAM_ID"
        if (!ciphertext.isNullOrEmpty()) {
            req.path = "/pages/login/autologin/index?ciphertext=${URLEncoder.encode(ciphertext, "UTF-8")}" +
                    "&toPath=${URLEncoder.encode("/pages/index/index", "UTF-8")}&platformId=CHUNZHU"
        }
        req.miniprogramType = Constant.miniProgramType
        api.sendReq(req)
    }

    private fun buildTransaction(type: String): String {
        // The transaction id is the type followed by the current time in milliseconds, or just the
        // time when type is empty.
        return if (TextUtils.isEmpty(type)) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    fun isWXAppInstalled(): Boolean {
        return api.isWXAppInstalled
    }
}
