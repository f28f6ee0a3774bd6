/*
 * Shows the current user's own study statistics and starts an external mini program when an image
 * is tapped. It uses two loaders. The statistics loader fires at once in initRequest, and its
 * result fills the text views through initData. The second loader fetches a string only when the
 * image is clicked, then asks for confirmation in a dialog before passing that string to
 * WXUtils.gotoSchool. Because onViewCreated runs initRequest right after initView, both loaders
 * exist before any click is handled.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.StudyInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.WXUtils
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest

class NutritionStudyFragment : BaseFragment() {
    private lateinit var loadData: LoadData<StudyInfoEntity>
    /**
     * This loader is fired only from onClick, so each tap on the image sends a fresh request.
     */
    private lateinit var encryptData: LoadData<String>
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_nutrition_study, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initRequest()
    }

    private fun initRequest() {
        encryptData = LoadData(Api.DaiNiaoEncryptData, this)
        encryptData._setOnLoadingListener(object : SimpleProgressRequestListener<String>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<String>) {
                // The fetched string reaches gotoSchool only if the user presses the confirm
                // button.
                DialogUtils.showAlertDialog2(requireActivity(), "即将打开 “呆鸟学堂”小程序", null, "允许") { WXUtils.gotoSchool(result.getData()) }
            }
        })
        loadData = LoadData(Api.StudyInfo, this)
        loadData._setOnLoadingListener(object : LoadingHelper<StudyInfoEntity>(requireView().findViewById(R.id.layout_context), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<StudyInfoEntity>) {
                initData(result.getData())
            }
        })
        // The statistics load right away here, unlike the staff list, which waits for
        // onShowFragment.
        loadData._refreshData()
    }

    fun initData(data: StudyInfoEntity?) {
        // A null result changes nothing, and the views keep their previous text.
        if (null != data) {
            requireView().findViewById<TextView>(R.id.tv_allRank).setText(data.rankingInCountry)
            requireView().findViewById<TextView>(R.id.tv_rank).setText(data.rankingInServiceProvider)
            // A null time shows as "0min", and a time of "120" shows as "120min".
            requireView().findViewById<TextView>(R.id.tv_total).setText((data.learnTimeTotal ?: "0") + "min")
            requireView().findViewById<TextView>(R.id.tv_month).setText((data.learnTimeThisMonth ?: "0") + "min")
            requireView().findViewById<TextView>(R.id.tv_totalCount).setText(data.courseCompleteTotal)
            requireView().findViewById<TextView>(R.id.tv_completeCount).setText(data.courseCompleteThisMonth)
            requireView().findViewById<TextView>(R.id.tv_unCompleteCount).setText(data.courseNotComplete)
        }
    }

    private fun initView() {
        // The fragment itself is the listener, and onClick tells the source apart by view id.
        requireView().findViewById<View>(R.id.iv_image).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.iv_image -> encryptData._refreshData()
        }
    }
}
