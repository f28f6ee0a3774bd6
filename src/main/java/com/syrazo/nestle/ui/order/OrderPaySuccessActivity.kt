/*
 * Shows the post-payment screen for the order whose code arrives in the extra_code extra. The
 * title, description and upload button change with the extra_mode pay type. From here the user can
 * go to the shop tab, the order detail or the voucher upload screen. Both follow-up screens use
 * request code 55, and a RESULT_OK from either one also finishes this screen with RESULT_OK.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.ui.main.MainActivity
import com.selsaza.kotlin.Intents

class OrderPaySuccessActivity : BaseActivity(), View.OnClickListener {

    private lateinit var orderCode: String

    private var payType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_order_pay_success)
        // Because of the !!, a missing extra_code throws during creation, so every caller must
        // pass it.
        orderCode = intent?.getStringExtra("extra_code")!!
        payType = intent?.getStringExtra("extra_mode")
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_goShop).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_order).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_upload).setOnClickListener(this)

        // Mode 1 shows the upload button and restyles the shop button as a bordered one. Mode 2
        // changes only the title. Any other mode keeps the layout's defaults.
        if (payType == "1") {//线下支付
            findViewById<TextView>(R.id.tv_title).text = "订单提交完成"
            findViewById<TextView>(R.id.tv_desc).text = "请尽快上传凭证～"
            findViewById<TextView>(R.id.tv_upload).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_goShop).setBackgroundResource(R.drawable.btn_theme_border_bg)
            findViewById<TextView>(R.id.tv_goShop).setTextColor(resources.getColor(R.color.font_themeBlack))
        } else if (payType == "2") {
            findViewById<TextView>(R.id.tv_title).text = "订单提交完成"
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_goShop -> { // 去购物
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("extra_index", 1) // 回到商城页
                startActivity(intent)
                // Finishing here means pressing back on the main screen does not return to this
                // one.
                finish()
            }
            R.id.tv_order -> { // 查看订单  AppOrderDetailActivity
                Intents.internalStartActivityForResult(this, AppOrderDetailActivity::class.java, 55,
                        "extra_code" to  orderCode)
            }
            R.id.tv_upload -> { // 上传凭证  OrderOfflineUploadActivity
                Intents.internalStartActivityForResult(this, OrderOfflineUploadActivity::class.java, 55,
                        "extra_code" to  orderCode)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or non-OK return leaves this screen open, so the user can pick another
        // action.
        if (resultCode == Activity.RESULT_OK && requestCode == 55) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
