/*
 * Request body adding a page index and page size; neither value is checked.
 */
package com.jalvero.rentparking.model;

/// 分页请求体
public class PageRequestBean extends BaseRequest {
    public int pageIndex;
    public int pageSize;

    public PageRequestBean() {
    }

    public PageRequestBean(int pageIndex, int pageSize) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }
}
