/*
 * Runs AdminUserServiceImpl against a database that TestDb rebuilds before each test, seeded with
 * the admin user as id 1 and role 1. One test checks that updates write only the fields set and
 * that login matches exactly; the other checks role and status filters with paging.
 */
package com.zensanix.menu.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zensanix.menu.TestDb;
import com.zensanix.menu.common.Pager;
import com.zensanix.menu.model.AdminUser;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class AdminUserServiceImplTest {

	private final AdminUserServiceImpl service = new AdminUserServiceImpl();

	@Before
	public void reset() throws Exception {
		TestDb.reset();
	}

	private void add(String name, Integer roleId, Integer status) {
		AdminUser user = new AdminUser();
		user.setUser_name(name);
		user.setPassword("pw" + name);
		user.setRole_id(roleId);
		user.setStatus(status);
		user.setCreate_time(new Date());
		service.addAdminUser(user);
	}

	@Test
	public void partialUpdateLeavesTheOtherColumns() {
		AdminUser user = new AdminUser();
		user.setId(1);
		user.setStatus(0);
		// Each update carries only the id and one field, so the second must not undo the status
		// the first wrote.
		service.updateAdminUser(user);
		user = new AdminUser();
		user.setId(1);
		user.setPassword("secret");
		service.updateAdminUser(user);

		AdminUser saved = service.findUserById(1);
		assertEquals("admin", saved.getUser_name());
		assertEquals("secret", saved.getPassword());
		assertEquals("系统管理员", saved.getReal_name());
		assertEquals(Integer.valueOf(1), saved.getRole_id());
		assertEquals(Integer.valueOf(0), saved.getStatus());
		assertNull(saved.getLast_login_time());
		assertNull(service.login("admin", "111111"));
		assertEquals("admin", service.login("admin", "secret").getUser_name());
		// Login is case sensitive on both name and password.
		assertNull(service.login("ADMIN", "SECRET"));
	}

	@Test
	public void listFiltersByRoleAndStatusTogetherAndPages() {
		for (int i = 1; i <= 12; i++) {
			add("r2s1_" + i, 2, 1);
		}
		add("r2s0", 2, 0);
		add("r3s1", 3, 1);

		Pager pager = new Pager();
		pager.setPageIndex(2);
		List<AdminUser> users = service.findAdminUsers(2, 1, pager);
		// Twelve rows match role 2 and status 1; two pages with two rows on page 2 mean ten per
		// page, in insertion order.
		assertEquals(12, pager.getRecCount());
		assertEquals(2, pager.getPageCount());
		assertEquals(2, users.size());
		assertEquals("r2s1_11", users.get(0).getUser_name());

		pager.setPageIndex(1);
		assertEquals("r2s0", service.findAdminUsers(2, 0, pager).get(0).getUser_name());
		assertEquals(1, pager.getRecCount());
		// Null role and status drop both filters: 12 + 1 + 1 added users plus the seeded admin
		// give 15.
		service.findAdminUsers(null, null, pager);
		assertEquals(15, pager.getRecCount());
	}
}
