/*
 * Checks the interceptor through full requests: pages need a logged-in session, registered actions
 * run only for roles holding their limit, and each allowed limited action is logged.
 */
package com.zensanix.menu.interceptor;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.zensanix.menu.TestDb;
import com.zensanix.menu.controller.MenuMvcTest;
import com.zensanix.menu.model.OperationRecord;

import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class LimitInterceptorTest extends MenuMvcTest {

	@Test
	public void pagesNeedALogin() throws Exception {
		// With no user in the session the interceptor redirects to the login action, while the
		// login page itself renders.
		mvc.perform(get("/bwMain.do")).andExpect(redirectedUrl("/bwLogin.do"));
		mvc.perform(get("/bwLogin.do")).andExpect(view().name("menuHtml/login"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void limitedActionsRunOnlyForRolesHoldingTheLimitAndAreLogged() throws Exception {
		// Seeded role 1 lacks the add-role limit, so the first attempt is sent to the no-access
		// page and no role is added.
		MockHttpSession session = login("admin", "111111");
		mvc.perform(post("/bwAddRole.do").session(session).param("role_name", "编辑"))
				.andExpect(redirectedUrl("/limitAccess.do"));
		mvc.perform(get("/limitAccess.do").session(session)).andExpect(view().name("menuHtml/limit_access"));
		assertEquals("1;", TestDb.query("select count(*) from tb_admin_role"));

		// Granting menu 3 with limit 4 alone lets the same request through, and it adds role 2.
		mvc.perform(post("/bwConfigPermissions.do").session(session).param("role_id", "1").param("menu_id", "3")
				.param("menu_limit_id", "3_4")).andExpect(redirectedUrl("bwAdminRoles.do"));
		mvc.perform(post("/bwAddRole.do").session(session).param("role_name", "编辑"))
				.andExpect(redirectedUrl("bwAdminRoles.do"));
		assertEquals("2;", TestDb.query("select count(*) from tb_admin_role"));

		List<OperationRecord> records = (List<OperationRecord>) mvc.perform(get("/bwOPRecordIndex.do").session(session))
				.andReturn().getModelAndView().getModel().get("records");
		// There are two records: the grant and the allowed add-role. The denied attempt left none,
		// and the newest comes first.
		assertEquals(2, records.size());
		assertEquals("role_name=编辑", records.get(0).getContent());
		assertEquals("添加角色", records.get(0).getLimit().getName());
		assertEquals("admin", records.get(0).getAdminUser().getUser_name());
	}
}
