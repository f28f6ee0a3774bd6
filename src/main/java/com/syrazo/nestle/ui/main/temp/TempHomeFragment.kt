/*
 * Shows the home screen for a visitor who is not logged in. It inflates the home layout and can
 * render the whole view tree in grayscale. It fills the quota and name fields with login prompts,
 * hides the notice, level and banner sections, and fades a background layer in as the page
 * scrolls. Every control it registers routes to onClick, which only opens the visitor login
 * dialog. The home data request starts after the view is set up.
 */
package com.syrazo.nestle.ui.main.temp

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.HomeEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.widget.LinePageIndicator
import com.syrazo.nestle.widget.TTFTextView
import com.selsaza.core.adapter._BasePagerAdapter
import com.selsaza.core.utils._Span
import com.selsaza.core.widget._LooperViewPager
import com.selsaza.core.widget.view._FrameLayout
import com.selsaza.core.widget.view._TextView
import com.selsaza.kotlin.dp

class TempHomeFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A zero-saturation color matrix on a hardware layer paint turns everything drawn by this
        // view and its children gray.
        if (UserInfoManager.isGrayTheme) {
            val cm = ColorMatrix()
            cm.setSaturation(0f)
            val paint = Paint()
            paint.colorFilter = ColorMatrixColorFilter(cm)
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
        }
        initView()
        initRequest()
    }

    /**
     * Creates a loader for Api.Home owned by this fragment, attaches a listener that adds no
     * overrides of its own, then starts the load.
     */
    private fun initRequest() {
        val load = LoadData<HomeEntity>(Api.Home, this)
        load._setOnLoadingListener(object : SimpleRequestListener<HomeEntity>() {

        })
        load._refreshData()
    }

    /**
     * Every click listener set here is this fragment, so all of these controls lead to the same
     * login dialog.
     */
    private fun initView() {
        requireView().findViewById<TextView>(R.id.tv_level).setOnClickListener(this)

        requireView().findViewById<LinearLayout>(R.id.layout_11).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_12).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_13).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_21).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_22).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_23).setOnClickListener(this)

        requireView().findViewById<_TextView>(R.id.tv_share).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_qrcodeGet).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_qrcodeOpen).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_qrcode).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_more).setOnClickListener(this)
        // Computed once and captured by the scroll lambda, so the fade distance does not change
        // while the view exists.
        val limit = 50.dp()
        requireView().findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            updateLayoutBgAlpha(limit, this, v, scrollX, scrollY, oldScrollX, oldScrollY)
        }
        /**填充数据**/
        /**填充数据**/
        requireView().findViewById<TextView>(R.id.tv_name).setText("游客状态，请先登录")
        // Each quota field gets the same two-part span: the prompt text at size 15, then a
        // trailing space at size 22.
        requireView().findViewById<TTFTextView>(R.id.tv_outTotalQuota).setText(_Span.newSpan("登录查看").setTextSize(15).append(" ").setTextSize(22).build())
        requireView().findViewById<TTFTextView>(R.id.tv_outUseQuota).setText(_Span.newSpan("登录查看").setTextSize(15).append(" ").setTextSize(22).build())
        requireView().findViewById<TTFTextView>(R.id.tv_outSurplusQuota).setText(_Span.newSpan("登录查看").setTextSize(15).append(" ").setTextSize(22).build())
        requireView().findViewById<TTFTextView>(R.id.tv_inTotalQuota).setText(_Span.newSpan("登录查看").setTextSize(15).append(" ").setTextSize(22).build())
        requireView().findViewById<TTFTextView>(R.id.tv_inUseQuota).setText(_Span.newSpan("登录查看").setTextSize(15).append(" ").setTextSize(22).build())
        requireView().findViewById<TTFTextView>(R.id.tv_inSurplusQuota).setText(_Span.newSpan("登录查看").setTextSize(15).append(" ").setTextSize(22).build())

        /**控制显隐**/
        /**控制显隐**/
        requireView().findViewById<LinearLayout>(R.id.layout_notify).visibility = View.GONE

        // The level row is hidden, the data card switches to the third background, and layout_2 is
        // forced visible for this visitor layout.
        requireView().findViewById<LinearLayout>(R.id.layout_level).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.layout_data).setBackgroundResource(R.drawable.ic_home_data_bg3)
        requireView().findViewById<LinearLayout>(R.id.layout_2).visibility = View.VISIBLE

        val viewPager: _LooperViewPager = requireView().findViewById(R.id.viewPager)
        // A one-item list with an empty string gives the pager exactly one page, and
        // bindViewHolder ignores the item.
        viewPager.adapter = object : _BasePagerAdapter<String>(R.layout.item_page_image, mutableListOf("")) {
            override fun bindViewHolder(holder: _ViewsHolder, position: Int, item: String) {
                // The image view id comes from another module's R class, which must match the ids
                // in item_page_image.
                val imageView = holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_image)
                imageView.setImageResource(R.drawable.ic_home_banner_default)
            }

        }
        // The indicator is attached to the pager, but the banner container that holds them is then
        // hidden.
        requireView().findViewById<LinePageIndicator>(R.id.indicatorView).setupWithViewPager(requireView().findViewById(R.id.viewPager))
        requireView().findViewById<_FrameLayout>(R.id.layout_banner).visibility = View.GONE
    }

    /**
     * The alpha rises linearly from 0 to 1 over the first limit pixels of vertical scroll and then
     * stays at 1; only scrollY is used. For example, with limit 150 px and scrollY 75, the alpha
     * is 75 / 150 = 0.5.
     */
    private fun updateLayoutBgAlpha(limit: Int, fragment: TempHomeFragment, v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        if (kotlin.math.abs(scrollY) >= limit) {
            val layout = fragment.requireView().findViewById<FrameLayout>(R.id.layout_bg)
            // Skips the assignment once the layer is already opaque, so later scroll events past
            // the limit do no work.
            if (layout.alpha != 1f) {
                layout.alpha = 1f
            }
        } else {
            fragment.requireView().findViewById<FrameLayout>(R.id.layout_bg).alpha = kotlin.math.abs(scrollY) * 1.0f / limit
        }
    }

    /**
     * Ignores which view was tapped; each registered control shows the same visitor login dialog
     * on the host activity.
     */
    override fun onClick(v: View) {
        DialogUtils.showVisitorLogin(requireActivity())
    }
}
