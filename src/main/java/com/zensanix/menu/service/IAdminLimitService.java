/*
 * Contract for finding a limit by its action text or id, adding a limit, and listing the limits
 * attached to a menu id.
 */
package com.zensanix.menu.service;

import com.zensanix.menu.model.AdminLimit;

import java.util.List;

public interface IAdminLimitService {

	AdminLimit findLimitByAction(String action);

	AdminLimit findLimitById(Integer id);
	
	void addLimit(AdminLimit limit);

	List<AdminLimit> findLimitsByMenuID(Integer id);
}
