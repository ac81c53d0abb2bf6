/*
 * Contract for a role's menu and limit grants: reading them, deleting all of them, inserting many
 * at once, and testing whether a limit is granted.
 */
package com.zensanix.menu.service;

import com.zensanix.menu.model.AdminRoleMenu;

import java.util.List;

public interface IAdminRoleMenuService {
	
	List<AdminRoleMenu> getMenusByRoleId(Integer roleId);
	
	void deleteRoleMenu(Integer roleId);
	
	void insertBatch(List<AdminRoleMenu> roleMenus);

	boolean isLimitForRole(Integer roleId, Integer limitId);
}
