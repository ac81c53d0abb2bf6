/*
 * Lazily opens one MySQL connection from jdbc.properties and hands that same connection to every
 * caller. It also offers a helper that closes a result set and a statement.
 */
package com.zensanix.menu.jdbc;

import com.mysql.jdbc.Connection;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Opens the one connection that the services share, from the settings in jdbc.properties.
 */
public class JdbcUtil {

	private static Connection conn;

	public static synchronized Connection getConn() {
		// On a driver or connection failure the trace is printed and null is returned; conn stays
		// null, so the next call tries again.
		if (conn == null) {
			Properties p = LoadJDBCProperties.getJDBCProperties();
			try {
				Class.forName(p.getProperty("jdbc.driver"));
				conn = (Connection) DriverManager.getConnection(p.getProperty("jdbc.url"),
						p.getProperty("jdbc.username"), p.getProperty("jdbc.password"));
			} catch (ClassNotFoundException | SQLException e) {
				e.printStackTrace();
			}
		}
		return conn;
	}

	public static void close(ResultSet rs, Statement st) {
		try {
			if (rs != null) {
				rs.close();
			}
			if (st != null) {
				st.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
