/*
 * Paging request built on BaseRequest with the ApplicationListRequest command. The page number,
 * page size and downloaded flag are kept as strings and passed on unchecked, and
 * BaseRequest.toString leaves them out.
 */
package com.ellato.tsm.trans.protocol;

/**
 * 应用列表查询请求
 */
public class ApplicationListRequest extends BaseRequest {
    /**
     * 页码
     */
    private String pageNumber;
    /**
     * 分页大小
     */
    private String pageSize;
    /**
     * 是否已下载
     */
    private String isDownloaded;

    public ApplicationListRequest() {
        super(CommandType.ApplicationListRequest);
    }

    public void setPageNumber(String pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setIsDownloaded(String isDownloaded) {
        this.isDownloaded = isDownloaded;
    }
}
