/*
 * Result body adding a nullable Long id to the error fields.
 */
package com.jalvero.rentparking.model;

public class PublishResultBean extends BaseResult {
    public Long id;
}
