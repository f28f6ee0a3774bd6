/*
 * Wraps the Unicorn (QiYu) customer-service SDK for the app. It configures the SDK at application
 * start. When a logged-in user reaches the main screen, it starts the SDK and registers an
 * unread-count listener. It also opens chat screens that carry goods, order or page context. Each
 * chat opening first re-sends the current user's profile, built from UserInfoManager, and opens
 * the chat only from that call's callback. The isInit flag pairs mainActivityInit with
 * closeMainActivity, so start-up and listener registration happen once per main-screen lifetime.
 */
package com.syrazo.nestle.tools

import android.app.Activity

import com.syrazo.nestle.AppApplication
import com.syrazo.nestle.entity.GoodsInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.qiyukf.nimlib.sdk.RequestCallback
import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig
import com.qiyukf.nimlib.sdk.msg.constant.NotificationExtraTypeEnum
import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.ProductDetail
import com.qiyukf.unicorn.api.UICustomization
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.UnreadCountChangeListener
import com.qiyukf.unicorn.api.YSFOptions
import com.qiyukf.unicorn.api.YSFUserInfo
import com.selsaza.core.debug.LogUtil
import com.selsaza.core.utils._Strings

import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

object QiYu {

    // 已登录时（进入MainActivity)执行一次初始化
    private var isInit = false

    /**
     * 七鱼SDK初始化，需要全局调用一次
     * @param application
     */
    fun applicationInit(application: AppApplication) {
        //获取YSFOptions初始化自定义属性配置
        val options = YSFOptions()
        val config = StatusBarNotificationConfig()
        config.notificationExtraType = NotificationExtraTypeEnum.MESSAGE
        options.statusBarNotificationConfig = config
        val ui = UICustomization()
        ui.hideLeftAvatar = false  // 对方头像否可见
        ui.hideLeftName = false  // 	对方昵称否可见
        ui.hideRightAvatar = false  //	自己的头像可见
        ui.isShowTitleAvatar = true
        ui.hideAudio = true
        ui.hideKeyboardOnEnterConsult = true
        options.uiCustomization = ui
        // Hands the options and a GlideImageLoader to the SDK, so chat images are fetched through
        // Glide using the application context.
        Unicorn.config(
            application,
            "YOUR_QIYU_APP_KEY",
            options,
            GlideImageLoader(application)
        )
    }

    /**
     * 在MainActivity中调用一次
     */
    fun mainActivityInit(activity: Activity) {
        // A logged-out user skips start-up entirely. A repeated call while isInit is true does
        // nothing, so the listener is not registered twice.
        if (UserInfoManager.isLogin() && !isInit) {
            isInit = true
            Unicorn.initSdk()
            Unicorn.setUserInfo(getUserInfo())
            // The true argument registers the shared listener instance; closeMainActivity passes
            // false with the same instance to remove it.
            Unicorn.addUnreadCountChangeListener(listener, true)
        }
    }

    /**
     * 关闭主页面后，调用一次，清除监听器，并标记未初始化状态
     */
    fun closeMainActivity() {
        // Clearing the flag lets the next mainActivityInit repeat SDK start-up and user setup, for
        // example after another login.
        isInit = false
        Unicorn.addUnreadCountChangeListener(listener, false)
    }

    // 打开客服对话框
    fun openServiceActivityForGoods(activity: Activity, goods: GoodsInfoEntity?) {
        // Card type 0 carries goods fields. With a null goods, every field is null, the note reads
        // "价格：null", and the category falls to 一般贸易商品 because tradeType is not "2".
        val productDetail = ProductDetail.Builder()
            .setCardType(0)
            .setTitle(goods?.goodsName)
            .setGoodsId(goods?.goodsId)
            .setSendByUser(true)
            .setNote("价格：${goods?.priceRetail}")
            .setPicture(goods?.frontCoverImage?.split(",")?.firstOrNull())
            .setGoodsCName(if (goods?.tradeType == "2") "跨境商品" else "一般贸易商品")
            .build()
        gotoServiceActivity(activity, "商品详情", productDetail)
    }

    fun openServiceActivityForOrder(
        activity: Activity,
        pageName: String,
        orderCode: String?,
        image: String?
    ) {
        // Card type 1 carries only the order code and picture, with no title or price.
        val productDetail = ProductDetail.Builder()
            .setCardType(1)
            .setSendByUser(true)
            .setOrderId(orderCode)
            .setPicture(image)
            .build()
        gotoServiceActivity(activity, pageName, productDetail)
    }

    // 打开客服对话框
    fun openServiceActivityForPage(activity: Activity, pageName: String) {
        gotoServiceActivity(activity, pageName = pageName, info = null)
    }


