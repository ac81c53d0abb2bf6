/*
 * Reads and writes rows of tb_admin_limit through the connection conn inherited from BaseService,
 * mapping id, name, action and menu_id into AdminLimit objects. The three lookups catch
 * SQLException, print it, and return null or the rows read so far. addLimit instead wraps the
 * error in a RuntimeException. AdminMenuServiceImpl calls findLimitsByMenuID to attach limits to
 * each menu it loads.
 */
package com.zensanix.menu.service.impl;

import com.mysql.jdbc.PreparedStatement;
import com.zensanix.menu.jdbc.JdbcUtil;
import com.zensanix.menu.model.AdminLimit;
import com.zensanix.menu.service.IAdminLimitService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * Limits stored in tb_admin_limit. Every method closes its own statement and result set before it
 * returns.
 */
@Service
public class AdminLimitService extends BaseService implements IAdminLimitService{

	private static final Logger LOGGER = Logger.getLogger(AdminLimitService.class);
	private static final String TABLE_NAME = "tb_admin_limit";
	
	@Override
	public AdminLimit findLimitByAction(String action) {
		// Stays null when no row matches or the query fails.
		AdminLimit limit = null;
		StringBuffer sb = new StringBuffer();
		sb.append("select * from ").append(TABLE_NAME).append(" where action=?");
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The cast to the MySQL driver's PreparedStatement throws ClassCastException if conn
			// hands out statements of another class.
			ps = (PreparedStatement) conn.prepareStatement(sb.toString());
			ps.setString(1, action);
			rs = ps.executeQuery();
			LOGGER.info(sb.toString());
			// Only the first matching row is read; any other rows with the same action are
			// ignored.
			if (rs.next()) {
				limit = new AdminLimit();
				limit.setId(rs.getInt("id"));
				limit.setName(rs.getString("name"));
				limit.setAction(rs.getString("action"));
				// getInt returns 0 for a SQL NULL, so a limit with no menu reads back with menu_id
				// 0.
				limit.setMenu_id(rs.getInt("menu_id"));
			} 
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			JdbcUtil.close(rs, ps);
		}
		return limit;
	}
	
	@Override
	public void addLimit(AdminLimit limit) {
		StringBuffer sb = new StringBuffer();
		sb.append("insert into ").append(TABLE_NAME).append("(name,action,menu_id) values(?,?,?)");
		LOGGER.info(sb.toString());
		PreparedStatement ps = null;
		try {
			ps = (PreparedStatement) conn.prepareStatement(sb.toString());
			ps.setString(1,limit.getName());
			ps.setString(2,limit.getAction());
			// setInt unboxes menu_id, so a null menu id throws NullPointerException before
			// anything is sent.
			ps.setInt(3, limit.getMenu_id());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			JdbcUtil.close(null, ps);
		}
	}
	
	@Override
	public List<AdminLimit> findLimitsByMenuID(Integer menuId) {
		// Returns an empty list when no rows match; after an SQLException it returns the rows
		// collected up to that point.
		List<AdminLimit> limits = new ArrayList<AdminLimit>();
		AdminLimit limit = null;
		StringBuffer sb = new StringBuffer();
		sb.append("select * from ").append(TABLE_NAME).append(" where menu_id=?");
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			LOGGER.info(sb.toString());
			ps = (PreparedStatement) conn.prepareStatement(sb.toString());
			// menuId is unboxed here, so null throws NullPointerException, which the catch below
			// does not handle.
			ps.setInt(1,menuId);
			rs = ps.executeQuery();
			while (rs.next()) {
				limit = new AdminLimit();
				limit.setId(rs.getInt("id"));
				limit.setName(rs.getString("name"));
				limit.setAction(rs.getString("action"));
				limit.setMenu_id(rs.getInt("menu_id"));
				limits.add(limit);
			} 
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			JdbcUtil.close(rs, ps);
		}
		return limits;
	}
	
	@Override
	public AdminLimit findLimitById(Integer id) {
		AdminLimit limit = null;
		StringBuffer sb = new StringBuffer();
		// The id is appended as text instead of bound, so a null id produces "where id=null",
		// which matches no row.
		sb.append("select * from ").append(TABLE_NAME).append(" where id=").append(id);
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			LOGGER.info(sb.toString());
			ps = (PreparedStatement) conn.prepareStatement(sb.toString());
			rs = ps.executeQuery();
			if (rs.next()) {
				limit = new AdminLimit();
				limit.setId(rs.getInt("id"));
				limit.setName(rs.getString("name"));
				limit.setAction(rs.getString("action"));
				limit.setMenu_id(rs.getInt("menu_id"));
			} 
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			JdbcUtil.close(rs, ps);
		}
		return limit;
	}
}
