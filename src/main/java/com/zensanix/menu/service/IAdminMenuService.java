/*
 * Contract for reading menus by parent id or by role id, adding a menu, and deleting one by id.
 */
package com.zensanix.menu.service;

import com.zensanix.menu.model.AdminMenu;

import java.util.List;

public interface IAdminMenuService {
	
	List<AdminMenu> getMenusByParentId(Integer parentId);
	
	List<AdminMenu> getMenusByRoleId(Integer roleId);
	
	void addMenu(AdminMenu menu);

	void delMenu(Integer id);
}
