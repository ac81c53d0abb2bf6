/*
 * Carries a 1-based page index, a fixed page size of 10 and the total row count, and derives the
 * paging figures from them.
 */
package com.zensanix.menu.common;

/**
 * 分页信息，页码从1开始
 */
public class Pager {

	/** 当前页码 */
	private int pageIndex = 1;
	/** 每页条数 */
	private int pageSize = 10;
	/** 总记录数 */
	private int recCount;

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getRecCount() {
		return recCount;
	}

	public void setRecCount(int recCount) {
		this.recCount = recCount;
	}

	/** 总页数 */
	public int getPageCount() {
		// Rounds up: 12 rows at 10 per page give (12+9)/10 = 2 pages, and 0 rows give 0.
		return (recCount + pageSize - 1) / pageSize;
	}

	/** 跳过的记录数 */
	public int getSkipNo() {
		// Page 2 skips (2-1)*10 = 10 rows.
		return (pageIndex - 1) * pageSize;
	}
}
