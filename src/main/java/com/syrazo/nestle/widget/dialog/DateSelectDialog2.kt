/*
 * A bottom dialog for picking a start and an end date, using three vertical pickers for year,
 * month and day. Tapping either date field makes that field's Calendar the one the pickers edit
 * and scrolls each picker to match it. Each picker selection writes the date into that field as
 * yyyy-MM-dd. Confirm checks that both fields are filled (or both empty) and that the start is not
 * after the end, then passes both strings to the callback and closes.
 */
package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.utils._Views
import com.selsaza.core.widget.view._PickerLayoutManager
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.dp

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DateSelectDialog2(activity: Activity) : BaseDialog(activity), View.OnClickListener {
    /**
     * The date field the pickers write into; while it is null, every picker selection callback
     * returns at once.
     */
    private var currentView: TextView? = null
    private lateinit var startDate: Calendar
    private lateinit var endDate: Calendar
    /**
     * Year picker position 0 stands for this year, so the 51 year rows run from 2000 to 2050.
     */
    private val firstYear = 2000
    // While true, picker selection callbacks do not change the current date
    var isScrolling = false
    // A drag by the user on any picker clears isScrolling
    private val dragListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) isScrolling = false
        }
    }
    /**
     * Points to the same object as startDate or endDate, so setting fields here changes that date
     * directly.
     */
    private lateinit var currentDate: Calendar
    /**
     * Kept as a field so the year and month pickers can rebuild the day rows when the month length
     * changes.
     */
    private lateinit var dayAdapter: _BaseRecyclerAdapter<String>

    init {
        setContentView(R.layout.dialog_select_date2)
        _setBackgroundColor(Color.TRANSPARENT)
        setGravity(Gravity.BOTTOM, 0.8f)
        reset()
        findViewById<TextView>(R.id.tv_reset).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_startTime).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_endTime).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

        val list = arrayListOf<String>()
        (1..31).forEach {
            list.add("$it")
        }
        dayAdapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_select_date, list) {
            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, item: String?) {
                viewHolder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = item + "日"
            }
        }

        // Number of 40dp rows that fit in 80% of the screen height after 131dp is removed, rounded
        // down. For example, at 2000px height and density 3: (1600 − 393) / 120 = 10.05, so count
        // is 10.
        val count = ((_Views.getHeight(activity) * 0.8 - 131.dp) / 40.dp).toInt()
        findViewById<LinearLayout>(R.id.layout_date).layoutParams = (findViewById<LinearLayout>(R.id.layout_date).layoutParams as LinearLayout.LayoutParams).apply {
            // The extra 1dp is added on top of count whole rows; weight 0 makes this fixed height
            // apply in the LinearLayout.
            height = 40.dp * count + 1.dp
            weight = 0f
        }

        // The year, month and day pickers are built the same way: each gets count + 1 and the same
        // two fractions.
        var layoutManager = _PickerLayoutManager(activity, RecyclerView.VERTICAL, false, count + 1, 0.3f, 0.8f)
        layoutManager._setOnSelectedViewListener { view, index ->
            if (currentView == null) return@_setOnSelectedViewListener
            // During a scroll started by a field tap, the date is left alone, but the text line
            // below still runs.
            if (!isScrolling) {
                // The index maps to a year: index 12 gives 2012.
                setKeepingDay(Calendar.YEAR, firstYear + index)
            }
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE)
            currentView!!.text = sdf.format(currentDate.time)
            val max = currentDate.getActualMaximum(Calendar.DAY_OF_MONTH)
            // Rebuilds the day rows only when the month length changes. For example, moving to
            // February 2024 gives 29 rows instead of 31.
            if (max != dayAdapter.itemCount) {
                val dayList = arrayListOf<String>()
                (1..max).forEach {
                    dayList.add("$it")
                }
                dayAdapter._setItemToUpdate(dayList)
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView1).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView1).addOnScrollListener(dragListener)
        val yearList = arrayListOf<String>()
        (firstYear..firstYear + 50).forEach {
            yearList.add("$it")
        }
        findViewById<RecyclerView>(R.id.recyclerView1).adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_select_date, yearList) {
            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, item: String?) {
                viewHolder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = item
            }
        }

        layoutManager = _PickerLayoutManager(activity, RecyclerView.VERTICAL, false, count + 1, 0.3f, 0.8f)
        layoutManager._setOnSelectedViewListener { view, index ->
            if (currentView == null) return@_setOnSelectedViewListener
            if (!isScrolling) {
                // The index is zero-based, matching Calendar.MONTH: row "1" is index 0, January.
                setKeepingDay(Calendar.MONTH, index)
            }
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE)
            currentView!!.text = sdf.format(currentDate.time)
            val max = currentDate.getActualMaximum(Calendar.DAY_OF_MONTH)
            if (max != dayAdapter.itemCount) {
                val dayList = arrayListOf<String>()
                (1..max).forEach {
                    dayList.add("$it")
                }
                dayAdapter._setItemToUpdate(dayList)
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView2).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView2).addOnScrollListener(dragListener)
        val monthList = arrayListOf<String>()
        (1..12).forEach {
            monthList.add("$it")
        }
        findViewById<RecyclerView>(R.id.recyclerView2).adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_select_date, monthList) {
            override fun bindViewHolder(viewHolder: _ViewHolder, position: Int, item: String?) {
                viewHolder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = item + "月"
            }
        }


        layoutManager = _PickerLayoutManager(activity, RecyclerView.VERTICAL, false, count + 1, 0.3f, 0.8f)
        layoutManager._setOnSelectedViewListener { view, index ->
            if (currentView == null) return@_setOnSelectedViewListener
            if (!isScrolling) {
                // Day rows start at "1", so the index is shifted up by one.
                currentDate.set(Calendar.DAY_OF_MONTH, index + 1)
            }
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE)
            currentView!!.text = sdf.format(currentDate.time)
        }
        findViewById<RecyclerView>(R.id.recyclerView3).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView3).addOnScrollListener(dragListener)
        findViewById<RecyclerView>(R.id.recyclerView3).adapter = dayAdapter
    }

    /**
     * Picking a date edits a field only after the user drags a picker. The tap that selects a
     * field makes the pickers scroll themselves while isScrolling is true.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            com.syrazo.wyeth.R.id.iv_close -> {
                dismiss()
            }
            com.syrazo.wyeth.R.id.tv_reset -> {
                reset()
            }
            com.syrazo.wyeth.R.id.tv_confirm -> {
                val startTime = findViewById<_TextView>(R.id.tv_startTime).text.toString()
                val endTime = findViewById<_TextView>(R.id.tv_endTime).text.toString()
                // Either both fields must be filled or both left empty. With only one set, a
                // message is shown and the dialog stays open.
                if (startTime.isNotEmpty() || endTime.isNotEmpty()) {
                    if (startTime.isEmpty()) {
                        showToast("请选择开始时间")
                        return
                    }
                    if (endTime.isEmpty()) {
                        showToast("请选择结束时间")
                        return
                    }
                }
                // A start equal to the end passes. Only a start strictly after the end is
                // rejected.
                if (startDate.time > endDate.time) {
                    showToast("开始时间不能大于结束时间")
                    return
                }
                // Clears any dismiss listener, so it does not run when this confirm closes the
                // dialog.
                setOnDismissListener(null)
                // Code 0 with the two strings in yyyy-MM-dd form. Both strings are empty if the
                // user picked nothing.
                _callBackListener?.callBack(0, arrayOf(startTime, endTime))
                dismiss()
            }
            com.syrazo.wyeth.R.id.tv_startTime -> {
                findViewById<_TextView>(R.id.tv_startTime).isSelected = true
                findViewById<_TextView>(R.id.tv_endTime).isSelected = false
                findViewById<LinearLayout>(R.id.layout_date).visibility = View.VISIBLE
                currentView = findViewById<_TextView>(R.id.tv_startTime)
                // From here on, picker changes write into startDate itself.
                currentDate = startDate
                // Set before the smooth scrolls, so the callbacks for the rows passed during the
                // scroll do not overwrite startDate.
                isScrolling = true
                // Scrolls to the rows for the stored date: year minus 2000, the zero-based month,
                // and the day minus one.
                findViewById<RecyclerView>(R.id.recyclerView1).smoothScrollToPosition(currentDate[Calendar.YEAR] - firstYear)
                findViewById<RecyclerView>(R.id.recyclerView2).smoothScrollToPosition(currentDate[Calendar.MONTH])
                findViewById<RecyclerView>(R.id.recyclerView3).smoothScrollToPosition(currentDate[Calendar.DAY_OF_MONTH] - 1)
            }
            com.syrazo.wyeth.R.id.tv_endTime -> {
                findViewById<_TextView>(R.id.tv_startTime).isSelected = false
                findViewById<_TextView>(R.id.tv_endTime).isSelected = true
                findViewById<LinearLayout>(R.id.layout_date).visibility = View.VISIBLE
                currentView = findViewById<_TextView>(R.id.tv_endTime)
                // The same as the start branch, but edits go to endDate and the text goes to the
                // end field.
                currentDate = endDate
                isScrolling = true
                findViewById<RecyclerView>(R.id.recyclerView1).smoothScrollToPosition(currentDate[Calendar.YEAR] - firstYear)
                findViewById<RecyclerView>(R.id.recyclerView2).smoothScrollToPosition(currentDate[Calendar.MONTH])
                findViewById<RecyclerView>(R.id.recyclerView3).smoothScrollToPosition(currentDate[Calendar.DAY_OF_MONTH] - 1)
            }
        }
    }

    /**
     * Empties both fields and makes both dates the current time. Clearing currentView stops picker
     * callbacks from writing until a field is tapped again.
     */
    private fun reset() {
        findViewById<_TextView>(R.id.tv_startTime).text = ""
        findViewById<_TextView>(R.id.tv_endTime).text = ""
        startDate = Calendar.getInstance()
        endDate = Calendar.getInstance()
        currentView = null
    }

    /**
     * Sets a year or month without rolling into the next month. The day is saved, set to 1 while
     * the field changes, then put back, capped at the new month's last day.
     */
    private fun setKeepingDay(field: Int, value: Int) {
        val day = currentDate.get(Calendar.DAY_OF_MONTH)
        // Without this step, a lenient Calendar at Jan 31 set to February would roll over to March
        // 2 or 3.
        currentDate.set(Calendar.DAY_OF_MONTH, 1)
        currentDate.set(field, value)
        // Continuing the example, the saved day 31 becomes 28 in February 2023.
        currentDate.set(Calendar.DAY_OF_MONTH, minOf(day, currentDate.getActualMaximum(Calendar.DAY_OF_MONTH)))
    }
}
