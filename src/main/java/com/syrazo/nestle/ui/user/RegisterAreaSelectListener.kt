/*
 * Applies a province, city and area choice from AddressSelectDialog to RegisterActivity. Depending
 * on the activity's selectAddressIndex, it writes either the store address fields or the invoice
 * address fields. It works only through the activity's fields and views, so it must hold the live
 * activity.
 */
package com.syrazo.nestle.ui.user

import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.widget.dialog.AddressSelectDialog

class RegisterAreaSelectListener(private val registerActivity: RegisterActivity) : AddressSelectDialog.CallbackListener {

    override fun callback(provinceId: String, provinceName: String, cityId: String, cityName: String, areaId: String, areaName: String) {
        // Index 0 fills the store address; any other value fills the invoice address.
        if (registerActivity.selectAddressIndex == 0) {
            // This check runs before areaCode3 is overwritten below. Picking a different area
            // wipes the typed address and its coordinates, while picking the same area again keeps
            // them.
            if (registerActivity.areaCode3 != areaId) {
                registerActivity.findViewById<TextView>(R.id.tv_address).text = ""
                registerActivity.addressLatitude = null
                registerActivity.addressLongitude = null
            }
            registerActivity.areaCode1 = provinceId
            registerActivity.areaCode2 = cityId
            registerActivity.areaCode3 = areaId
            registerActivity.areaName1 = provinceName
            registerActivity.areaName2 = cityName
            registerActivity.areaName3 = areaName
            registerActivity.findViewById<TextView>(R.id.tv_area).text = "$provinceName $cityName $areaName"
            // Service and salesman are cleared on every store-area pick, even when the area is
            // unchanged.
            registerActivity.serviceName = null
            registerActivity.findViewById<TextView>(R.id.tv_service).text = ""
            registerActivity.salesman = null
            registerActivity.findViewById<TextView>(R.id.tv_salesman).text = ""
        } else {
            registerActivity.invoiceAreaCode1 = provinceId
            registerActivity.invoiceAreaCode2 = cityId
            registerActivity.invoiceAreaCode3 = areaId
            registerActivity.invoiceAreaName1 = provinceName
            registerActivity.invoiceAreaName2 = cityName
            registerActivity.invoiceAreaName3 = areaName
            registerActivity.findViewById<TextView>(R.id.tv_invoiceAddress).text = "$provinceName $cityName $areaName"
        }
    }
}
