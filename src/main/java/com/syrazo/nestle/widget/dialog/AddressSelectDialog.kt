/*
 * Province, city and district picker built from one full region tree, fetched on first use. The
 * load's completion handler flattens the tree into three parallel lists indexed like the picker's
 * columns, then builds and shows the picker. Later showSelect calls reuse that picker. On confirm,
 * the three chosen indices are mapped back to codes and names for the caller's listener.
 */
package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.widget.FrameLayout
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.AreaAllEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Systems

class AddressSelectDialog(val activity: Activity) {

    private val regionData: LoadData<List<AreaAllEntity>> = LoadData(Api.AreaAll, activity)
    private var dialog: OptionsPickerView<AreaAllEntity>? = null
    private var listener: CallbackListener? = null

    /**
     * list1[i] is province i, list2[i] holds its cities, and list3[i][j] holds the districts of
     * city j in province i. Picker indices go straight into these lists.
     */
    private val list1: MutableList<AreaAllEntity> = ArrayList()
    private val list2: MutableList<List<AreaAllEntity>> = ArrayList()
    private val list3: MutableList<MutableList<List<AreaAllEntity>>> = ArrayList()

    interface CallbackListener {
        fun callback(provinceId: String, provinceName: String, cityId: String, cityName: String,
                     areaId: String, areaName: String)
    }

    init {
        regionData._setOnLoadingListener(object : SimpleProgressRequestListener<List<AreaAllEntity>>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<AreaAllEntity>>) {
                for (province in result.data) {
                    list1.add(province)
                    val areas = ArrayList<List<AreaAllEntity>>()
                    if (province.childList.isNullOrEmpty()) {
                        // A province without children gets one empty placeholder entry for city and district
                        val entity = AreaAllEntity(null, "", province.level, "", province.parentCode, province.sapCode)
                        // Using the same placeholder at both levels keeps index 0 valid in the
                        // city and district columns, so the confirm callback's lookups succeed for
                        // such a province.
                        list2.add(mutableListOf(entity))
                        list3.add(mutableListOf(mutableListOf(entity)))
                    } else {
                        list2.add(province.childList)
                        for (area in province.childList.orEmpty()) {
                            areas.add(area.childList!!)
                        }
                        list3.add(areas)
                    }
                }
                // Example: options (2, 0, 1) reports list1[2], list2[2][0] and list3[2][0][1]. The
                // listener is read at confirm time, so it may be set after construction.
                dialog = OptionsPickerBuilder(activity) { options1, options2, options3, v ->
                    listener?.callback(list1[options1].code, list1[options1].name,
                            list2[options1][options2].code, list2[options1][options2].name,
                            list3[options1][options2][options3].code, list3[options1][options2][options3].name)
                }.setCancelColor(activity.resources.getColor(R.color.font_themeBlack)).setSubmitColor(
                        activity.resources.getColor(R.color.font_themeBlack)).build()
                dialog?.let {
                    it.setPicker(result.data, list2, list3)
                    val params = it.dialogContainerLayout.layoutParams as FrameLayout.LayoutParams
                    // Lifts the picker above the navigation bar by that bar's height.
                    params.bottomMargin = _Systems.getNavigationBarHeight(activity)
                    it.dialogContainerLayout.layoutParams = params
                    it.show()
                }
            }
        })
    }

    fun setListener(listener: CallbackListener) {
        this.listener = listener
    }

    fun showSelect() {
        // Data is fetched only while no picker exists, and the completion handler then shows it.
        // Later calls show the built picker without reloading.
        dialog?.show() ?: regionData._refreshData()
    }
}
