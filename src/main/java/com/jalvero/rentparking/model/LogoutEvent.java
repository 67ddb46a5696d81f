/*
 * Field-less marker class; only its type tells receivers anything.
 */
package com.jalvero.rentparking.model;

public class LogoutEvent {
}
