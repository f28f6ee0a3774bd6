/*
 * Edits an existing staff member, chosen by the EXTRA-ID intent extra. onCreate sets up two
 * requests. loadData fetches Api.StaffInfo for that id, shows loading state through LoadingHelper
 * on layout_context, and fills the form via initData. saveData posts the edited fields back to
 * Api.StaffEdit; when it completes, the activity shows the message, returns RESULT_OK and closes.
 * The employed/left choice is a pair of selectable views, tv_open and tv_close, and choosing
 * "left" asks for confirmation before saving.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.StaffInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.Utils
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_staff_edit.*

/**
 * @desc 编辑店员
 */
class StaffEditActivity : BaseActivity()
{
    // Required: the !! makes onCreate throw if the caller leaves out EXTRA-ID.
    private lateinit var id:String
    // Kept from the last load so that a save can resend pwdPlain, since this form has no password
    // field. It stays null until the load completes, and a save sent before then carries a null
    // pwd.
    private var lastData:StaffInfoEntity? = null
    private lateinit var loadData: LoadData<StaffInfoEntity>
    private lateinit var saveData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_staff_edit)
        id = intent?.getStringExtra("EXTRA-ID")!!
        initView()
        initRequest()
    }

    private fun initRequest()
    {
        saveData = LoadData(Api.StaffEdit, this)
        saveData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this)
        {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>)
            {
                this@StaffEditActivity.showToast(result.message)
                this@StaffEditActivity.setResult(Activity.RESULT_OK)
                this@StaffEditActivity.finish()
            }
        })

        loadData = LoadData(Api.StaffInfo, this)
        loadData._setOnLoadingListener(object : LoadingHelper<StaffInfoEntity>(layout_context, loadData){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<StaffInfoEntity>)
            {
                initData(result.data)
            }
        })
        // Runs once at startup, after both listeners have been set.
        loadData._refreshData("id" to id)
    }

    fun initData(data: StaffInfoEntity)
    {
        lastData = data
        edit_name.setText(data.realName)
        edit_nickName.setText(data.nickName)
        edit_phone.setText(data.phone)
        // performClick goes through onClick, so the selection flags and tv_hint visibility are set
        // the same way as by a user tap. Any status other than 1 selects "left".
        if (data.status == 1)
        {
            tv_open.performClick()
        }
        else
        {
            tv_close.performClick()
        }
    }

    private fun initView()
    {
        tv_cancel.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        tv_open.setOnClickListener(this)
        tv_close.setOnClickListener(this)

        Utils.checkSubmit(tv_confirm, edit_name, edit_phone)
    }

    override fun onClick(v: View)
    {
        when (v.id)
        {
            com.syrazo.wyeth.R.id.tv_cancel -> finish()
            com.syrazo.wyeth.R.id.tv_confirm -> { //保存
                val real_name = edit_name.text.toString()
                // Uses isBlank, so a field holding only spaces is refused. Each failed check shows
                // one toast and returns.
                if (real_name.isBlank())
                {
                    showToast("请输入店员姓名")
                    return
                }
                val nickname = edit_nickName.text.toString()
                if (nickname.isBlank())
                {
                    showToast("请输入店员昵称")
                    return
                }
                val phone = edit_phone.text.toString()
                if (phone.isBlank())
                {
                    showToast("请输入手机号")
                    return
                }
                val status:Int
                // Neither view is selected until initData runs or the user taps one, which is why
                // the third branch exists.
                if (tv_open.isSelected)
                {
                    status = 1//在职
                }
                else if (tv_close.isSelected)
                {
                    status = 0//离职
                }
                else
                {
                    showToast("请选择在职或者离职")
                    return
                }
                //status：0离职，1：在职
                if (status == 0)
                {
                    // For status 0 the save is sent only from inside the dialog's callback.
                    // Otherwise it is sent straight away with the same fields.
                    DialogUtils.showAlertDialog2(this, "店员离职账号将不能恢复，同时会员将解绑请谨慎操作") {
                        saveData._refreshData("id" to id, "realName" to real_name, "nickName" to nickname, "phone" to phone, "status" to status, "pwd" to lastData?.pwdPlain)
                    }
                }
                else
                {
                    saveData._refreshData("id" to id, "realName" to real_name, "nickName" to nickname, "phone" to phone, "status" to status, "pwd" to lastData?.pwdPlain)
                }
            }
            //在职
            com.syrazo.wyeth.R.id.tv_open -> {
                // Selecting one view clears the other, so at most one is ever selected. The hint
                // shows only while "left" is chosen.
                tv_open.isSelected = true
                tv_close.isSelected = false
                tv_hint.visibility = View.GONE
            }
            //离职
            com.syrazo.wyeth.R.id.tv_close -> {
                tv_open.isSelected = false
                tv_close.isSelected = true
                tv_hint.visibility = View.VISIBLE
            }
        }
    }
}
