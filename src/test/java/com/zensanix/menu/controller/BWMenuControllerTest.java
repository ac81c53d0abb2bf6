/*
 * End-to-end tests of the back-office controllers through MockMvc, each starting from the freshly
 * seeded database that MenuMvcTest restores. The private helpers send a request with a given
 * session and check its view name, response body or redirect, returning the model where a page is
 * rendered. Most tests log in as the seeded admin, many after granting role 1 every seeded limit.
 * They then drive actions and check both the responses and, through TestDb, the rows left in the
 * tables.
 */
package com.zensanix.menu.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.zensanix.menu.TestDb;
import com.zensanix.menu.common.Pager;
import com.zensanix.menu.common.StaticUtil;
import com.zensanix.menu.jdbc.JdbcUtil;
import com.zensanix.menu.jdbc.LoadJDBCProperties;
import com.zensanix.menu.model.AdminMenu;
import com.zensanix.menu.model.AdminRole;
import com.zensanix.menu.model.AdminUser;
import com.zensanix.menu.model.OperationRecord;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.util.NestedServletException;

public class BWMenuControllerTest extends MenuMvcTest {

	/**
	 * Fails unless the view name matches, then returns the model for further checks.
	 */
	private Map<String, Object> page(MockHttpSession session, MockHttpServletRequestBuilder request, String view)
			throws Exception {
		return mvc.perform(request.session(session)).andExpect(view().name(view)).andReturn().getModelAndView()
				.getModel();
	}

	private void answers(MockHttpSession session, MockHttpServletRequestBuilder request, String answer)
			throws Exception {
		mvc.perform(request.session(session)).andExpect(content().string(answer));
	}

	private void redirects(MockHttpSession session, MockHttpServletRequestBuilder request, String url)
			throws Exception {
		mvc.perform(request.session(session)).andExpect(redirectedUrl(url));
	}

	/**
	 * Casts a model attribute without a check; the caller names the element type.
	 */
	@SuppressWarnings("unchecked")
	private <T> List<T> list(Map<String, Object> model, String key) {
		return (List<T>) model.get(key);
	}

	/**
	 * Renders the role page and returns the role names in listed order.
	 */
	private List<String> roleNames(MockHttpSession session) throws Exception {
		List<String> names = new ArrayList<String>();
		for (AdminRole role : this.<AdminRole> list(page(session, get("/bwAdminRoles.do"), "menuHtml/role_manage"), "roles")) {
			names.add(role.getName());
		}
		return names;
	}

	/**
	 * A wrong password and an unknown user get the same code 3 answer and leave the session empty.
	 * A good login stores the user and sets last_login_time, and once status is 0 the same
	 * credentials get code 2.
	 */
	@Test
	public void loginAnswersByUserAndPassword() throws Exception {
		MockHttpSession session = new MockHttpSession();
		page(session, get("/bwLogin.do"), "menuHtml/login");
		answers(session, post("/bwLogin.do").param("login_name", "admin").param("pwd", "bad"),
				"{\"code\":3,\"msg\":\"账号或密码错误\"}");
		answers(session, post("/bwLogin.do").param("login_name", "nobody").param("pwd", "111111"),
				"{\"code\":3,\"msg\":\"账号或密码错误\"}");
		assertNull(session.getAttribute(StaticUtil.USER_DATA_KEY));

		session = login("admin", "111111");
		assertEquals("admin", ((AdminUser) session.getAttribute(StaticUtil.USER_DATA_KEY)).getUser_name());
		assertEquals("1;", TestDb.query("select count(*) from tb_admin_user where last_login_time is not null"));

		TestDb.execute("update tb_admin_user set status=0 where id=1");
		answers(new MockHttpSession(), post("/bwLogin.do").param("login_name", "admin").param("pwd", "111111"),
				"{\"code\":2,\"msg\":\"用户被禁用\"}");
	}

