/*
 * Callback for a click on a view, with its item position.
 */
package com.jalvero.rentparking.listener;

import android.view.View;

public interface ItemClickListener {
    void onViewClick(View view, int position);
}
