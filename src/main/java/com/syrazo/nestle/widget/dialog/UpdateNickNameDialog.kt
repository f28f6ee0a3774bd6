/*
 * Bottom-anchored dialog for editing a nickname, either the shop's or the staff member's, chosen
 * by UserInfoManager.isStoreMainAccount. init sets the layout first because initView looks up its
 * views. It then builds the request that matches the account type. Confirm copies the field into
 * nickName and sends it with the account's id. When the request completes, the cached store gets
 * the new name, the dialog closes and an EventBus message announces the change.
 */
package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._EditTexts
import com.selsaza.core.utils._Span
import com.selsaza.kotlin.setTextBold

import org.greenrobot.eventbus.EventBus

class UpdateNickNameDialog(val curActivity: Activity) : BaseDialog(curActivity), View.OnClickListener {

    /**
     * Assigned in initRequest during init, so it is ready before any click can reach onClick.
     */
    private lateinit var loadData: LoadData<Void>
    /**
     * Written on confirm and read by the completion callback. A null value is stored in the cache
     * as "".
     */
    private var nickName: String? = null

    init {
        setContentView(R.layout.dialog_modify_nickname)
        initView()
        initRequest()
    }

    private fun initRequest() {
        // Uses the same account-type test as initView and onClick, so the endpoint, title and id
        // stay consistent with each other.
        loadData = if (UserInfoManager.isStoreMainAccount) {
            LoadData(Api.UpdateStoreNickName,curActivity)
        }else{
            LoadData(Api.UpdateStaffNickName,curActivity)
        }
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(curActivity){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                if (UserInfoManager.isStoreMainAccount) {
                    // If store is null, apply is skipped and the cache stays null.
                    UserInfoManager.store = UserInfoManager.store?.apply { shopNickname = nickName?:"" }
                }else{
                    UserInfoManager.store = UserInfoManager.store?.apply { employeeNickname = nickName?:"" }
                }
                dismiss()
                // Listeners subscribed to this plain string event can reload the profile.
                EventBus.getDefault().post("notify_change_info")
            }
        })
    }

    private fun initView() {
        _setBackgroundColor(Color.TRANSPARENT)
        // Anchors the dialog at the bottom of the screen over a transparent background.
        _setGravity(Gravity.BOTTOM)

        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

        // The watcher is registered before the prefill below, so any text change made by the
        // prefill also updates the confirm button and the bold style.
        findViewById<EditText>(R.id.edit_nickName).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty text disables confirm and removes bold. A null s fails this check and
                // falls into the enabling branch.
                if (s?.length==0){
                    findViewById<TextView>(R.id.tv_confirm).isEnabled = false
                    findViewById<EditText>(R.id.edit_nickName).setTextBold(false)
                }else{
                    findViewById<TextView>(R.id.tv_confirm).isEnabled = true
                    findViewById<EditText>(R.id.edit_nickName).setTextBold(true)
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        if (UserInfoManager.isStoreMainAccount) {
            findViewById<TextView>(R.id.tv_title).text = "修改店铺昵称"
            findViewById<EditText>(R.id.edit_nickName).hint = _Span.newSpan("请输入店铺昵称")
                .setTextSize(18)
                .setTextColor(Color.parseColor("#cccccc"))
                .build()
            _EditTexts.setText(findViewById<EditText>(R.id.edit_nickName),UserInfoManager.store?.shopNickname)
        }else{
            findViewById<TextView>(R.id.tv_title).text = "修改店员昵称"
            findViewById<EditText>(R.id.edit_nickName).hint = _Span.newSpan("请输入店员昵称")
                .setTextSize(18)
                .setTextColor(Color.parseColor("#cccccc"))
                .build()
            _EditTexts.setText(findViewById<EditText>(R.id.edit_nickName),UserInfoManager.store?.employeeNickname)
        }
    }

    override fun onClick(v: View) {
        when(v.id){
            com.syrazo.wyeth.R.id.iv_close -> {
                dismiss()
            }
            com.syrazo.wyeth.R.id.tv_confirm -> {
                nickName= findViewById<EditText>(R.id.edit_nickName).text.toString()
                // Guards against sending an empty name even though the watcher already disables
                // confirm when the field is empty.
                if (nickName.isNullOrEmpty()){
                    showToast("请输入昵称")
                    return
                }
                if (UserInfoManager.isStoreMainAccount) {
                    // The main account sends the store id and a staff account sends employeeId. If
                    // store is null, the id sent is null.
                    loadData._refreshData("id" to UserInfoManager.store?.id,"nickName" to nickName)
                }else{
                    loadData._refreshData("id" to UserInfoManager.store?.employeeId,"nickName" to nickName)
                }
            }
        }
    }

}
