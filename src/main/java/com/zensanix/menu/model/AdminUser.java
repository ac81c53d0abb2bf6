/*
 * Bean for one admin user row. The user service's mapper reads it whole, and its update writes it
 * field by field.
 */
package com.zensanix.menu.model;

import java.io.Serializable;
import java.util.Date;

/** 管理员用户表 */
public class AdminUser implements Serializable {

	private static final long serialVersionUID = 4919319306659691582L;
	/** 主键ID */
	private Integer id;
	/** 角色ID */
	private Integer role_id;
	/** 登录账号 */
	private String user_name;
	/** 登录密码 */
	private String password;
	/** 真实姓名 */
	private String real_name;
	/** 创建时间 */
	private Date create_time;
	/** 最后登录时间 */
	private Date last_login_time;
	/** 用户状态 0-禁用、1-正常 */
	private Integer status;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Boxed, so null stands for an unset role; the mapper reads it with getObject, so a NULL
	 * column stays null.
	 */
	public Integer getRole_id() {
		return role_id;
	}

	public void setRole_id(Integer role_id) {
		this.role_id = role_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	/**
	 * Login matches this column against the submitted password directly in SQL.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public Date getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}

	/**
	 * The service's insert never writes it; the login test finds it set after a successful login.
	 */
	public Date getLast_login_time() {
		return last_login_time;
	}

	public void setLast_login_time(Date last_login_time) {
		this.last_login_time = last_login_time;
	}

	/**
	 * A login with status 0 is answered with code 2 instead of a session.
	 */
	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

}