    // 打开客服对话框，并带上信息发送给用户和七鱼系统
    private fun gotoServiceActivity(
        activity: Activity,
        pageName: String,
        info: ProductDetail? = null
    ) {
        // The chat opens only inside this callback, so the user profile has been submitted before
        // the conversation starts.
        Unicorn.setUserInfo(getUserInfo(), object : RequestCallback<Void?> {
            /**
             * 用户信息设置成功后，打开客服对话框。
             */
            override fun onSuccess(param: Void?) {
                // robotFirst false and the fixed groupId route the consult toward the human
                // service group. The card is attached only when info is non-null, so page-only
                // openings send no card.
                val source = ConsultSource("android", pageName, "").apply {
                    robotFirst = false
                    // 转人工服务时指定客服组
                    groupId = 582970903
                    // 可选参数，当联系客服时，可以由用户传递的商品信息。
                    info?.let {
                        productDetail = it
                    }
                }
                Unicorn.openServiceActivity(activity, "联系客服", source)
            }

            /**
             * 用户信息设置失败，错误码为702时注销后仍打开客服对话框，其他错误码只记录日志。
             */
            override fun onFailed(errorCode: Int) {
                // Only error code 702 still opens the chat, and it first calls Unicorn.logout; the
                // source is rebuilt the same way as in onSuccess.
                if (errorCode == 702) {
                    Unicorn.logout()
                    val source = ConsultSource("android", pageName, "").apply {
                        robotFirst = false
                        // 转人工服务时指定客服组
                        groupId = 582970903
                        info?.let {
                            productDetail = it
                        }
                    }
                    Unicorn.openServiceActivity(
                        activity,  /*上下文*/
                        "联系客服",  /*聊天窗口的标题*/
                        source
                        /*跳转客户端的指定页面*/
                    )
                } else {
                    // For any other error code, and for onException below, no chat screen opens;
                    // the failure is only logged.
                    LogUtil.e("Unicorn 发生错误${errorCode}")
                }
            }

            override fun onException(exception: Throwable) {
                exception.printStackTrace()
            }
        })
    }

    /**
     * 根据当前登录的门店或店员构建七鱼用户信息
     */
    private fun getUserInfo(): YSFUserInfo {
        val userInfo = YSFUserInfo()
        val isStoreMainAccount = UserInfoManager.isStoreMainAccount()
        // 用户唯一标识,此字段为必填项
        if (isStoreMainAccount) {
            // Store accounts use the store id and staff accounts use employeeId. For example, id
            // 15 gives "15_store_hy2.0" and employeeId 8 gives "8_staff_hy2.0". A null store
            // renders as the text null per Kotlin string templates.
            userInfo.userId = "${UserInfoManager.store?.id}_store_hy2.0"
        } else {
            userInfo.userId = "${UserInfoManager.store?.employeeId}_staff_hy2.0"
        }

        // 用户资料JSON结构，可选字段
        val sobotUserTicketFieldArray = JSONArray()
        // 真实姓名
        if (UserInfoManager.isStoreMainAccount()) {
            val realname = JSONObject()
                .put("key", "real_name")
                .put(
                    "value",
                    UserInfoManager.store?.shopName
                )
            sobotUserTicketFieldArray.put(realname)
        } else {
            val realname = JSONObject()
                .put("key", "real_name")
                .put(
                    "value",
                    UserInfoManager.store?.employeeName
                )
            sobotUserTicketFieldArray.put(realname)
        }

        // 手机号，为空时不做隐藏处理
        val userName = UserInfoManager.store?.userName
        // A null userName sends an empty phone value. Otherwise userName is passed through
        // _Strings.hideMiddleText with 3, "****" and 4.
        val phone: String = if (userName == null) "" else _Strings.hideMiddleText(userName, 3, "****", 4)
        val phoneNum = JSONObject()
            .put("key", "mobile_phone")
            .put("value", phone)
        sobotUserTicketFieldArray.put(phoneNum)

        // 创建的自定义字段
        if (UserInfoManager.isStoreMainAccount()) {
            // Only the role entry adds label, index and isCustomField; the value differs between
            // store (门店) and staff (店员).
            val assignRole = JSONObject()
                .put("key", "role")
                .put("value", "门店")
                .put("label", "角色")
                .put("index", 2)
                .put("isCustomField", true)
            sobotUserTicketFieldArray.put(assignRole)
        } else {
            val assignRole = JSONObject()
                .put("key", "role")
                .put("value", "店员")
                .put("label", "角色")
                .put("index", 2)
                .put("isCustomField", true)
            sobotUserTicketFieldArray.put(assignRole)
        }

        // 发送给用户和七鱼系统
        userInfo.data = sobotUserTicketFieldArray.toString()
        return userInfo
    }

    private val listener: UnreadCountChangeListener = object : UnreadCountChangeListener {
        override fun onUnreadCountChange(count: Int) {
            // The count is ignored. Subscribers receive only this fixed string and must match it
            // exactly, then query getUnreadCount themselves.
            EventBus.getDefault().post("notify_change_kefu_message")
        }
    }

    /**
     * 是否点击了通知栏
     */
    fun hasClickNotify(activity: Activity): Boolean {
        // Checks only whether the launching intent carries the SDK's notification extra; the
        // extra's content is not read.
        return activity.intent.hasExtra("com.qiyukf.nim.EXTRA.NOTIFY_CONTENT")
    }

    fun getUnreadCount(): Int {
        return Unicorn.getUnreadCount()
    }

    fun logout() {
        Unicorn.logout()
    }

}