	/**
	 * From a second connection, kills the server session behind the shared connection, found
	 * through connection_id(). The first login afterwards is not checked, but the next one must
	 * succeed.
	 */
	@Test
	public void loginWorksAgainAfterTheServerDropsTheIdleConnection() throws Exception {
		Properties p = LoadJDBCProperties.getJDBCProperties();
		try (Connection other = DriverManager.getConnection(p.getProperty("jdbc.url"), p.getProperty("jdbc.username"),
				p.getProperty("jdbc.password")); PreparedStatement kill = other.prepareStatement("kill ?")) {
			// query returns "id;", so the semicolon is stripped to leave the bare id bound to
			// kill.
			kill.setString(1, TestDb.query("select connection_id()").replace(";", ""));
			kill.execute();
		}
		mvc.perform(post("/bwLogin.do").param("login_name", "admin").param("pwd", "111111"));
		login("admin", "111111");
	}

	/**
	 * Logout redirects to the login page and removes the user from the session.
	 */
	@Test
	public void logoutClearsTheSession() throws Exception {
		MockHttpSession session = login("admin", "111111");
		redirects(session, get("/bwLogout.do"), "bwLogin.do");
		assertNull(session.getAttribute(StaticUtil.USER_DATA_KEY));
	}

	/**
	 * Checks the admin's menus in listed order as parent_id:name:url, with the top-level entry
	 * first, and checks that the logged-in user is in the model.
	 */
	@Test
	public void mainPageShowsTheMenusOfTheUsersRole() throws Exception {
		Map<String, Object> model = page(login("admin", "111111"), get("/bwMain.do"), "menuHtml/main");
		List<String> names = new ArrayList<String>();
		for (AdminMenu menu : this.<AdminMenu> list(model, "menuList")) {
			names.add(menu.getParent_id() + ":" + menu.getName() + ":" + menu.getUrl());
		}
		assertEquals("[0:系统管理:#, 1:管理员账号:bwAdminUsers.do, 1:权限管理:bwAdminRoles.do, 1:菜单管理:bwAdminMenus.do, "
				+ "1:操作记录:bwOPRecordIndex.do]", names.toString());
		assertEquals("admin", ((AdminUser) model.get("adminUser")).getUser_name());
	}

	/**
	 * A new password of this length is answered with the service-error code 1, and a wrong old
	 * password gives code 2. A correct change gives code 0 and logs out, after which only the new
	 * password works.
	 */
	@Test
	public void changePasswordChecksTheOldOneAndLogsOut() throws Exception {
		MockHttpSession session = login("admin", "111111");
		answers(session, post("/bwUpdatePWD.do").param("old_pwd", "111111").param("new_pwd", "correct-horse-battery-staple"),
				"{\"code\":1,\"msg\":\"修改失败(服务异常)\"}");
		answers(session, post("/bwUpdatePWD.do").param("old_pwd", "wrong").param("new_pwd", "222222"),
				"{\"code\":2,\"msg\":\"修改失败(老密码不正确)\"}");
		answers(session, post("/bwUpdatePWD.do").param("old_pwd", "111111").param("new_pwd", "222222"),
				"{\"code\":0,\"msg\":\"修改成功，请重新登录！\"}");
		assertNull(session.getAttribute(StaticUtil.USER_DATA_KEY));
		answers(session, post("/bwLogin.do").param("login_name", "admin").param("pwd", "111111"),
				"{\"code\":3,\"msg\":\"账号或密码错误\"}");
		login("admin", "222222");
	}

	/**
	 * After a role is added, the list shows it as role 2. Deleting role 2 removes it, while
	 * deleting role 1 still redirects but leaves that role in place.
	 */
	@Test
	public void rolesAreAddedListedAndDeletedButNeverRoleOne() throws Exception {
		MockHttpSession session = adminWithAllLimits();
		redirects(session, post("/bwAddRole.do").param("role_name", "编辑"), "bwAdminRoles.do");
		assertEquals("[系统管理员, 编辑]", roleNames(session).toString());
		redirects(session, get("/bwDelRole.do").param("id", "2"), "bwAdminRoles.do");
		redirects(session, get("/bwDelRole.do").param("id", "1"), "bwAdminRoles.do");
		assertEquals("[系统管理员]", roleNames(session).toString());
	}

