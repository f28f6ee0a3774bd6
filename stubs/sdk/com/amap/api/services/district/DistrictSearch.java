/*
 * Stand-in for DistrictSearch of the AMap search SDK (com.amap.api:search 9.7.1), whose district lookup is a web
 * service this machine cannot reach. Only the members ui/store/MapAddressSelectActivity.kt uses. It finds the query's
 * keywords among the cities of stubs/sdk/places.json and answers on the main looper, as the SDK's asynchronous search
 * does: code 1000 with the city's code and centre, or 1200 (请求参数非法) for a city it doesn't know.
 */
package com.amap.api.services.district;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public class DistrictSearch {

    private DistrictSearchQuery query;
    private OnDistrictSearchListener listener;

    public DistrictSearch(Context context) {
    }

    public DistrictSearchQuery getQuery() {
        return query;
    }

    public void setQuery(DistrictSearchQuery query) {
        this.query = query;
    }

    public void setOnDistrictSearchListener(OnDistrictSearchListener listener) {
        this.listener = listener;
    }

    public void searchDistrictAsyn() {
        ArrayList<DistrictItem> found = new ArrayList<>();
        try {
            JSONArray cities = new JSONObject(Files.readString(Paths.get("stubs/sdk/places.json"))).getJSONArray("cities");
            for (int i = 0; i < cities.length(); i++) {
                JSONObject c = cities.getJSONObject(i);
                if (!c.getString("name").equals(query.getKeywords())) continue;
                DistrictItem item = new DistrictItem();
                item.setName(c.getString("name"));
                item.setCitycode(c.getString("cityCode"));
                item.setCenter(new LatLonPoint(c.getDouble("lat"), c.getDouble("lng")));
                found.add(item);
            }
        } catch (Exception e) {
            throw new IllegalStateException("stubs/sdk/places.json", e);
        }
        DistrictResult result = new DistrictResult(query, found);
        result.setAMapException(found.isEmpty() ? new AMapException(AMapException.AMAP_SERVICE_INVALID_PARAMS) : new AMapException());
        new Handler(Looper.getMainLooper()).post(() -> listener.onDistrictSearched(result));
    }

    public interface OnDistrictSearchListener {
        void onDistrictSearched(DistrictResult result);
    }
}
