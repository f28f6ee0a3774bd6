/*
 * Shows a monthly list of point changes that can be filtered to all, income or outgoing entries.
 * Three pieces of state, selectYear, selectMonth and detailType, are sent as query parameters by
 * refreshData, and every tab click or month pick changes one of them and then calls refreshData.
 * LoadData fetches the pages, and SimpleListRequestListener passes the results to the refresh
 * layout and the adapter. The adapter turns each row's changeType code into a label and a signed
 * or unsigned score. It also supplies an empty state whose button opens IntegralMallActivity.
 */
package com.syrazo.nestle.ui.integral

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.IntegralIncomeEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.kotlin.Intents
import kotlinx.android.synthetic.main.fragment_integral_income.*
import java.util.Calendar

/**
 * 积分收益
 */
class IntegralInfoIncomeFragment : BaseFragment(), View.OnClickListener {

    private var selectYear = Calendar.getInstance().get(Calendar.YEAR)
    /**
     * Calendar.MONTH counts from zero, so the +1 gives the 1-based month used in labels and
     * requests; January reads 0 and becomes 1.
     */
    private var selectMonth = Calendar.getInstance().get(Calendar.MONTH) + 1
    /**
     * A null value sends no filter, so all entries are listed; the income tab sets "1" and the
     * outgoing tab sets "2".
     */
    private var detailType: String? = null//1收入 2支出

