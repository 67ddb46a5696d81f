/*
 * Field-less marker class; only its type carries meaning.
 */
package com.jalvero.rentparking.model;

public class PublishedChangedEvent {
}
