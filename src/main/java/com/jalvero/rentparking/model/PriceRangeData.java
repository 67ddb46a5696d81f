/*
 * Picker item for a monthly price range in which either bound may be null to leave that side open.
 * The constructor rejects any pair whose min is not below its max, for example 500 and 500.
 */
package com.jalvero.rentparking.model;

import com.bigkoo.pickerview.model.IPickerViewData;

public class PriceRangeData implements IPickerViewData {
    public Integer minPrice;
    public Integer maxPrice;

    public PriceRangeData() {
    }

    public PriceRangeData(Integer minPrice, Integer maxPrice) throws Exception {
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        if (minPrice != null && maxPrice != null && minPrice >= maxPrice) {
            throw new Exception("minPrice must less than maxPrice.");
        }
    }

    @Override
    public String getPickerViewText() {
        if (minPrice == null && maxPrice == null)
            return "不限";
        else if (minPrice == null) {
            // Only max 500 shows <500元/月; only min 300 shows >300元/月; both 300 and 500 show
            // 300~500元/月.
            return "<" + maxPrice + "元/月";
        } else if (maxPrice == null) {
            return ">" + minPrice + "元/月";
        } else {
            return minPrice + "~" + maxPrice + "元/月";
        }
    }
}
