/*
 * Carries a page index and a page size, set together by the constructor with no range checks.
 */
package com.netease.mpay.server.response;

public class PageIndexResp extends BaseResponse {
    public int pageIndex;
    public int pageSize;

    public PageIndexResp(int pageIndex, int pageSize) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }
}
