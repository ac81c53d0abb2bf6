package com.zensanix.menu.service.impl;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;
import com.zensanix.menu.jdbc.JdbcUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.format.DateTimeFormatter;

import org.apache.log4j.Logger;

/**
 * All subclasses share one connection, opened when this class loads. Each call opens its own
 * statement and result set and closes them before it returns.
 */
public abstract class BaseService {
	
	private static final Logger LOGGER = Logger.getLogger(BaseService.class);
	protected static final DateTimeFormatter F = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	protected static Connection conn = JdbcUtil.getConn();
	static {
		System.out.println(conn);
	}
	
	/**
	 * where is appended verbatim after the table name, so it must be empty or a complete clause
	 * such as "where id=?", whose values params binds in order. Returns 0 when the query fails.
	 */
	protected Integer count(String table_name, String where, Object... params) {
		StringBuffer sb = new StringBuffer();
		sb.append("select count(*) as count \n")
			.append(" from ").append(table_name).append(" ").append(where);
		LOGGER.info(sb.toString());
		
		int count = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = prepare(sb.toString(), params);
			rs = ps.executeQuery();
			if(rs.next()){
				count = rs.getInt("count");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			JdbcUtil.close(rs, ps);
		}
		return count;
	}

	/** Prepares sql with its values bound in order. */
	protected PreparedStatement prepare(String sql, Object... params) throws SQLException {
		PreparedStatement ps = (PreparedStatement) conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}
}
