/*
 * Reads and changes rows of tb_admin_role through JDBC statements run on the connection inherited
 * from BaseService. Each method builds its SQL in a buffer, logs it, prepares it, binds any value,
 * and closes its statement and result set in a finally block. The two finders print a SQLException
 * and return what they have. addRole and delRole rethrow it unchecked, so their callers see the
 * failure.
 */
package com.zensanix.menu.service.impl;

import com.mysql.jdbc.PreparedStatement;
import com.zensanix.menu.jdbc.JdbcUtil;
import com.zensanix.menu.model.AdminRole;
import com.zensanix.menu.service.IAdminRoleService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * Each call reuses the static connection from BaseService and closes its own statement and result
 * set before it returns.
 */
@Service
public class AdminRoleServiceImpl extends BaseService implements
		IAdminRoleService {
	
	private static final Logger LOGGER = Logger.getLogger(AdminRoleServiceImpl.class);
	private static final String TABLE_NAME = "tb_admin_role";

	@Override
	public List<AdminRole> findAll() {
		
		// Rows are added as they are read, so a SQLException partway through the scan leaves a
		// partial list, which the return after the catch hands back. An empty table gives an empty
		// list, never null.
		List<AdminRole> roles = new ArrayList<AdminRole>();

		StringBuffer sb = new StringBuffer();
		sb.append("select * from ").append(TABLE_NAME);
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			LOGGER.info(sb.toString());
			ps = (PreparedStatement) conn.prepareStatement(sb.toString());
			rs = ps.executeQuery();
			
			AdminRole role = null;
			while(rs.next()){
				role = new AdminRole();
				role.setId(rs.getInt("id"));
				role.setName(rs.getString("name"));
				
				roles.add(role);
			}
			
			return roles;
		} catch (SQLException e){
			e.printStackTrace();
		} finally {
			JdbcUtil.close(rs, ps);
		}
		
		return roles;
	}

	@Override
	public void addRole(AdminRole adminRole) {
		StringBuffer sb = new StringBuffer();
		sb.append("insert into ").append(TABLE_NAME).append("(name) values(?)");
		PreparedStatement ps = null;
		try {
			LOGGER.info(sb.toString());
			ps = (PreparedStatement) conn.prepareStatement(sb.toString());
			// Only the name is bound, because the id column is AUTO_INCREMENT and the database
			// assigns it.
			ps.setString(1, adminRole.getName());
			ps.execute();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			JdbcUtil.close(null, ps);
		}
	}

	@Override
	public void delRole(Integer id) {
		StringBuffer sb = new StringBuffer();
		sb.append("delete from ").append(TABLE_NAME).append(" where id=?");
		PreparedStatement ps = null;
		try {
			LOGGER.info(sb.toString());
			ps = (PreparedStatement) conn.prepareStatement(sb.toString());
			// The Integer is unboxed here, so a null id throws NullPointerException before any SQL
			// runs.
			ps.setInt(1, id);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			JdbcUtil.close(null, ps);
		}
	}

	@Override
	public AdminRole findRoleById(Integer roleId) {
		AdminRole adminRole = null;
		StringBuffer sb = new StringBuffer();
		sb.append("select * from ").append(TABLE_NAME).append(" where id=?");
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			LOGGER.info(sb.toString());
			ps = (PreparedStatement) conn.prepareStatement(sb.toString());
			ps.setInt(1, roleId);
			rs = ps.executeQuery();
			int rows = rs.getRow();
			if(rows > 1) return adminRole;
			// Because id is the primary key, at most one row matches. If none does, adminRole
			// stays null and null is returned.
			while (rs.next()) {
				adminRole = new AdminRole();
				adminRole.setId(rs.getInt("id"));
				adminRole.setName(rs.getString("name"));
			}
			return adminRole;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			JdbcUtil.close(rs, ps);
		}
		return adminRole;
	}

}
