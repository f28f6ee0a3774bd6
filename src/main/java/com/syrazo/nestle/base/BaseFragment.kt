/*
 * Gives fragments shared helpers and a visibility hook. onResume, onHiddenChanged and
 * setUserVisibleHint each call checkShowFragment, which goes on only when the fragment is resumed,
 * not hidden and visible to the user, so it covers both show/hide switching and ViewPager paging.
 * The first pass also runs __onFragmentFirstVisible, and every pass then runs __onShowFragment and
 * onShowFragment with isFirst. Photo picking reports through onSelectPhotoForResult.
 */
package com.syrazo.nestle.base

import android.view.Gravity
import android.view.View
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.luck.picture.lib.basic.PictureSelector

open class BaseFragment : Fragment(), View.OnClickListener, OnSelectPhotoListener {

    /**
     * Cleared by the first pass through checkShowFragment and never set back to true.
     */
    private var isFirstShow = true

    override fun onClick(v: View) {
    }

    /** 关闭所在的 Activity */
    fun finish() {
        activity?.finish()
    }

    fun showToast(message: String?) {
        if (message.isNullOrEmpty()) return
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * 屏幕中间显示的提示
     */
    fun showCustomToast(message: String?) {
        if (message.isNullOrEmpty()) return
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).apply {
            setGravity(Gravity.CENTER, 0, 0)
        }.show()
    }

    override fun onResume() {
        super.onResume()
        checkShowFragment()
    }

    // show/hide 切换
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        checkShowFragment()
    }

    // ViewPager 切换
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        checkShowFragment()
    }

    private fun checkShowFragment() {
        if (!isResumed || isHidden || !userVisibleHint) return
        // The flag is cleared before the hooks run, so a hook that triggers another check sees
        // isFirst false and the first-visible hook cannot run twice.
        val isFirst = isFirstShow
        isFirstShow = false
        if (isFirst) __onFragmentFirstVisible()
        __onShowFragment(isFirst)
        onShowFragment(isFirst)
    }

    /** 第一次显示 */
    open fun __onFragmentFirstVisible() {
    }

    /** 每次显示, isFirst: 是否第一次 */
    open fun __onShowFragment(isFirst: Boolean) {
    }

    /** 每次显示, isFirst: 是否第一次 */
    open fun onShowFragment(isFirst: Boolean) {
    }

    /**
     * 选择图片并按 ratioW:ratioH 裁剪，结果回调 onSelectPhotoForResult
     */
    fun selectCropPhoto(ratioW: Float, ratioH: Float) {
        PictureSelector.create(this).selectPhoto(requireContext(), ratioW, ratioH) { onSelectPhotoForResult(it) }
    }
}
