/*
 * Lists the delivery addresses fetched for the phone number passed in, and returns the tapped
 * address to the caller as the activity result. onCreate reads the phone and builds the adapter in
 * initView. It then calls initRequest, which sends Api.IntegralAddress with that phone; the
 * completion callback pushes the returned list into the adapter, so initView must run first. Each
 * row masks the contact, phone and address until its toggle is switched on. The toggle state is
 * kept on the entity, so it survives rebinding.
 */
package com.syrazo.nestle.ui.integral

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.IntegralAddressEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Strings
import kotlinx.android.synthetic.main.activity_integral_address.*

class IntegralAddressActivity : BaseActivity() {

    // Created in initView before initRequest runs, because the request's completion callback
    // writes into it.
    lateinit var adapter: _BaseRecyclerAdapter<IntegralAddressEntity>
    private lateinit var phone: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_integral_address)
        // The caller must pass the phone under "extra_data"; if it is missing, the !! throws and the
        // screen never opens.
        phone = intent?.getStringExtra("extra_data")!!
        initView()
        initRequest()
    }

    // Kept as a field so the listener built in initRequest can be given this same instance.
    private lateinit var loadData: LoadData<List<IntegralAddressEntity>>

    private fun initRequest() {
        loadData = LoadData(Api.IntegralAddress, this)
        loadData._setOnLoadingListener(object : LoadingHelper<List<IntegralAddressEntity>>(recyclerView, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<IntegralAddressEntity>>) {
                adapter._setItemToUpdate(result.data)
            }
        })
        // The phone from the intent is the only parameter sent.
        loadData._refreshData("phone" to phone)
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<IntegralAddressEntity>(R.layout.item_list_integral_address) {

            // Fills the empty-state row with its text and an icon set as the top compound
            // drawable.
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                (holder.getView(R.id.tv_name) as TextView).text = "暂无收货地址"
                (holder.getView(R.id.tv_name) as TextView).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_address, 0, 0)
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            // isShowPhone on the entity chooses between full and masked text, and also sets the
            // toggle icon's selected state.
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: IntegralAddressEntity) {
                val tCon = (holder.getView(R.id.tv_name) as TextView)
                val vToggle = (holder.getView(R.id.iv_toggle) as ImageView)
                vToggle.isSelected = s.isShowPhone
                // When masked, a one-character contact is kept as is, and a two-character contact
                // keeps its first character plus "*". A longer contact keeps one character from
                // each end with "*" between, or two from an end whose character code exceeds
                // 50000; for example, "Smith" gives "S*h". An address of six characters or fewer
                // becomes "*****". A longer one loses its last six characters to "******"; for
                // example, "12 Long Road" gives "12 Lon******". Area names are always shown in
                // full.
                if (s.isShowPhone) {
                    tCon.text = "${s.contact}  ${s.phone}"
                    (holder.getView(R.id.tv_address) as TextView).text = s.areaNames + s.address
                } else {
                    // Masked contact name, phone number and address until the toggle is switched on
                    tCon.text =
                            "${s.contact?.run {
                                when {
                                 length<=1->this
                                 length==2->this.take(1)+"*"
                                    else -> this.take(if (this.take(1)[0]>50000.toChar()) 2 else 1)+"*"+this.takeLast(if (this.takeLast(1)[0]>50000.toChar()) 2 else 1)
                                }
                                
                            } ?: ""}  ${
                            s.phone?.let { _Strings.hideMiddleText(it, 3, "****", 4) }
                            ?: ""}"
                    (holder.getView(R.id.tv_address) as TextView).text = "${s.areaNames}${s.address?.run {
                        when {
                            length <= 6 -> "*****"
                            else -> subSequence(0, length - 6).toString() + "******"
                        }
                    } ?: ""}"
                }

                // Flipping the flag and redrawing only this row re-runs bindViewHolder for it,
                // which then takes the other branch.
                vToggle.setOnClickListener {
                    s.isShowPhone = !s.isShowPhone
                    notifyItemChanged(position)
                }

                // isDefault is compared with the string "1"; any other value, including null,
                // hides the default label and its separator line.
                if (s.isDefault == "1") {
                    holder.getView<View>(R.id.line).visibility = View.VISIBLE
                    holder.getView<View>(R.id.tv_default).visibility = View.VISIBLE
                } else {
                    holder.getView<View>(R.id.line).visibility = View.GONE
                    holder.getView<View>(R.id.tv_default).visibility = View.GONE
                }

                // Tapping the row outside the toggle closes the screen with this entity as the
                // result.
                holder.rootView.setOnClickListener {
                    // The chosen entity goes back under the same "extra_data" key used for the
                    // incoming phone.
                    setResult(Activity.RESULT_OK, Intent().putExtra("extra_data", s))
                    finish()
                }
            }
        }
        recyclerView.adapter = adapter
    }

}
