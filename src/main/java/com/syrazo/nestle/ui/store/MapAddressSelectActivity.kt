/*
 * Lets the user pick a place on an AMap map and hands its coordinates and address back to the
 * caller. A city name from the launching intent is resolved by an asynchronous district search
 * into a city code and map center. If a store name was also passed, a POI keyword search then
 * runs. Each search result fills both the list adapter and a set of map markers, and the first
 * result becomes currentItem. Tapping a row moves the selection and the camera, and confirm
 * returns the selected item; the activity forwards its lifecycle callbacks to mapView.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.PoiItem
import com.amap.api.services.district.DistrictSearch
import com.amap.api.services.district.DistrictSearchQuery
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.tools.Utils
import com.selsaza.core.adapter._BaseRecyclerAdapter
import com.selsaza.core.adapter._ViewHolder
import com.selsaza.core.utils._EditTexts
import kotlinx.android.synthetic.main.activity_map_address.*

class MapAddressSelectActivity : BaseActivity(), PoiSearch.OnPoiSearchListener {

    // Rows come from the latest successful POI result and are cleared when the query text becomes
    // empty.
    private lateinit var adapter: _BaseRecyclerAdapter<PoiItem>

    // City name from the intent: used as the district search keyword and as the POI search scope
    // until cityCode is known.
    private lateinit var selectCity: String

    private var keyword: String? = null

    // Set only in a successful district search callback, so search() checks isInitialized before
    // reading it.
    private lateinit var cityCode: String

    // Markers drawn for the last POI result, kept so they can be removed before the next result is
    // drawn.
    private val markers: MutableList<Marker> = mutableListOf()

    private var storeName: String? = null

    // The item confirm returns: preset to the first search result and replaced by a row tap; null
    // after a successful search with no results.
    var currentItem: PoiItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_address)
        // The !! throws if the intent carries no extra_data string.
        selectCity = intent?.getStringExtra("extra_data")!!
        storeName = intent?.getStringExtra(Intent.EXTRA_TITLE)
        initView()
        // The map must get its onCreate before getCity's callback or any row tap touches
        // mapView.map.
        mapView.onCreate(savedInstanceState)
        // storeName goes through getCity, so the automatic search runs only after the district
        // lookup has set cityCode.
        getCity(selectCity, storeName)
    }

    private fun initView() {
        tv_search.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        // The keyboard's search action reuses the search button's click path.
        edit_query.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                tv_search.performClick()
                true
            } else false
        }
        edit_query.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Only empty text clears the list; markers and currentItem are left as they were.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isEmpty()) {
                    adapter._clearItemToUpdate()
                }
            }

        })

        Utils.checkEditCleanEye(edit_query, iv_clean, null)
        // The empty-state overrides give an empty list a placeholder text and icon.
        adapter = object : _BaseRecyclerAdapter<PoiItem>(R.layout.item_list_map_address, mutableListOf()) {
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).text = "暂无数据"
                holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty_address, 0, 0)
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: PoiItem) {
                holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_title).text = item.title
                holder.getView<TextView>(com.syrazo.wyeth.R.id.tv_message).text = item.snippet
                // Selection is marked by equality with currentItem; the notifyDataSetChanged below
                // rebinds every row, so the previously selected row is cleared.
                holder.getView<ImageView>(com.syrazo.wyeth.R.id.iv_select).isSelected = currentItem == item
                holder.rootView.setOnClickListener {
                    currentItem = item
                    notifyDataSetChanged()
                    mapView.map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(item.latLonPoint.latitude, item.latLonPoint.longitude)))
                }
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_80
            }
        }
        recyclerView.adapter = adapter
        // Must follow the adapter assignment above, because this text change can reach the
        // watcher, which uses the lateinit adapter.
        edit_query.setText(storeName)
    }


    private fun getCity(city: String, storeName: String?) {
        val search = DistrictSearch(this)
        val query = DistrictSearchQuery()
        query.keywords = city  //传入关键字
        query.isShowBoundary = false //不查询行政区边界坐标点
        search.query = query
        // Only error code 1000 with at least one district does anything; otherwise cityCode stays
        // unset, searches fall back to selectCity and no automatic search runs.
        search.setOnDistrictSearchListener { result ->
            if (result.aMapException.errorCode == 1000) {
                val districtList =
                        result.district.firstOrNull()
                districtList?.let {
                    cityCode = it.citycode
                    mapView.map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(it.center.latitude, it.center.longitude)))
                    // Zoom is applied after centering, leaving the camera at zoom 15 on the
                    // district center.
                    mapView.map.moveCamera(CameraUpdateFactory.zoomTo(15f))
                    if (!storeName.isNullOrEmpty()) {
                        search(storeName)
                    }
                }

            }
        }
        search.searchDistrictAsyn();
    }

    private fun search(keyWord: String) {
        // An empty type string leaves the category open. Results are limited to cityCode (or the
        // selected city until cityCode is known) and to the first page of 20.
        val query = PoiSearch.Query(keyWord, "", if (::cityCode.isInitialized) cityCode else selectCity)
        query.pageSize = 20
        query.pageNum = 0
        val poiSearch = PoiSearch(this, query)
        poiSearch.setOnPoiSearchListener(this)
        poiSearch.searchPOIAsyn()
    }

    // An error code other than 1000, or a null result or POI list, returns early and keeps the
    // previous markers, list and selection.
    override fun onPoiSearched(result: PoiResult?, errorCode: Int) {
        keyword = null
        if (errorCode != 1000 || result == null || result.pois == null) return
        if (markers.isNotEmpty()) {
            markers.forEach {
                it.remove()
            }
            markers.clear()
        }
        // The previous selection goes with its list: with no match, confirm stays on the screen.
        currentItem = null
        // Each POI gets one marker with the same icon; for example, 20 results give 20 markers,
        // with the first also selected and centered.
        result.pois.forEachIndexed { index, poiItem ->
            val latlng = LatLng(poiItem.latLonPoint.latitude, poiItem.latLonPoint.longitude)
            val marker = mapView.map.addMarker(MarkerOptions()
                    .position(latlng)
                    .title(poiItem.getTitle())
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.ic_map_location))))
            markers.add(marker)


            // Preselecting the first result lets confirm work without a tap.
            if (index == 0) {
                currentItem = poiItem
                mapView.map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(poiItem.latLonPoint.latitude, poiItem.latLonPoint.longitude)))
            }


        }
        adapter._setItemToUpdate(result.pois)
    }

    override fun onPoiItemSearched(item: PoiItem?, errorCode: Int) {
        keyword = null
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.syrazo.wyeth.R.id.tv_confirm -> {
                val item = currentItem
                // With no current item, confirm does nothing and the screen stays open.
                item?.let {
                    val intent = Intent()
                    // Coordinates are returned as strings under lat and lon, and the address as
                    // the item's snippet.
                    intent.putExtra("lat", it.latLonPoint.latitude.toString())
                    intent.putExtra("lon", it.latLonPoint.longitude.toString())
                    intent.putExtra("address", it.snippet)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }

            }
            com.syrazo.wyeth.R.id.tv_search -> {
                // The keyboard is hidden before the text is read and searched.
                _EditTexts.hideInputMethod(edit_query)
                val query = edit_query.text.toString()
                if (keyword == query) return
                search(query)
            }
        }
    }

    // Each lifecycle callback is passed on to mapView so the map view follows the activity's
    // state.
    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }
}
