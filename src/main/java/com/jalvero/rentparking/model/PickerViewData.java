/*
 * Wraps a RegionBeanEx as a picker row whose text is the region name.
 */
package com.jalvero.rentparking.model;

import android.text.TextUtils;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * 使用IPickerViewData接口封装数据
 */
public class PickerViewData implements IPickerViewData {
    // 原始数据
    RegionBeanEx regionBeanEx;

    public PickerViewData() {
    }

    public PickerViewData(RegionBeanEx regionBeanEx) {
        this.regionBeanEx = regionBeanEx;
    }

    public RegionBeanEx getRegionBeanEx() {
        return regionBeanEx;
    }

    @Override
    public String getPickerViewText() {
        if (regionBeanEx == null || TextUtils.isEmpty(regionBeanEx.name))
            return " ";
        return regionBeanEx.name;
    }
}
