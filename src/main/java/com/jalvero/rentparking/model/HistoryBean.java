/*
 * Adds nothing to FavoriteBean; only its type differs.
 */
package com.jalvero.rentparking.model;

public class HistoryBean extends FavoriteBean {
}
