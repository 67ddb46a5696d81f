/*
 * Field-less marker class; receivers can tell it apart only by its type.
 */
package com.jalvero.rentparking.model;

public class FavoriteChangedEvent {
}
