/*
 * Adds a store staff member. The form collects a real name, a nickname, a phone number and a
 * password entered twice. onClick checks these fields in order, and loadData sends them to
 * Api.StaffEdit. onCreate runs initView before initRequest, and loadData must be set before any
 * confirm tap reaches _refreshData. When the request completes, the activity shows the server
 * message, returns RESULT_OK to its caller and closes. While the nickname still equals the real
 * name, typing in the name field copies the name into the nickname.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.widget.PasswordFilter
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_staff_add.*

/**
 * @desc 添加店员
 */
class StaffAppendActivity: BaseActivity()
{
    // Typed Void because the add request gives back no data; only the result message is used.
    private lateinit var loadData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_staff_add)
        initView()
        initRequest()
    }

    private fun initRequest()
    {
        loadData = LoadData(Api.StaffEdit, this)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this)
        {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>)
            {
                this@StaffAppendActivity.showToast(result.message)
                // RESULT_OK lets the screen that started this one know that a staff member was
                // added.
                this@StaffAppendActivity.setResult(Activity.RESULT_OK)
                this@StaffAppendActivity.finish()
            }
        })
    }

    private fun initView()
    {
        tv_cancel.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)

        Utils.checkSubmit(tv_confirm, edit_name, edit_nickName, edit_phone, edit_pwd, edit_pwd2)
        edit_pwd.filters = arrayOf(PasswordFilter())
        edit_pwd2.filters = arrayOf(PasswordFilter())

        //店员真实姓名和昵称同步
        edit_name.addTextChangedListener(object : TextWatcher
        {
            // Set again on every edit in beforeTextChanged; it is true only when the name, before
            // the edit, matched the nickname.
            private var isChange = false

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)
            {
                val name = edit_nickName.text.toString()
                // Example: the name and nickname are both "Li". Typing "n" sees s as "Li", which
                // equals the nickname, so onTextChanged copies "Lin" across. Once the nickname is
                // edited to something else, later name edits leave it alone.
                isChange = s.toString() == name
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
            {
                // This writes to edit_nickName, which has no watcher here, so it does not re-enter
                // this listener.
                if (isChange) edit_nickName.setText(s)
            }

            override fun afterTextChanged(s: Editable?) { }
        })
    }

    override fun onClick(v: View)
    {
        when (v.id)
        {
            com.syrazo.wyeth.R.id.tv_cancel -> finish()
            com.syrazo.wyeth.R.id.tv_confirm -> { //保存
                val real_name = edit_name.text.toString()
                // The checks run in field order and each returns on failure, so only the first
                // problem is shown. isEmpty lets a value made only of spaces through.
                if (real_name.isEmpty())
                {
                    showToast("请输入真实姓名")
                    return
                }
                val nickname = edit_nickName.text.toString()
                if (nickname.isEmpty())
                {
                    showToast("请输入店员昵称")
                    return
                }
                val phone = edit_phone.text.toString()
                if (phone.isEmpty())
                {
                    showToast("请输入手机号")
                    return
                }
                val pwd = edit_pwd.text.toString()
                if (pwd.isEmpty())
                {
                    showToast("请输入初始密码")
                    return
                }
                // Runs after the empty check, so an empty password gets the plain "enter a
                // password" prompt rather than the rule message.
                if (!Utils.checkPwd(pwd))
                {
                    showToast("密码至少10个字符，必须包含大、小写字母和数字")
                    return
                }
                // Only the first field goes through checkPwd; the second field just has to match
                // it exactly.
                if (pwd != edit_pwd2.text.toString())
                {
                    showToast("输入的两次密码不一致")
                    return
                }
                // No id is sent here. Status 1 marks the new staff member as employed, following
                // the status rule used by the edit screen.
                loadData._refreshData("phone" to phone, "nickName" to nickname, "realName" to real_name, "pwd" to pwd, "status" to 1)
            }
        }
    }
}
