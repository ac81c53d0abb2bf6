/*
 * Bean for one menu row. Top-level menus have parent_id 0, and sub-menus hold their parent's id,
 * forming a tree whose entries can carry their limits.
 */
package com.zensanix.menu.model;

import java.io.Serializable;
import java.util.List;

/** 菜单表 */
public class AdminMenu implements Serializable {

	private static final long serialVersionUID = 1472034167669031833L;
	/** 主键ID */
	private Integer id;
	/** 父菜单id，0为一级菜单 */
	private Integer parent_id;
	/** 菜单名称 */
	private String name;
	/** 指向地址 */
	private String url;
	private String data_key;
	/** 排序 */
	private Integer sequence;
	/** 菜单下的权限 */
	private List<AdminLimit> limits;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * The main page lists a top-level entry with parent_id 0, followed by its children with
	 * parent_id 1.
	 */
	public Integer getParent_id() {
		return parent_id;
	}

	public void setParent_id(Integer parent_id) {
		this.parent_id = parent_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getData_key() {
		return data_key;
	}

	public void setData_key(String data_key) {
		this.data_key = data_key;
	}

	public Integer getSequence() {
		return sequence;
	}

	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}

	/**
	 * Null until set; the sub-menu and permission pages fill it, and the tests read limits from it
	 * there.
	 */
	public List<AdminLimit> getLimits() {
		return limits;
	}

	public void setLimits(List<AdminLimit> limits) {
		this.limits = limits;
	}

}
