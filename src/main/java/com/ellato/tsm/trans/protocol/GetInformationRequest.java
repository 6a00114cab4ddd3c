/*
 * Query parameters shared by the application list and security-domain list lookups: an optional
 * AID, an include flag, a sort order and paging, all kept as strings. The constructor registers
 * CommandType.CardSapceInfo (100004) with BaseRequest, and toString lists the five fields.
 */
package com.ellato.tsm.trans.protocol;

/**
 * 应用列表查询、安全域列表查询共用类
 */
public class GetInformationRequest extends BaseRequest {

    /**
     * 指定应用AID
     */
	private String appAid;
	
	/**
	 * 添加查询条件：包含（1），不包含（0）
	 */
	private String queryCondition;
	
	/**
	 * 排序 ：正序（1），逆序（0）
	 */
	private String listOrder;
	
	/**
	 * 分页大小
	 */
	private String pageSize;
	
	/**
	 * 页码
	 */
	private String pageNumber;
	
    /**
     * The command id is fixed here, and unlike ExecApdusRequest there is no constructor that takes
     * a different one.
     */
    public GetInformationRequest() {
        super(CommandType.CardSapceInfo);
    }

	public String getAppAid() {
		return appAid;
	}

	public void setAppAid(String appAid) {
		this.appAid = appAid;
	}

	public String getQueryCondition() {
		return queryCondition;
	}

	public void setQueryCondition(String queryCondition) {
		this.queryCondition = queryCondition;
	}

	public String getListOrder() {
		return listOrder;
	}

	public void setListOrder(String listOrder) {
		this.listOrder = listOrder;
	}

	public String getPageSize() {
		return pageSize;
	}

	/**
	 * Page size and page number are Strings, so no numeric range is checked and parsing is left to
	 * whoever reads them.
	 */
	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(String pageNumber) {
		this.pageNumber = pageNumber;
	}
	
	@Override
	public String toString() {
        // Unlike ExecApdusRequest.toString, this version does not include super.toString(), so
        // BaseRequest fields are not printed, and the first field follows the opening bracket on
        // the same line.
        StringBuffer sb = new StringBuffer(getClass().getSimpleName() + "[");
        sb.append("appAid=").append(appAid).append("\n");
        sb.append("QueryCondition=").append(queryCondition).append("\n");
        sb.append("ListOrder=").append(listOrder).append("\n");
        sb.append("PageSize=").append(pageSize).append("\n");
        sb.append("PageNumber=").append(pageNumber).append("\n");
        sb.append("]");
        return sb.toString();
    }
}
