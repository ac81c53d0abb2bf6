/*
 * Checks that InitDBService creates the admin tables with their seed rows and, when run again,
 * keeps existing data instead of reseeding.
 */
package com.zensanix.menu.service.initdb;

import static org.junit.Assert.assertEquals;

import com.zensanix.menu.TestDb;

import org.junit.Test;

public class InitDBServiceTest {

	@Test
	public void createsSeededTablesAndKeepsTheirDataOnTheNextStart() throws Exception {
		TestDb.reset();
		// Results come back with columns joined by commas and each row ended by a semicolon.
		assertEquals("1,系统管理员;", TestDb.query("select * from tb_admin_role"));
		assertEquals("1,1,admin,111111,1;",
				TestDb.query("select id,role_id,user_name,password,status from tb_admin_user"));
		assertEquals("1,0;2,1;3,1;4,1;5,1;", TestDb.query("select id,parent_id from tb_admin_menu order by id"));
		assertEquals("9,bwAddUser,bwAddLimit;", TestDb.query(
				"select count(*),min(case when id=1 then action end),min(case when id=9 then action end) from tb_admin_limit"));
		// Every seeded menu appears with limit 0, and menu 3 also with limit 6.
		assertEquals("1,1,0;1,2,0;1,3,0;1,3,6;1,4,0;1,5,0;",
				TestDb.query("select * from tb_admin_role_menu order by menu_id,limit_id"));
		assertEquals("0;", TestDb.query("select count(*) from tb_operation_record"));

		TestDb.execute("insert into tb_admin_role(name) values('编辑')");
		// The second init must keep the added role and still hold one user.
		InitDBService.initDB();
		assertEquals("1,系统管理员;2,编辑;", TestDb.query("select * from tb_admin_role order by id"));
		assertEquals("1;", TestDb.query("select count(*) from tb_admin_user"));
	}
}
