/*
 * Keeps a name-to-password map in insertion order and mirrors it as one JSON object in the
 * SharedPreferences file multi_account. init must run first with the Application. It sets app,
 * which prefs() needs, and loads the saved accounts; before that, remember changes only memory.
 * The login hook records the current account and lets a long press fill both fields. The menu
 * hooks list the other remembered accounts. Choosing one stores its credentials in
 * UserInfoManager, then either calls UserInfoManager.exit or calls
 * SystemExitManager.exitSystem(false) and starts the launch intent.
 */
package com.syrazo

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import com.syrazo.nestle.manager.UserInfoManager
import com.selsaza.core.manager.SystemExitManager
import org.json.JSONObject

/**
 * 多账号: 记住本机登录过的账号和密码。登录页长按账号输入框可选择一个账号填入,
 * 主页的菜单可切换到另一个账号 (退出当前账号并带着所选账号回到登录页)。
 */
object MultiManager {

    /**
     * Group id that tells these items apart from other menu items in onOptionsItemSelected.
     */
    private const val MENU_GROUP = 1001

    private var app: Application? = null
    // 账号 -> 密码, 按记住的先后
    private val accounts = LinkedHashMap<String, String>()
    // 当前菜单里的账号, 下标即菜单项 id
    private var menuAccounts = listOf<String>()

    fun init(app: Application) {
        this.app = app
        val json = prefs()?.getString("accounts", null) ?: return
        val obj = JSONObject(json)
        // Adds to the map without clearing it, so a second init merges rather than replaces.
        obj.keys().forEach { accounts[it] = obj.optString(it) }
    }

    fun initLoginAccountAndPwd(activity: Activity, editAccount: EditText, editPwd: EditText) {
        // 上次登录成功的账号
        remember(UserInfoManager.userName, UserInfoManager.password)
        editAccount.setOnLongClickListener {
            val names = accounts.keys.toTypedArray()
            // Returning false when nothing is remembered lets the field's normal long-press
            // handling run.
            if (names.isEmpty()) return@setOnLongClickListener false
            AlertDialog.Builder(activity)
                .setTitle("选择账号")
                .setItems(names) { _, which ->
                    editAccount.setText(names[which])
                    editPwd.setText(accounts[names[which]])
                }
                .show()
            true
        }
    }

    fun onCreateOptionsMenu(menu: Menu) {
        remember(UserInfoManager.userName, UserInfoManager.password)
        // Leaves out the current user. With a, b, c remembered and b logged in, item 0 is a and
        // item 1 is c.
        menuAccounts = accounts.keys.filter { it != UserInfoManager.userName }
        menuAccounts.forEachIndexed { index, name ->
            menu.add(MENU_GROUP, index, index, "切换账号：$name")
        }
    }

    fun onOptionsItemSelected(item: MenuItem) {
        if (item.groupId != MENU_GROUP) return
        // An id outside the snapshot built in onCreateOptionsMenu is ignored.
        val name = menuAccounts.getOrNull(item.itemId) ?: return
        val activity = SystemExitManager.getLastActivity() ?: return
        UserInfoManager.userName = name
        UserInfoManager.password = accounts[name]
        if (UserInfoManager.isLogin()) {
            // 退出后重启应用, 登录页填入所选账号
            UserInfoManager.exit(activity)
        } else {
            SystemExitManager.exitSystem(false)
            activity.packageManager.getLaunchIntentForPackage(activity.packageName)?.let { activity.startActivity(it) }
        }
    }

    private fun remember(name: String?, pwd: String?) {
        // Skips empty names or passwords and unchanged pairs, so nothing is written needlessly. A
        // new password for a known name replaces it, and the name keeps its first position.
        if (name.isNullOrEmpty() || pwd.isNullOrEmpty() || accounts[name] == pwd) return
        accounts[name] = pwd
        // Rewrites the whole map each time. Before init, prefs() is null and the write is skipped.
        prefs()?.edit()?.putString("accounts", JSONObject(accounts as Map<*, *>).toString())?.apply()
    }

    private fun prefs() = app?.getSharedPreferences("multi_account", Context.MODE_PRIVATE)
}
