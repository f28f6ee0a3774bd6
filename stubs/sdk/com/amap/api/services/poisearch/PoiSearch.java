/*
 * Stand-in for PoiSearch of the AMap search SDK (com.amap.api:search 9.7.1), whose place search is a web service this
 * machine cannot reach. Only the members ui/store/MapAddressSelectActivity.kt uses. It answers on the main looper, as
 * the SDK's asynchronous search does, with the places of stubs/sdk/places.json in the query's city whose name or
 * address holds the keyword: one page of pageSize (pages count from 1; the screen's 0 is the first page too).
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public class PoiSearch {

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        ArrayList<PoiItem> found = new ArrayList<>();
        try {
            JSONArray places = new JSONObject(Files.readString(Paths.get("stubs/sdk/places.json"))).getJSONArray("places");
            for (int i = 0; i < places.length(); i++) {
                JSONObject p = places.getJSONObject(i);
                if (p.getString("cityCode").equals(query.city) && (p.getString("name").contains(query.keyword) || p.getString("address").contains(query.keyword)))
                    found.add(new PoiItem(String.valueOf(i), new LatLonPoint(p.getDouble("lat"), p.getDouble("lng")), p.getString("name"), p.getString("address")));
            }
        } catch (Exception e) {
            throw new IllegalStateException("stubs/sdk/places.json", e);
        }
        int from = Math.min(Math.max(query.pageNum - 1, 0) * query.pageSize, found.size());
        ArrayList<PoiItem> page = new ArrayList<>(found.subList(from, Math.min(from + query.pageSize, found.size())));
        PoiResult result = PoiResult.createPagedResult(query, null, new ArrayList<>(), new ArrayList<>(), query.pageSize, found.size(), page);
        new Handler(Looper.getMainLooper()).post(() -> listener.onPoiSearched(result, 1000));
    }

    public static class Query {

        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int errorCode);

        void onPoiItemSearched(PoiItem item, int errorCode);
    }
}
