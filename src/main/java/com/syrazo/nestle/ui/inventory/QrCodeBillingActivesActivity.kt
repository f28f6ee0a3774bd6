/*
 * Shows two lists from a single response, activities and cards, fetched for the terminal code and
 * id passed in the intent. In select mode, tapping an item returns its fields to the caller and
 * closes the screen. Otherwise the user toggles at most one activity or one card, and the two
 * adapters clear each other's choice through the shared selectAct and selectCard fields. Confirm
 * first obtains a location, then opens QrCodeBillingSaleActivity with the choice as JSON. An OK
 * result from that screen closes this one with OK too.
 */
package com.syrazo.nestle.ui.inventory

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseLocationActivity
import com.syrazo.nestle.entity.MemberActCardEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.tools.DialogUtils
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.kotlin.Intents
import com.selsaza.kotlin.setOnSingleClickListener
import com.selsaza.kotlin.toJsonString

class QrCodeBillingActivesActivity : BaseLocationActivity() {

    /**
     * Binds activity rows and marks a row whose item equals selectAct, so it must be notified
     * whenever selectAct changes.
     */
    lateinit var adapter: _BaseRecyclerAdapter<MemberActCardEntity.Act>
    lateinit var adapter2: _BaseRecyclerAdapter<MemberActCardEntity.Card>

    private var wyethUnionId: String? = null

    private var terminalCode: String? = null

    private lateinit var loadData: LoadData<MemberActCardEntity>

    /**
     * After load this holds the first activity. In normal mode, a click leaves at most one of
     * selectAct and selectCard non-null; both may be null, and confirm then sends nulls.
     */
    var selectAct: MemberActCardEntity.Act? = null

    /**
     * Read from the "extra_mode" extra and false when absent. When true, confirm is hidden and a
     * tap returns the item as the result.
     */
    var isSelectMode: Boolean = false

