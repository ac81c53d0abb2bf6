/*
 * Base class for controller tests: it restores the seeded database before every test and builds
 * MockMvc on the web application context, so each test starts from the same ids and rows.
 * Subclasses use login for a checked successful sign-in and adminWithAllLimits when they need
 * every seeded action allowed.
 */
package com.zensanix.menu.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.zensanix.menu.TestDb;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/** Runs requests through the module's own Spring config against the seeded test database. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:zensanix-menu.xml")
public abstract class MenuMvcTest {

	@Autowired
	private WebApplicationContext context;

	protected MockMvc mvc;

	@Before
	public void setUp() throws Exception {
		// Reset runs first so that ids such as admin user 1, role 1 and the five seeded menus are
		// the same in every test.
		TestDb.reset();
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
	}

	protected MockHttpSession login(String userName, String password) throws Exception {
		MockHttpSession session = new MockHttpSession();
		// Fails the test unless the body is the success answer; the session then holds the user.
		mvc.perform(post("/bwLogin.do").session(session).param("login_name", userName).param("pwd", password))
				.andExpect(content().string("{\"code\":1,\"msg\":\"seccuss\"}"));
		return session;
	}

	/** Logs in as the seeded admin and grants role 1 every seeded menu and limit. */
	protected MockHttpSession adminWithAllLimits() throws Exception {
		MockHttpSession session = login("admin", "111111");
		// Grants menus 1 to 5 and limits 1 to 9 as menu_limit pairs. The response isn't checked,
		// and this call is itself logged as an operation.
		mvc.perform(post("/bwConfigPermissions.do").session(session).param("role_id", "1")
				.param("menu_id", "1", "2", "3", "4", "5")
				.param("menu_limit_id", "2_1", "2_2", "2_3", "3_4", "3_5", "3_6", "4_7", "4_8", "4_9"));
		return session;
	}
}
