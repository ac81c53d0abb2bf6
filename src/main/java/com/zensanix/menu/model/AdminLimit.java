/*
 * Bean for one limit row: a named operation under a menu, keyed by the action name that the
 * request interceptor looks up.
 */
package com.zensanix.menu.model;

import java.io.Serializable;

/** 权限（菜单下的功能）表 */
public class AdminLimit implements Serializable {

	private static final long serialVersionUID = 1554672840571624131L;
	/** 主键ID */
	private Integer id;
	/** 权限名称 */
	private String name;
	/** 对应的控制器action */
	private String action;
	/** 所属菜单id */
	private Integer menu_id;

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

	/**
	 * The interceptor looks limits up by this name, taken from the request's last path segment
	 * without ".do", such as "bwAddRole".
	 */
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public Integer getMenu_id() {
		return menu_id;
	}

	public void setMenu_id(Integer menu_id) {
		this.menu_id = menu_id;
	}

}