    var selectCard: MemberActCardEntity.Card? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing_actives)
        // The extras are read before initView, which hides confirm based on isSelectMode. initView
        // runs before initRequest because the completion callback writes into both lateinit
        // adapters.
        isSelectMode = intent?.getBooleanExtra("extra_mode", false) ?: false
        wyethUnionId = getIntent()?.getStringExtra("EXTRA-ID")
        terminalCode = getIntent()?.getStringExtra("extra_code")
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<MemberActCardEntity>(Api.MemberActCard, this)
        loadData._setOnLoadingListener(object : LoadingHelper<MemberActCardEntity>(findViewById<LinearLayout>(R.id.layout_context), loadData) {
            // One response fills both lists.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<MemberActCardEntity>) {
                // Preselects the first activity. It stays null when actList is null or empty.
                selectAct = result.data.actList?.firstOrNull()
                adapter._setItemToUpdate(result.data.actList)
                adapter2._setItemToUpdate(result.data.cardList)
            }
        })
        loadData._refreshData("terminalCode" to terminalCode, "wyethUnionId" to wyethUnionId)
    }

    private fun initView() {
        // Clicks go to onClick below.
        findViewById<TextView>(R.id.tv_confirm).setOnSingleClickListener(this)
        if (isSelectMode) {
            findViewById<TextView>(R.id.tv_confirm).visibility = View.GONE
        }
        adapter = object : _BaseRecyclerAdapter<MemberActCardEntity.Act>(R.layout.item_list_billing_active) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: MemberActCardEntity.Act) {
                holder.getView<TextView>(R.id.tv_name).text = item.activityName
                // A null activityType becomes "", which, like any code other than "1", "2" or "3",
                // matches no branch and sets no type text.
                when (item.activityType ?: "") {
                    "1" -> {
                        holder.getView<TextView>(R.id.tv_type).text = "\u6d3b\u52a8\u7c7b\u578b\uff1a\u65b0\u5ba2\u597d\u793c"
                    }
                    "2" -> {
                        holder.getView<TextView>(R.id.tv_type).text = "\u6d3b\u52a8\u7c7b\u578b\uff1a\u6709\u5956\u8c03\u7814"
                    }
                    "3" -> {
                        holder.getView<TextView>(R.id.tv_type).text = "\u6d3b\u52a8\u7c7b\u578b\uff1a\u4e3b\u9898\u6d3b\u52a8"
                    }
                }
                holder.getView<View>(R.id.iv_select).isSelected = item == selectAct
                // The whole row takes the tap for activities.
                holder.rootView.setOnClickListener {
                    if (isSelectMode) {
                        val intent = Intent()
                        intent.putExtra("activityCode", item.activityCode)
                        intent.putExtra("activityName", item.activityName)
                        intent.putExtra("activityType", item.activityType)
                        setResult(RESULT_OK, intent)
                        finish()
                    } else {
                        // A second tap on the selected activity clears it, and a tap on another
                        // replaces it. For example: tap A sets A, tap A again sets null, then tap
                        // B sets B.
                        if (item == selectAct) {
                            selectAct = null
                        } else {
                            selectAct = item
                        }
                        // Calls this adapter's own notifyDataSetChanged, rebinding every row so
                        // the old marker is cleared.
                        notifyDataSetChanged()
                        // an activity and a card are mutually exclusive
                        if (selectCard != null) {
                            selectCard = null
                            adapter2.notifyDataSetChanged()
                        }
                    }
                    }
                holder.getView<TextView>(R.id.tv_info).setOnClickListener {
                    // Shows the rule dialog with null as the second argument and the activity's
                    // mechanisms.
                    DialogUtils.showBillingActiveRule(this@QrCodeBillingActivesActivity, null, item.mechanisms)
                }
            }

        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter2 = object : _BaseRecyclerAdapter<MemberActCardEntity.Card>(R.layout.item_list_billing_active) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: MemberActCardEntity.Card) {
                holder.getView<TextView>(R.id.tv_name).text = item.name
                // A null cardType becomes "", so only "1" or "2" set the type text.
                if ((item.cardType ?: "") == "1") {
                    holder.getView<TextView>(R.id.tv_type).text = "\u5361\u5238\u7c7b\u578b\uff1a\u590d\u8d2d\u5238"
                } else if ((item.cardType ?: "") == "2") {
                    holder.getView<TextView>(R.id.tv_type).text = "\u5361\u5238\u7c7b\u578b\uff1a\u7ebf\u4e0b\u5151\u793c\u5238"
                }
                holder.getView<View>(R.id.iv_select).isSelected = item == selectCard
                // For cards only the select icon takes the tap, not the whole row.
                holder.getView<View>(R.id.iv_select).setOnClickListener {
                    if (isSelectMode) {
                        val intent = Intent()
                        intent.putExtra("cardId", item.cardId)
                        intent.putExtra("cardName", item.name)
                        setResult(RESULT_OK, intent)
                        finish()
                    } else {
                        // Same toggle as for activities: tapping the selected card clears it,
                        // tapping another replaces it.
                        if (item == selectCard) {
                            selectCard = null
                        } else {
                            selectCard = item
                        }
                        notifyDataSetChanged()
                        // an activity and a card are mutually exclusive
                        if (selectAct != null) {
                            selectAct = null
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
                holder.getView<TextView>(R.id.tv_info).setOnClickListener {
                    // Unlike the activity rows, this passes the card's ruleText and the mechanisms
                    // of its activityData.
                    DialogUtils.showBillingActiveRule(this@QrCodeBillingActivesActivity, item.ruleText, item.activityData.mechanisms)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView2).adapter = adapter2
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                // The sale screen opens only once requestLocation delivers a location, whose
                // latitude and longitude go into Params. Request code 22 must match the check in
                // onActivityResult.
                requestLocation {
                    Intents.internalStartActivityForResult(this, QrCodeBillingSaleActivity::class.java, 22,
                            arrayOf("extra_data" to QrCodeBillingSaleActivity.Params(selectAct?.activityCode, selectAct?.activityName, selectAct?.activityType,
                                    selectCard?.cardId, selectCard?.name, wyethUnionId, terminalCode, it.latitude, it.longitude).toJsonString()))
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request 22 closes this screen and passes OK upward. Any other
        // result leaves it open.
        if (resultCode == Activity.RESULT_OK && requestCode == 22) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
