/*
 * Contract for listing all roles, adding and deleting a role, and finding one by id.
 */
package com.zensanix.menu.service;

import com.zensanix.menu.model.AdminRole;

import java.util.List;

public interface IAdminRoleService {
	
	List<AdminRole> findAll();
	
	void addRole(AdminRole role);
	
	void delRole(Integer id);
	
	AdminRole findRoleById(Integer roleId);
}
