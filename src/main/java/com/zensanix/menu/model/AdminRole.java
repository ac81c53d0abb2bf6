/*
 * Bean for one role row; users point to it by role_id, and role-menu grants tie it to menus and
 * limits.
 */
package com.zensanix.menu.model;

import java.io.Serializable;

/** 管理员角色表 */
public class AdminRole implements Serializable {

	private static final long serialVersionUID = 6464807140748564425L;
	/** 主键ID */
	private Integer id;
	/** 角色名称 */
	private String name;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
