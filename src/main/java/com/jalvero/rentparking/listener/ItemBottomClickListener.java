/*
 * Callbacks for a row tap and a row delete, each given the id and position.
 */
package com.jalvero.rentparking.listener;

public interface ItemBottomClickListener {
    void onItemClick(Long id, int position);

    void onItemDelete(Long id, int position);
}
