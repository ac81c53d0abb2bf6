/*
 * Reads and changes menus in tb_admin_menu, mapping rows into AdminMenu objects.
 * getMenusByParentId fills each menu's limits through IAdminLimitService. That means one more
 * query per row while its own result set is still open. getMenusByRoleId joins through
 * tb_admin_role_menu and leaves limits unset. The reads print SQL errors and return what they
 * gathered, while addMenu and delMenu rethrow errors unchecked.
 */
package com.zensanix.menu.service.impl;

import com.mysql.jdbc.PreparedStatement;
import com.zensanix.menu.jdbc.JdbcUtil;
import com.zensanix.menu.model.AdminMenu;
import com.zensanix.menu.service.IAdminLimitService;
import com.zensanix.menu.service.IAdminMenuService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Menus stored in tb_admin_menu. Like the other services, it closes its own statement and result
 * set in each call.
 */
@Service
public class AdminMenuServiceImpl extends BaseService implements IAdminMenuService{

	private static final Logger LOGGER = Logger.getLogger(AdminMenuServiceImpl.class);
	private static final String TABLE_NAME = "tb_admin_menu";
	/**
	 * Injected by Spring; only getMenusByParentId uses it.
	 */
	@Autowired
	private IAdminLimitService adminLimitService;
	
	
	@Override
	public List<AdminMenu> getMenusByParentId(Integer parentId) {
		List<AdminMenu> menus= new ArrayList<AdminMenu>();
		AdminMenu menu = null;
		StringBuffer sb = new StringBuffer();
		sb.append("select * from ").append(TABLE_NAME).append(" where parent_id=?");
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			LOGGER.info(sb.toString());
			ps = (PreparedStatement) conn.prepareStatement(sb.toString());
			// parentId is unboxed, so null throws NullPointerException outside the catch.
			ps.setInt(1, parentId);
			rs = ps.executeQuery();
			while (rs.next()) {
				menu = new AdminMenu();
				menu.setId(rs.getInt("id"));
				menu.setParent_id(rs.getInt("parent_id"));
				menu.setName(rs.getString("name"));
				menu.setUrl(rs.getString("url"));
				menu.setData_key(rs.getString("data_key"));
				menu.setSequence(rs.getInt("sequence"));
				// Runs a separate limit query for each menu row on the same connection before the
				// outer loop moves on.
				menu.setLimits(adminLimitService.findLimitsByMenuID(rs.getInt("id")));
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
	public List<AdminMenu> getMenusByRoleId(Integer roleId) {
		List<AdminMenu> menus= new ArrayList<AdminMenu>();
		AdminMenu menu = null;
		StringBuffer sb = new StringBuffer();
		sb.append("select m.* from ").append(TABLE_NAME).append(" m,tb_admin_role_menu rm ")
		.append(" where rm.role_id=? and rm.menu_id=m.id group by m.id order by m.parent_id asc, m.sequence asc");
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			LOGGER.info(sb.toString());
			ps = (PreparedStatement) conn.prepareStatement(sb.toString());
			ps.setInt(1, roleId);
			rs = ps.executeQuery();
			while (rs.next()) {
				menu = new AdminMenu();
				menu.setId(rs.getInt("id"));
				menu.setParent_id(rs.getInt("parent_id"));
				menu.setName(rs.getString("name"));
				menu.setUrl(rs.getString("url"));
				menu.setData_key(rs.getString("data_key"));
				menu.setSequence(rs.getInt("sequence"));
				// Unlike getMenusByParentId, this method does not load the menu's limits.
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
	public void addMenu(AdminMenu menu) {
		StringBuffer sb = new StringBuffer();
		sb.append("insert into ").append(TABLE_NAME)
		.append("(parent_id,name,url,data_key,sequence) values(?,?,?,?,?)");
		PreparedStatement ps = null;
		try {
			LOGGER.info(sb.toString());
			ps = (PreparedStatement) conn.prepareStatement(sb.toString());
			// parent_id and sequence are unboxed, so a null in either throws NullPointerException
			// before the insert runs.
			ps.setInt(1, menu.getParent_id());
			ps.setString(2, menu.getName());
			ps.setString(3, menu.getUrl());
			ps.setString(4, menu.getData_key());
			ps.setInt(5, menu.getSequence());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			JdbcUtil.close(null, ps);
		}
	}

	@Override
	public void delMenu(Integer id) {
		StringBuffer sb = new StringBuffer();
		// Deletes only from tb_admin_menu; this method removes no grant or limit rows that point
		// at the id.
		sb.append("delete from ").append(TABLE_NAME).append(" where id=?");
		PreparedStatement ps = null;
		try {
			LOGGER.info(sb.toString());
			ps = (PreparedStatement) conn.prepareStatement(sb.toString());
			ps.setInt(1, id);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			JdbcUtil.close(null, ps);
		}
	}

}