	/**
	 * The added user gets id 2, status 1 and a 12-character stored password. Disabling it sets
	 * status 0, and filtering by role 1 and status 0 finds just that user, with a pager total of
	 * 1.
	 */
	@Test
	public void adminUsersAreAddedFilteredDisabledAndDeleted() throws Exception {
		MockHttpSession session = adminWithAllLimits();
		redirects(session, post("/bwAddUser.do").param("user_name", "zhang").param("real_name", "张三").param("role_id", "1"),
				"bwAdminUsers.do");
		assertEquals("2,张三,12,1;", TestDb.query(
				"select id,real_name,length(password),status from tb_admin_user where user_name='zhang'"));

		redirects(session, get("/bwLimitUser.do").param("user_id", "2").param("status", "0"), "bwAdminUsers.do");
		Map<String, Object> model = page(session, get("/bwAdminUsers.do").param("role_id", "1").param("status", "0"),
				"menuHtml/user_manage");
		List<AdminUser> users = list(model, "users");
		assertEquals(1, users.size());
		assertEquals("zhang", users.get(0).getUser_name());
		assertEquals(1, ((Pager) model.get("pager")).getRecCount());

		model = page(session, get("/bwAdminUsers.do"), "menuHtml/user_manage");
		assertEquals(2, list(model, "users").size());
		// The model's value is the listing URL with the current filters, empty here; requesting it
		// with a page index appended shows that empty filters are accepted.
		assertEquals("bwAdminUsers.do?role_id=&status=", model.get("value"));
		page(session, get("/" + model.get("value") + "&pageIndex=1"), "menuHtml/user_manage");

		redirects(session, get("/bwDelUser.do").param("user_id", "2"), "bwAdminUsers.do");
		assertEquals("1;", TestDb.query("select count(*) from tb_admin_user"));
	}

	/**
	 * The new top-level menu gets id 6, so its child is menu 7. A limit with a short name answers
	 * "1" and one with a long name answers "0", while a menu with a long name makes the request
	 * throw.
	 */
	@Test
	public void menusAndLimitsAreAddedListedAndDeleted() throws Exception {
		MockHttpSession session = adminWithAllLimits();
		redirects(session, post("/bwAddMenu.do").param("parent_id", "0").param("name", "内容管理").param("url", "#")
				.param("data_key", "content").param("sequence", "20"), "bwAdminMenus.do");
		List<AdminMenu> parents = list(page(session, get("/bwAdminMenus.do"), "menuHtml/menu_manage"), "parentMenus");
		assertEquals("内容管理", parents.get(1).getName());
		mvc.perform(post("/bwAddMenu.do").session(session).param("parent_id", "6").param("name", "文章")
				.param("url", "articles.do").param("data_key", "article").param("sequence", "1"));
		answers(session, post("/bwAddLimit.do").param("menu_id", "7").param("name", "添加文章").param("action", "bwAddArticle"), "1");
		answers(session, post("/bwAddLimit.do").param("menu_id", "7").param("name", "Export the monthly sales report")
				.param("action", "bwExport"), "0");
		assertThrows(NestedServletException.class, () -> mvc.perform(post("/bwAddMenu.do").session(session)
				.param("parent_id", "6").param("name", "Quarterly reports and exports").param("url", "reports.do")
				.param("data_key", "report").param("sequence", "2")));

		List<AdminMenu> subs = list(page(session, get("/bwSubMenus.do").param("parent_id", "6"), "menuHtml/menus_limits"),
				"subMenus");
		assertEquals("文章", subs.get(0).getName());
		// Sub-menus of menu 6 come back with their limits attached.
		assertEquals("bwAddArticle", subs.get(0).getLimits().get(0).getAction());

		// Deleting menu 7 answers "1" and leaves menu 6 with no sub-menus.
		answers(session, post("/bwDelMenu.do").param("id", "7"), "1");
		assertEquals(0, list(page(session, get("/bwSubMenus.do").param("parent_id", "6"), "menuHtml/menus_limits"),
				"subMenus").size());
	}

