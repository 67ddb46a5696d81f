/*
 * Menu entry pairing an int icon id with its label text.
 */
package com.jalvero.rentparking.model;

/**
 * 菜单项
 */
public class MenuItemBean extends BaseSerializable {
    public int iconId;
    public String text;

    public MenuItemBean() {
    }

    public MenuItemBean(int iconId, String text) {
        this.iconId = iconId;
        this.text = text;
    }
}
