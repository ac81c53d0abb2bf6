/*
 * Serializable record of one row of the role-menu table, pairing a role id with a menu id and a
 * limit id. All three fields are Integer, so any of them can be null.
 */
package com.zensanix.menu.model;

import java.io.Serializable;

/** 角色菜单表 */
public class AdminRoleMenu implements Serializable {
	private static final long serialVersionUID = 3829292100158450853L;
	/** 管理员角色id */
	private Integer role_id;
	/** 菜单id */
	private Integer menu_id;
	/** 权限id */
	private Integer limit_id;

	public Integer getRole_id() {
		return role_id;
	}

	public void setRole_id(Integer role_id) {
		this.role_id = role_id;
	}

	public Integer getMenu_id() {
		return menu_id;
	}

	public void setMenu_id(Integer menu_id) {
		this.menu_id = menu_id;
	}

	public Integer getLimit_id() {
		return limit_id;
	}

	public void setLimit_id(Integer limit_id) {
		this.limit_id = limit_id;
	}

}
