/*
 * Bean for one operation log row written by the request interceptor. For listing, the matching
 * limit and admin user are attached so a page can show their names.
 */
package com.zensanix.menu.model;

import java.io.Serializable;
import java.util.Date;

/** 操作记录表 */
public class OperationRecord implements Serializable {

	private static final long serialVersionUID = 5146204970057507765L;
	/** 主键ID */
	private Integer id;
	/** 管理员id */
	private Integer admin_id;
	/** 权限id */
	private Integer limit_id;
	/** 操作内容（请求参数） */
	private String content;
	/** 记录时间 */
	private Date insert_time;
	/** 对应的权限 */
	private AdminLimit limit;
	/** 操作的管理员 */
	private AdminUser adminUser;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getAdmin_id() {
		return admin_id;
	}

	public void setAdmin_id(Integer admin_id) {
		this.admin_id = admin_id;
	}

	public Integer getLimit_id() {
		return limit_id;
	}

	public void setLimit_id(Integer limit_id) {
		this.limit_id = limit_id;
	}

	/**
	 * Holds the request parameters as "key=value" pairs joined by "&", such as "role_name=r11".
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getInsert_time() {
		return insert_time;
	}

	public void setInsert_time(Date insert_time) {
		this.insert_time = insert_time;
	}

	/**
	 * The interceptor does not set this; it stores only limit_id, admin_id and content. The limit
	 * is attached when records are listed.
	 */
	public AdminLimit getLimit() {
		return limit;
	}

	public void setLimit(AdminLimit limit) {
		this.limit = limit;
	}

	public AdminUser getAdminUser() {
		return adminUser;
	}

	public void setAdminUser(AdminUser adminUser) {
		this.adminUser = adminUser;
	}

}
