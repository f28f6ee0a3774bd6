/*
 * Picker limited to the districts of the current store's city. showSelect loads the districts
 * under the store's areaCode2. The completion handler pairs that list with single province and
 * city entries taken from the store, then builds and shows the picker. Later calls reuse the built
 * picker.
 */
package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.widget.FrameLayout
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.syrazo.nestle.entity.AreaEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.selsaza.core.interfaces.IHttpResult
import com.selsaza.core.network.HttpRequest
import com.selsaza.core.utils._Systems

class AddressSelectDialog2(val activity: Activity) {

    private val regionData: LoadData<List<AreaEntity>> = LoadData(Api.Area, activity)
    private var dialog: OptionsPickerView<AreaEntity>? = null
    private var listener: CallbackListener? = null

    private val list1: MutableList<AreaEntity> = ArrayList()
    private val list2: MutableList<List<AreaEntity>> = ArrayList()
    private val list3: MutableList<MutableList<List<AreaEntity>>> = ArrayList()

    interface CallbackListener {
        fun callback(provinceId: String, provinceName: String, cityId: String, cityName: String,
                     areaId: String, areaName: String)
    }

    init {
        regionData._setOnLoadingListener(object : SimpleProgressRequestListener<List<AreaEntity>>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<AreaEntity>>) {
                // The store's own province and city are the only first and second level choices
                UserInfoManager.getStore()?.let {
                    list1.add(AreaEntity(it.areaCode1, 1, it.areaName1, "0", ""))
                    list2.add(mutableListOf(AreaEntity(it.areaCode2, 2, it.areaName2, it.areaCode1, "")))
                }
                // The fetched list becomes the only district column, at list3[0][0].
                list3.add(mutableListOf(result.data))
                // With one province and one city, options1 and options2 are always 0. For example,
                // picking the third district gives (0, 0, 2) and reports list3[0][0][2].
                dialog = OptionsPickerBuilder(activity) { options1, options2, options3, v ->
                    listener?.callback(list1[options1].code, list1[options1].name,
                            list2[options1][options2].code, list2[options1][options2].name,
                            list3[options1][options2][options3].code, list3[options1][options2][options3].name)
                }.build()
                dialog?.let {
                    // The first column is list1, so the store's entry is the only province shown.
                    it.setPicker(list1, list2, list3)
                    val params = it.dialogContainerLayout.layoutParams as FrameLayout.LayoutParams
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
        // The request passes the store's areaCode2 as parentCode, so the districts depend on the
        // store at first load. Once the picker exists it is reused without reloading.
        dialog?.show() ?: regionData._refreshData("parentCode" to UserInfoManager.getStore()?.areaCode2)
    }
}
