/*
 * Adds requestLocation to an activity. Once location permission is granted, it hands the newest
 * last-known fix from the enabled providers to the callback. If there is no such fix, it requests
 * updates from one provider and delivers the first fix. Only one pending listener is kept in
 * locationListener: a new request removes the old one, and onDestroy removes whatever is still
 * registered.
 */
package com.syrazo.nestle.base

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle

import com.selsaza.core.utils._Permissions

/**
 * 需要定位的页面：requestLocation { location -> }
 */
open class BaseLocationActivity : BaseActivity() {

    private var locationListener: LocationListener? = null

    private val locationManager get() = getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * 获取当前位置：有最近一次定位直接使用，否则请求一次定位
     */
    @SuppressLint("MissingPermission")
    fun requestLocation(callback: (Location) -> Unit) {
        _Permissions._requestPermission(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) { isSuccess, _ ->
            if (!isSuccess) {
                showToast("请开启定位权限")
                return@_requestPermission
            }
            val providers = locationManager.getProviders(true)
            // Picks the fix with the largest time; for example, a network fix from 10 s ago wins
            // over a GPS fix from 5 min ago.
            val last = providers.mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            if (last != null) {
                callback(last)
                return@_requestPermission
            }
            if (providers.isEmpty()) {
                showToast("定位失败，请开启定位服务")
                return@_requestPermission
            }
            // Removing the previous listener keeps a second call from leaving two listeners that
            // would each call back.
            locationListener?.let { locationManager.removeUpdates(it) }
            val listener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    locationManager.removeUpdates(this)
                    locationListener = null
                    callback(location)
                }

                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            }
            locationListener = listener
            // GPS is preferred when enabled; otherwise the first enabled provider is used.
            val provider = if (providers.contains(LocationManager.GPS_PROVIDER)) LocationManager.GPS_PROVIDER else providers.first()
            locationManager.requestLocationUpdates(provider, 0L, 0f, listener, mainLooper)
        }
    }

    override fun onDestroy() {
        locationListener?.let { locationManager.removeUpdates(it) }
        super.onDestroy()
    }
}
