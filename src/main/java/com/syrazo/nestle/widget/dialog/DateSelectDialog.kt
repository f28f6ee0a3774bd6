/*
 * Lets the user pick a start date and an end date in a bottom-anchored dialog that has three
 * vertical pickers for year, month and day. Tapping the start or end label points the shared
 * currentDate at that label's Calendar and scrolls the pickers to its fields. Each picker's
 * selection callback then changes that Calendar, unless isScrolling is set, and writes it back to
 * the label as yyyy-MM-dd. The year and month callbacks also resize the day list to the month's
 * length. Confirm requires both labels to hold text and passes them to _callBackListener before
 * dismissing.
 */
package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.widget.view._PickerLayoutManager
import com.selsaza.core.widget.view._TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DateSelectDialog(private val activity: Activity) :
    BaseDialog(activity), View.OnClickListener {

    private lateinit var dayAdapter: _BaseRecyclerAdapter<String>
    /**
     * Both calendars start at the current moment and are changed in place through currentDate, so
     * the start and end picks stay separate.
     */
    private val startDate = Calendar.getInstance()
    private val endDate = Calendar.getInstance()
    /**
     * Base of the year picker: row p stands for year p + 2000, so its 51 rows cover 2000 through
     * 2050.
     */
    private val firstYear = 2000
    /**
     * Refers to startDate or endDate and is assigned only in onClick. The callbacks treat a
     * non-null currentView as proof that it has been set.
     */
    private lateinit var currentDate: Calendar
    /**
     * Label that the pickers write to. It stays null until a start or end label is tapped, and
     * until then every selection callback does nothing.
     */
    private var currentView: TextView? = null
    /**
     * True while the pickers move to a newly chosen label's date. During that time the callbacks
     * fired by the scroll only rewrite the label and do not set the Calendar to the rows passing
     * by.
     */
    var isScrolling = false
    // A drag by the user on any picker clears isScrolling
    private val dragListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) isScrolling = false
        }
    }

    /**
     * Changes one field but keeps the day of month, clamped to the new month's length. The day
     * goes to 1 first because a lenient Calendar would roll over: Jan 31 with MONTH set to
     * February would resolve to early March, while here a non-leap February gives Feb 28.
     */
    private fun setKeepingDay(field: Int, value: Int) {
        val day = currentDate.get(Calendar.DAY_OF_MONTH)
        currentDate.set(Calendar.DAY_OF_MONTH, 1)
        currentDate.set(field, value)
        currentDate.set(Calendar.DAY_OF_MONTH, minOf(day, currentDate.getActualMaximum(Calendar.DAY_OF_MONTH)))
    }

    init {
        setContentView(R.layout.dialog_select_date)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_startTime).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_endTime).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_confirm).setOnClickListener(this)

        // Starts with 31 rows. The year and month callbacks swap in 1..maxDays whenever the count
        // differs, so row p means day p + 1.
        val list = (1..31).map { it.toString() }
        dayAdapter = object : _BaseRecyclerAdapter<String>(
            R.layout.item_list_select_date,
            list
        ) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String) {
                holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = "${s}日"
            }
        }
        //年
        val manager1 = _PickerLayoutManager(activity, RecyclerView.VERTICAL, false, 5, 0.3f, 0.8f)
        manager1._setOnSelectedViewListener { view, position ->
            if (currentView != null) {
                // Row 24 becomes year 2024 through setKeepingDay, so a Feb 29 held in a leap year
                // turns into Feb 28 in a common year.
                if (!isScrolling) setKeepingDay(Calendar.YEAR, position + firstYear)
                currentView!!.text = SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(
                    currentDate.time
                )
                // Computed after the year change, so moving from 2023 to 2024 while on February
                // grows the day list from 28 to 29 rows.
                val maxDays = currentDate.getActualMaximum(Calendar.DAY_OF_MONTH)
                if (maxDays != dayAdapter.itemCount) {
                    dayAdapter._setItemToUpdate((1..maxDays).map { it.toString() })
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView1).layoutManager = manager1
        findViewById<RecyclerView>(R.id.recyclerView1).addOnScrollListener(dragListener)
        findViewById<RecyclerView>(R.id.recyclerView1).adapter =
            object : _BaseRecyclerAdapter<String>(R.layout.item_list_select_date,
                ((firstYear..(firstYear + 50)).map { it.toString() })) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, t: String) {
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = t
                }
            }

        //月
        val manager2 = _PickerLayoutManager(activity, RecyclerView.VERTICAL, false, 5, 0.3f, 0.8f)
        manager2._setOnSelectedViewListener { view, position ->
            if (currentView != null) {
                // Calendar.MONTH is zero-based, which matches picker rows 0..11 showing 1月 through
                // 12月.
                if (!isScrolling) setKeepingDay(Calendar.MONTH, position)
                currentView!!.text = SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(
                    currentDate.time
                )
                val maxDays = currentDate.getActualMaximum(Calendar.DAY_OF_MONTH)
                if (maxDays != dayAdapter.itemCount) {
                    dayAdapter._setItemToUpdate((1..maxDays).map { it.toString() })
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView2).layoutManager = manager2
        findViewById<RecyclerView>(R.id.recyclerView2).addOnScrollListener(dragListener)
        findViewById<RecyclerView>(R.id.recyclerView2).adapter =
            object : _BaseRecyclerAdapter<String>(R.layout.item_list_select_date, (1..12).map { it.toString() }) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, t: String) {
                    holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = "${t}月"
                }
            }

        //日
        val manager3 = _PickerLayoutManager(activity, RecyclerView.VERTICAL, false, 5, 0.3f, 0.8f)
        manager3._setOnSelectedViewListener { view, position ->
            if (currentView != null) {
                // Row p is day p + 1. This line does no clamping and relies on the year and month
                // callbacks to keep the day list sized to the current month.
                if (!isScrolling) currentDate.set(Calendar.DAY_OF_MONTH, position + 1)
                currentView!!.text = SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(
                    currentDate.time
                )
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView3).layoutManager = manager3
        findViewById<RecyclerView>(R.id.recyclerView3).addOnScrollListener(dragListener)
        findViewById<RecyclerView>(R.id.recyclerView3).adapter = dayAdapter
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.syrazo.wyeth.R.id.iv_close -> dismiss()
            com.syrazo.wyeth.R.id.tv_startTime -> {
                findViewById<_TextView>(R.id.tv_startTime).isSelected = true
                findViewById<_TextView>(R.id.tv_endTime).isSelected = false
                findViewById<LinearLayout>(R.id.layout_date).visibility = View.VISIBLE
                currentView = findViewById(R.id.tv_startTime)
                currentDate = startDate
                // Set before the smooth scrolls so that the callbacks they trigger leave
                // currentDate unchanged. A later user drag clears it through dragListener.
                isScrolling = true
                // Row indices follow the picker mappings: the year minus 2000, the zero-based
                // month, and the day minus 1.
                findViewById<RecyclerView>(R.id.recyclerView1).smoothScrollToPosition(currentDate.get(Calendar.YEAR) - firstYear)
                findViewById<RecyclerView>(R.id.recyclerView2).smoothScrollToPosition(currentDate.get(Calendar.MONTH))
                findViewById<RecyclerView>(R.id.recyclerView3).smoothScrollToPosition(currentDate.get(Calendar.DAY_OF_MONTH) - 1)
            }
            com.syrazo.wyeth.R.id.tv_endTime -> {
                findViewById<_TextView>(R.id.tv_startTime).isSelected = false
                findViewById<_TextView>(R.id.tv_endTime).isSelected = true
                findViewById<LinearLayout>(R.id.layout_date).visibility = View.VISIBLE
                currentView = findViewById(R.id.tv_endTime)
                // Same steps as the start branch, aimed at endDate and the end label.
                currentDate = endDate
                isScrolling = true
                findViewById<RecyclerView>(R.id.recyclerView1).smoothScrollToPosition(currentDate.get(Calendar.YEAR) - firstYear)
                findViewById<RecyclerView>(R.id.recyclerView2).smoothScrollToPosition(currentDate.get(Calendar.MONTH))
                findViewById<RecyclerView>(R.id.recyclerView3).smoothScrollToPosition(currentDate.get(Calendar.DAY_OF_MONTH) - 1)
            }
            com.syrazo.wyeth.R.id.tv_confirm -> {
                val startTime = findViewById<_TextView>(R.id.tv_startTime).text.toString()
                // The labels are checked in order, so a missing start date is reported before a
                // missing end date.
                if (startTime.isEmpty()) {
                    Toast.makeText(activity, "请选择开始时间", Toast.LENGTH_SHORT).show()
                    return
                }
                val endTime = findViewById<_TextView>(R.id.tv_endTime).text.toString()
                if (endTime.isEmpty()) {
                    Toast.makeText(activity, "请选择结束时间", Toast.LENGTH_SHORT).show()
                    return
                }
                // Cleared so that the dismiss() below does not run a dismiss listener set earlier.
                // The result goes out only through the callback, with code 0 and the two label
                // texts in start, end order.
                setOnDismissListener(null)
                _callBackListener?.callBack(0, arrayOf(startTime, endTime))
                dismiss()
            }
        }
    }
}