    /**
     * Both lateinit fields must be set before refreshData runs: adapter in initView, loadData in
     * initRequest. Calling refreshData earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var loadData: LoadData<IntegralIncomeEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<IntegralIncomeEntity.Item>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_integral_income, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first, because initRequest hands the adapter to the list listener.
        initView()
        initRequest()
        // The click selects the "all" tab and sets detailType to null, and it also calls
        // refreshData again, so two refresh requests are made when the view is created.
        tv_all.performClick()
    }

    private fun initRequest() {
        loadData = LoadData(Api.IntegralIncomeList, this)
        // The listener links the refresh layout, the loader and the adapter, so loaded pages reach
        // the list without further code here.
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        refreshData()
    }

    private fun initView() {
        tv_all.setOnClickListener(this)
        tv_income.setOnClickListener(this)
        tv_out.setOnClickListener(this)
        tv_date.setOnClickListener(this)
        // The label has no zero padding; month 3 is shown as "3月" after the year.
        tv_date.text = "${selectYear}年${selectMonth}月"
        adapter = object : _BaseRecyclerAdapter<IntegralIncomeEntity.Item>(R.layout.item_list_integral_income) {
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name).text = "积分可以当钱花，立刻去赚积分吧~"
                holder.getView<TextView>(R.id.tv_confirm).text = "查看积分任务"
                // The button opens the mall with extra_index 0 passed as an extra.
                holder.getView<TextView>(R.id.tv_confirm).setOnClickListener {
                    Intents.internalStartActivity(this@IntegralInfoIncomeFragment, IntegralMallActivity::class.java, arrayOf("extra_index" to 0));
                }
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: IntegralIncomeEntity.Item) {
                // The divider is hidden on the first row, so only rows below another row show a
                // separating line.
                holder.getView<View>(R.id.line).visibility = if (position == 0) View.GONE else View.VISIBLE
                // The order-number view is shown only when sourceNo has non-whitespace text;
                // otherwise it is hidden, so it uses no space.
                if (!s.sourceNo.isNullOrBlank()) {
                    holder.getView<TextView>(R.id.tv_code).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_code).text = s.sourceNo
                } else {
                    holder.getView<TextView>(R.id.tv_code).visibility = View.GONE
                }
                holder.getView<TextView>(R.id.tv_date).text = s.createTime

                // A null changeType becomes "", which matches no branch and falls to else.
                when (s.changeType ?: "") {
                    "1" -> {
                        holder.getView<TextView>(R.id.tv_name).text = "分销订单金额"
                        // A selected value marks a gain, and only these rows get a "+" prefix; a
                        // changeScore of 50 is shown as "+50".
                        holder.getView<TextView>(R.id.tv_value).isSelected = true
                        holder.getView<TextView>(R.id.tv_value).text = "+${s.changeScore}"
                    }

                    "2" -> {
                        holder.getView<TextView>(R.id.tv_name).text = "分佣订单金额"
                        holder.getView<TextView>(R.id.tv_value).isSelected = true
                        holder.getView<TextView>(R.id.tv_value).text = "+${s.changeScore}"
                    }

                    "3" -> {
                        holder.getView<TextView>(R.id.tv_name).text = "扫码出库"
                        holder.getView<TextView>(R.id.tv_value).isSelected = true
                        holder.getView<TextView>(R.id.tv_value).text = "+${s.changeScore}"
                    }

                    "4" -> {
                        holder.getView<TextView>(R.id.tv_name).text = "门店等级积分"
                        holder.getView<TextView>(R.id.tv_value).isSelected = true
                        holder.getView<TextView>(R.id.tv_value).text = "+${s.changeScore}"
                    }

                    "5" -> {
                        holder.getView<TextView>(R.id.tv_name).text = "积分变更"
                        holder.getView<TextView>(R.id.tv_value).isSelected = true
                        holder.getView<TextView>(R.id.tv_value).text = "+${s.changeScore}"
                    }

                    "6" -> {
                        holder.getView<TextView>(R.id.tv_name).text = "积分变更"
                        holder.getView<TextView>(R.id.tv_value).isSelected = false
                        // Code 6 uses the same label as code 5 but is shown unselected, and its
                        // score is printed as it comes, with no prefix.
                        holder.getView<TextView>(R.id.tv_value).text = "${s.changeScore}"
                    }

                    "7" -> {
                        holder.getView<TextView>(R.id.tv_name).text = "积分转赠增加"
                        holder.getView<TextView>(R.id.tv_value).isSelected = true
                        holder.getView<TextView>(R.id.tv_value).text = "+${s.changeScore}"
                    }

                    "8" -> {
                        holder.getView<TextView>(R.id.tv_name).text = "积分转赠减少"
                        holder.getView<TextView>(R.id.tv_value).isSelected = false
                        holder.getView<TextView>(R.id.tv_value).text = "${s.changeScore}"
                    }

                    "9" -> {
                        holder.getView<TextView>(R.id.tv_name).text = "积分兑换"
                        holder.getView<TextView>(R.id.tv_value).isSelected = false
                        holder.getView<TextView>(R.id.tv_value).text = "${s.changeScore}"
                    }

                    "12" -> {
                        holder.getView<TextView>(R.id.tv_name).text = "分销售后变更"
                        holder.getView<TextView>(R.id.tv_value).isSelected = false
                        holder.getView<TextView>(R.id.tv_value).text = "${s.changeScore}"
                    }

                    "13" -> {
                        holder.getView<TextView>(R.id.tv_name).text = "分佣售后变更"
                        holder.getView<TextView>(R.id.tv_value).isSelected = false
                        holder.getView<TextView>(R.id.tv_value).text = "${s.changeScore}"
                    }

                    "14" -> {
                        holder.getView<TextView>(R.id.tv_name).text = "分佣订单变更（非青禾&连锁门店）"
                        holder.getView<TextView>(R.id.tv_value).isSelected = false
                        holder.getView<TextView>(R.id.tv_value).text = "${s.changeScore}"
                    }

                    "15" -> {
                        holder.getView<TextView>(R.id.tv_name).text = "分佣售后变更（非青禾&连锁门店）"
                        holder.getView<TextView>(R.id.tv_value).isSelected = false
                        holder.getView<TextView>(R.id.tv_value).text = "${s.changeScore}"
                    }

                    "10" -> {
                        holder.getView<TextView>(R.id.tv_name).text = "积分过期"
                        holder.getView<TextView>(R.id.tv_value).isSelected = false
                        holder.getView<TextView>(R.id.tv_value).text = "${s.changeScore}"
                    }

                    else -> {
                        // Unknown codes are shown inside brackets; code "11" reads "[11]". Because
                        // the original nullable value is used here, a null code reads "[null]".
                        holder.getView<TextView>(R.id.tv_name).text = "[${s.changeType}]"
                        holder.getView<TextView>(R.id.tv_value).isSelected = false
                        holder.getView<TextView>(R.id.tv_value).text = "${s.changeScore}"
                    }
                }
            }

            // The empty state uses the layout that has a button, which holds the tv_name and
            // tv_confirm views filled in onBindEmptyViewHolder.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_40_btn
            }
        }
        recyclerView.setAdapter(adapter)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_date -> {
                // The callback first stores the chosen year and month, then updates the label,
                // then reloads, so the request uses the new month.
                DialogUtils.showSelectMonth(requireActivity(), "选择时间") { year, month ->
                    selectYear = year
                    selectMonth = month
                    tv_date.text = "${year}年${month}月"
                    refreshData()
                }
            }

            R.id.tv_all -> {
                // Exactly one filter tab is selected at a time; each branch sets all three tabs
                // before it reloads.
                tv_all.isSelected = true
                tv_income.isSelected = false
                tv_out.isSelected = false
                detailType = null
                refreshData()
            }

            R.id.tv_income -> {
                tv_all.isSelected = false
                tv_income.isSelected = true
                tv_out.isSelected = false
                detailType = "1"
                refreshData()
            }

            R.id.tv_out -> {
                tv_all.isSelected = false
                tv_income.isSelected = false
                tv_out.isSelected = true
                detailType = "2"
                refreshData()
            }
        }
    }

    fun refreshData() {
        // The monthly parameter is built in a different format from the on-screen label: month 3
        // becomes "<year>年-3月", with a hyphen and no zero padding. detailType is sent as a pair
        // even when it is null.
        loadData._refreshDataWithQueue("detailType" to detailType, "monthlyInformation" to "${selectYear}年-${selectMonth}月")
    }
}
