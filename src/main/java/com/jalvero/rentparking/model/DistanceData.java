/*
 * Picker item for a maximum distance in metres, where null means no limit.
 */
package com.jalvero.rentparking.model;

import com.bigkoo.pickerview.model.IPickerViewData;

public class DistanceData implements IPickerViewData {
    public Integer distance;

    public DistanceData(Integer distance) {
        this.distance = distance;
    }

    @Override
    public String getPickerViewText() {
        if (distance == null)
            return "不限";

        if (distance < 1000)
            return "<" + distance + "m";
        else
            return "<" + (distance / 1000) + "km";
    }
}
