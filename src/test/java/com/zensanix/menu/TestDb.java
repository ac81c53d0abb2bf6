/*
 * Test helpers that reset the schema and run raw SQL on the application's shared connection, so
 * they see the same data as the services.
 */
package com.zensanix.menu;

import com.zensanix.menu.jdbc.JdbcUtil;
import com.zensanix.menu.service.initdb.InitDBService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** Puts the test database back to the seeded tables. */
public class TestDb {

	public static final String[] TABLES = { "tb_admin_role", "tb_admin_menu", "tb_admin_user",
			"tb_admin_limit", "tb_admin_role_menu", "tb_operation_record" };

	public static void reset() throws SQLException {
		// Drops all six tables, then lets InitDBService recreate and seed them.
		for (String table : TABLES) {
			execute("drop table if exists " + table);
		}
		InitDBService.initDB();
	}

	public static void execute(String sql) throws SQLException {
		Statement st = JdbcUtil.getConn().createStatement();
		st.executeUpdate(sql);
		st.close();
	}

	public static String query(String sql) throws SQLException {
		Statement st = JdbcUtil.getConn().createStatement();
		ResultSet rs = st.executeQuery(sql);
		// Rows end with ";" and columns are joined by ",", so a count gives "1;" and a SQL NULL
		// prints as null.
		StringBuilder sb = new StringBuilder();
		while (rs.next()) {
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				sb.append(i > 1 ? "," : "").append(rs.getString(i));
			}
			sb.append(";");
		}
		st.close();
		return sb.toString();
	}
}