	/**
	 * menuLimits maps each granted menu id to its limit ids, with 0 where a row grants the menu
	 * without a limit. Seeded role 1 holds five menus, menu 3 with [0, 6].
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void permissionsShowTheGrantsAndSavingReplacesThem() throws Exception {
		MockHttpSession session = login("admin", "111111");
		Map<String, Object> model = page(session, get("/bwPermissions.do").param("role_id", "1"), "menuHtml/permissions");
		Map<Integer, List<Integer>> granted = (Map<Integer, List<Integer>>) model.get("menuLimits");
		assertEquals("[0, 6]", granted.get(3).toString());
		assertEquals(5, granted.size());
		assertEquals("系统管理员", ((AdminRole) model.get("role")).getName());
		Map<Integer, List<AdminMenu>> subMenus = (Map<Integer, List<AdminMenu>>) model.get("subMenus");
		assertEquals(3, subMenus.get(1).get(1).getLimits().size());

		// Saving replaces the role's grants: afterwards role 1 holds menu 1 alone and menu 3 with
		// limits 5 and 6, each "menu_limit" pair such as 3_5 naming menu 3, limit 5.
		redirects(session, post("/bwConfigPermissions.do").param("role_id", "1").param("menu_id", "1", "3")
				.param("menu_limit_id", "3_5", "3_6"), "bwAdminRoles.do");
		assertEquals("1,1,0;1,3,5;1,3,6;", TestDb.query("select * from tb_admin_role_menu order by menu_id,limit_id"));
	}

	/**
	 * The grant from adminWithAllLimits plus 11 added roles make 12 records. Page 1 holds the 10
	 * newest, starting with r11 and carrying limit and user names, and page 2 holds the 2 oldest,
	 * ending with the grant.
	 */
	@Test
	public void operationLogIsPagedNewestFirstWithUserAndLimit() throws Exception {
		MockHttpSession session = adminWithAllLimits();
		for (int i = 1; i <= 11; i++) {
			mvc.perform(post("/bwAddRole.do").session(session).param("role_name", "r" + i));
		}
		Map<String, Object> model = page(session, get("/bwOPRecordIndex.do"), "menuHtml/operation_record");
		List<OperationRecord> records = list(model, "records");
		assertEquals(10, records.size());
		assertEquals("role_name=r11", records.get(0).getContent());
		assertEquals("添加角色", records.get(0).getLimit().getName());
		assertEquals("admin", records.get(0).getAdminUser().getUser_name());
		assertEquals(12, ((Pager) model.get("pager")).getRecCount());

		records = list(page(session, get("/bwOPRecordIndex.do").param("pageIndex", "2"), "menuHtml/operation_record"), "records");
		assertEquals(2, records.size());
		assertEquals("配置权限", records.get(1).getLimit().getName());
		// Reads the first page's model, whose pager still shows index 1.
		assertEquals(1, ((Pager) model.get("pager")).getPageIndex());
	}

	/**
	 * Counts open statements on the shared connection before and after a mix of pages and actions;
	 * any statement they left open would change the count.
	 */
	@Test
	public void pagesAndActionsCloseTheirStatements() throws Exception {
		MockHttpSession session = adminWithAllLimits();
		int open = JdbcUtil.getConn().getActiveStatementCount();
		page(session, get("/bwMain.do"), "menuHtml/main");
		page(session, get("/bwPermissions.do").param("role_id", "1"), "menuHtml/permissions");
		page(session, get("/bwAdminUsers.do"), "menuHtml/user_manage");
		redirects(session, post("/bwAddRole.do").param("role_name", "编辑"), "bwAdminRoles.do");
		page(session, get("/bwOPRecordIndex.do"), "menuHtml/operation_record");
		assertEquals(open, JdbcUtil.getConn().getActiveStatementCount());
	}
}
