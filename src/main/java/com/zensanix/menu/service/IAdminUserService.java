/*
 * Contract for admin user accounts. It covers paged search filtered by role and status, login by
 * username and password, adding, updating and deleting, and lookups by id, by username or of all
 * users.
 */
package com.zensanix.menu.service;

import com.zensanix.menu.common.Pager;
import com.zensanix.menu.model.AdminUser;

import java.util.List;

public interface IAdminUserService {

	/** 分页查询管理员用户 */
	List<AdminUser> findAdminUsers(Integer role_id, Integer status, Pager pager);

	/** 根据账号密码查找用户 */
	AdminUser login(String username, String password);
	
	void addAdminUser(AdminUser user);
	
	void updateAdminUser(AdminUser user);

	/** 获取所有管理员 */
	List<AdminUser> getAllAdminUsers();

	/** 根据用户id查找用户 */
	AdminUser findUserById(Integer id);
	
	void delAdminUser(Integer id);

	AdminUser findUserByUserName(String username);
}
