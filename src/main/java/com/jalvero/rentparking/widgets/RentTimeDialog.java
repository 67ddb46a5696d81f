package com.jalvero.rentparking.widgets;

import android.content.Context;
import android.widget.CompoundButton;

import com.jalvero.rentparking.R;

/**
 * Rent period picker: four check boxes (weekday/weekend x day/night) and a close view. Every
 * click goes to the item listener, a check box's after it has toggled.
 */
public class RentTimeDialog extends SelectDialog {
    /** In the order getSelectedPeriods answers. */
    private static final int[] PERIOD_IDS = {R.id.cb_dialog_rent_weekday_day, R.id.cb_dialog_rent_weekend_day,
            R.id.cb_dialog_rent_weekday_night, R.id.cb_dialog_rent_weekend_night};

    public RentTimeDialog(Context context) {
        super(context, R.layout.dialog_rent_time, new int[]{R.id.iv_dialog_rent_close, PERIOD_IDS[0],
                PERIOD_IDS[1], PERIOD_IDS[2], PERIOD_IDS[3]});
    }

    /** [0] weekday day, [1] weekend day, [2] weekday night, [3] weekend night. */
    public boolean[] getSelectedPeriods() {
        boolean[] selected = new boolean[PERIOD_IDS.length];
        for (int i = 0; i < PERIOD_IDS.length; i++) {
            CompoundButton box = findViewById(PERIOD_IDS[i]);
            selected[i] = box != null && box.isChecked();
        }
        return selected;
    }
}
