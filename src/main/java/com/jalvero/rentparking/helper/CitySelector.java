package com.jalvero.rentparking.helper;

import com.jalvero.rentparking.model.RegionBean;

/**
 * The city the rent list is for, saved in PrefsStore with its plain (decoded) name.
 */
public class CitySelector {
    private static final String KEY = "selected_region";

    /** The saved city, else Beijing (id 5 of the seed's region table). */
    public static RegionBean getSelectedRegion() {
        RegionBean saved = loadSavedRegion();
        return saved != null ? saved : new RegionBean(5L, "北京市", "110100", 2L);
    }

    /** Null when no city was saved yet. */
    public static RegionBean loadSavedRegion() {
        return PrefsStore.getObject(KEY, RegionBean.class);
    }

    /** A null region (a picked province with no cities) keeps the saved one. */
    public static void setSelectedRegion(RegionBean region) {
        if (region != null) {
            PrefsStore.put(KEY, region);
        }
    }
}
