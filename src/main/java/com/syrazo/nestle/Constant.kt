/*
 * Collects app-wide values: extra and notification keys, placeholder IDs and host, and mutable
 * flags. The properties delegated to BooleanAttr and StringAttr get their storage from those
 * delegates, while hasCheckVersion and miniProgramType are plain fields that reset on each process
 * start.
 */
package com.syrazo.nestle

import com.selsaza.kotlin.BooleanAttr
import com.selsaza.kotlin.StringAttr

object Constant {
    const val WX_APP_ID = "YOUR_WX_APP_ID"
    const val WX_XCX_APP_ID = "YOUR_WX_MINI_PROGRAM_ID"

    /**
     * BASE_HOST is a var, not a const, so it can be reassigned at runtime.
     */
    var BASE_HOST = "https://api.example/"

    const val EXTRA_DATA = "extra_data"
    const val EXTRA_INDEX = "extra_index"
    const val EXTRA_ID = "EXTRA-ID"
    const val EXTRA_CODE = "extra_code"
    const val EXTRA_MODE = "extra_mode"
    const val SERVICE_LINK = "https://a8-im.7x24cc.com/phone_webChat.html?accountId=YOUR_ACCOUNT_ID&chatId=YOUR_CHAT_ID"

    var isFirstUse: Boolean by BooleanAttr(true)

    /**
     * AppApplication.onCreate reads this to decide whether to start the consent-gated SDKs.
     */
    var isAgreePrivate: Boolean by BooleanAttr()

    var isAgreePrivate2: Boolean by BooleanAttr()

    var miniProgramType = 0

    const val AGREE_PDF_URL = "https://files.example/docs/agreement.docx"


    const val NOTIFY_CHANGE_ORDER_KEYWORD = "notify_change_order_keyword"
    const val NOTIFY_CHANGE_INFO = "notify_change_info"
    const val NOTIFY_CHANGE_KEFU_MESSAGE = "notify_change_kefu_message"

    var hasCheckVersion = false
    /**
     * This holds the user name plus "_1.0.0", for example "alice_1.0.0", once a statistics request
     * completes.
     */
    var statisticsVersionName by StringAttr()

    var isFirstSelectPhoto by BooleanAttr(true)
}
