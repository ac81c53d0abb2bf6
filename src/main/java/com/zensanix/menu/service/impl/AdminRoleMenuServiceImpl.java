/*
 * Manages the grant rows in tb_admin_role_menu that tie a role to menu ids and limit ids.
 * deleteRoleMenu removes every row for a role, and insertBatch writes any number of rows in one
 * statement. isLimitForRole reports whether any row pairs a role with a limit. Reads print SQL
 * errors and return an empty list or false, while writes rethrow errors unchecked.
 */
package com.zensanix.menu.service.impl;

import com.mysql.jdbc.PreparedStatement;
import com.zensanix.menu.jdbc.JdbcUtil;
import com.zensanix.menu.model.AdminRoleMenu;
import com.zensanix.menu.service.IAdminRoleMenuService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class AdminRoleMenuServiceImpl extends BaseService implements IAdminRoleMenuService{

	private static final Logger LOGGER = Logger.getLogger(AdminRoleMenuServiceImpl.class);
	private static final String TABLE_NAME = "tb_admin_role_menu";
	
	@Override
	public List<AdminRoleMenu> getMenusByRoleId(Integer roleId) {
		List<AdminRoleMenu> menus= new ArrayList<AdminRoleMenu>();
		AdminRoleMenu menu = null;
		StringBuffer sb = new StringBuffer();
		sb.append("select * from ").append(TABLE_NAME).append(" where role_id=?");
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			LOGGER.info(sb.toString());
			ps = (PreparedStatement) conn.prepareStatement(sb.toString());
			ps.setInt(1, roleId);
			rs = ps.executeQuery();
			while (rs.next()) {
				menu = new AdminRoleMenu();
				// The role id comes from the argument rather than the row; the where clause
				// ensures they are equal.
				menu.setRole_id(roleId);
				menu.setMenu_id(rs.getInt("menu_id"));
				// getInt returns 0 for a SQL NULL, so a grant without a limit reads back as limit
				// 0.
				menu.setLimit_id(rs.getInt("limit_id"));
				menus.add(menu);
			} 
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			JdbcUtil.close(rs, ps);
		}
		return menus;
	}
	
	@Override
	public void deleteRoleMenu(Integer roleId) {
		StringBuffer sb = new StringBuffer();
		sb.append("delete from ").append(TABLE_NAME).append(" where role_id=?");
		PreparedStatement ps = null;
		try {
			LOGGER.info(sb.toString());
			ps = (PreparedStatement) conn.prepareStatement(sb.toString());
			ps.setInt(1, roleId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			JdbcUtil.close(null, ps);
		}
	}
	
	@Override
	public void insertBatch(List<AdminRoleMenu> roleMenus) {
		// Builds one multi-row insert: two grants give "values(1,2,3),(1,4,5)". Ids are written as
		// text, so a null id appears as null. With an empty list the statement ends at "values"
		// and fails, and the error is thrown.
		StringBuffer sb = new StringBuffer();
		int count = 0;
		sb.append("insert into ").append(TABLE_NAME).append("(role_id,menu_id,limit_id) values");
		for(AdminRoleMenu roleMenu : roleMenus){
			sb.append("(");
			sb.append(roleMenu.getRole_id()).append(",")
			.append(roleMenu.getMenu_id()).append(",")
			.append(roleMenu.getLimit_id());
			sb.append(")");
			// A comma goes only between groups. With two grants, after the first count+1=1<2 adds
			// one; after the second, 2<2 adds none.
			if(count+1<roleMenus.size()){
				sb.append(",");
			}
			count++;
		}
		LOGGER.info(sb.toString());
		PreparedStatement ps = null;
		try {
			// No parameters are bound, because the ids are already written into the text.
			ps = (PreparedStatement) conn.prepareStatement(sb.toString());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			JdbcUtil.close(null, ps);
		}
	}
	
	@Override
	public boolean isLimitForRole(Integer roleId, Integer limitId) {
		StringBuffer sb = new StringBuffer();
		sb.append("select * from ").append(TABLE_NAME).append(" where role_id=? and limit_id=?");
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			LOGGER.info(sb.toString());
			ps = (PreparedStatement) conn.prepareStatement(sb.toString());
			ps.setInt(1, roleId);
			ps.setInt(2, limitId);
			rs = ps.executeQuery();
			// Any matching row counts as granted.
			if(!rs.next()) return false;
			else return true;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			JdbcUtil.close(rs, ps);
		}
		// Reached only when the query threw an SQLException, so a database error reads as not
		// granted.
		return false;
	}
}
