/*
 * Reads and writes admin users with prepared statements on the shared connection, binding every
 * value as a parameter. Selects go through findUsers, which maps each row with toUser and returns
 * an empty list on failure. Inserts, updates and deletes go through update, which rethrows
 * failures unchecked. Single-row lookups take the first row or null, and the paged listing sets
 * the pager's total before fetching its page.
 */
package com.zensanix.menu.service.impl;

import com.mysql.jdbc.PreparedStatement;
import com.zensanix.menu.jdbc.JdbcUtil;
import com.zensanix.menu.common.Pager;
import com.zensanix.menu.model.AdminUser;
import com.zensanix.menu.service.IAdminUserService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * Admin users stored in tb_admin_user. Like the other services, it closes its own statement and
 * result set in each call; a failed write throws.
 */
@Service
public class AdminUserServiceImpl extends BaseService implements IAdminUserService {

	private static final Logger LOGGER = Logger.getLogger(AdminUserServiceImpl.class);
	private static final String TABLE_NAME = "tb_admin_user";

	/**
	 * role_id and status filter when not null; the matching count goes to the pager, and one page
	 * of rows comes back ordered by id.
	 */
	@Override
	public List<AdminUser> findAdminUsers(Integer role_id, Integer status, Pager pager) {
		StringBuffer where = new StringBuffer();
		List<Object> params = new ArrayList<Object>();
		// With role_id 1 and status 0 the clause becomes " where role_id=? and status=?" with
		// params [1, 0]. With only status it is " where status=?", and with neither it is empty.
		if (role_id != null) {
			where.append(" where role_id=?");
			params.add(role_id);
		}
		if (status != null) {
			where.append(params.isEmpty() ? " where " : " and ").append("status=?");
			params.add(status);
		}
		// Counted before the paging values are added, so the count binds only the filter values.
		pager.setRecCount(count(TABLE_NAME, where.toString(), params.toArray()));

		// Bound to "limit ?,?" as offset then size, so page 2 gives limit 10,10.
		params.add(pager.getSkipNo());
		params.add(pager.getPageSize());
		StringBuffer sb = new StringBuffer();
		// Ordering by id keeps rows from shifting between pages.
		sb.append("select * from ").append(TABLE_NAME).append(where).append(" order by id limit ?,?");
		return findUsers(sb.toString(), params.toArray());
	}

	/**
	 * Returns the first row matching both name and password, or null; status is not checked here.
	 */
	@Override
	public AdminUser login(String username, String password) {
		StringBuffer sb = new StringBuffer();
		sb.append("select * from ").append(TABLE_NAME).append(" where user_name=? and password=?");
		List<AdminUser> users = findUsers(sb.toString(), username, password);
		return users.isEmpty() ? null : users.get(0);
	}

	@Override
	public void addAdminUser(AdminUser user) {
		// id and last_login_time are not written.
		StringBuffer sb = new StringBuffer();
		sb.append("insert into ").append(TABLE_NAME)
		.append("(role_id,user_name,password,real_name,create_time,status) values(?,?,?,?,?,?)");
		update(sb.toString(), user.getRole_id(), user.getUser_name(), user.getPassword(), user.getReal_name(),
				timestamp(user.getCreate_time()), user.getStatus());
	}

	/**
	 * Writes only the fields that are not null, where id is the user's id.
	 */
	@Override
	public void updateAdminUser(AdminUser user) {
		// LinkedHashMap keeps the columns in a fixed order, so the SQL placeholders match the
		// order of params.
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		fields.put("role_id", user.getRole_id());
		fields.put("user_name", user.getUser_name());
		fields.put("password", user.getPassword());
		fields.put("real_name", user.getReal_name());
		fields.put("create_time", timestamp(user.getCreate_time()));
		fields.put("last_login_time", timestamp(user.getLast_login_time()));
		fields.put("status", user.getStatus());
		List<Object> params = new ArrayList<Object>();
		StringBuffer sb = new StringBuffer();
		sb.append("update ").append(TABLE_NAME).append(" set ");
		// A user with only id 2 and status 0 gives "update tb_admin_user set status=? where id=?"
		// with [0, 2]. A null field can't be cleared this way, and at least one field must be
		// non-null for the SQL to be valid.
		for (Map.Entry<String, Object> field : fields.entrySet()) {
			if (field.getValue() != null) {
				sb.append(params.isEmpty() ? "" : ",").append(field.getKey()).append("=?");
				params.add(field.getValue());
			}
		}
		sb.append(" where id=?");
		params.add(user.getId());
		update(sb.toString(), params.toArray());
	}

	@Override
	public List<AdminUser> getAllAdminUsers() {
		// Applies no ordering and no paging.
		return findUsers("select * from " + TABLE_NAME);
	}

	@Override
	public AdminUser findUserById(Integer id) {
		List<AdminUser> users = findUsers("select * from " + TABLE_NAME + " where id=?", id);
		return users.isEmpty() ? null : users.get(0);
	}

	@Override
	public void delAdminUser(Integer id) {
		StringBuffer sb = new StringBuffer();
		sb.append("delete from ").append(TABLE_NAME).append(" where id=?");
		update(sb.toString(), id);
	}

	@Override
	public AdminUser findUserByUserName(String username) {
		List<AdminUser> users = findUsers("select * from " + TABLE_NAME + " where user_name=?", username);
		return users.isEmpty() ? null : users.get(0);
	}

	/** Runs a select with its values bound in order; the list is empty when the query throws. */
	private List<AdminUser> findUsers(String sql, Object... params) {
		List<AdminUser> users = new ArrayList<AdminUser>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			LOGGER.info(sql);
			ps = prepare(sql, params);
			rs = ps.executeQuery();
			while (rs.next()) {
				users.add(toUser(rs));
			}
		} catch (SQLException e) {
			// The error is printed and the rows read so far are returned, so a failure looks like
			// a short or empty result.
			e.printStackTrace();
		} finally {
			// Closed in finally on every path; JdbcUtil.close skips nulls when prepare failed.
			JdbcUtil.close(rs, ps);
		}
		return users;
	}

	/** Runs an insert, update or delete with its values bound in order; a failure throws. */
	private void update(String sql, Object... params) {
		PreparedStatement ps = null;
		try {
			LOGGER.info(sql);
			ps = prepare(sql, params);
			ps.executeUpdate();
		} catch (SQLException e) {
			// Wrapped unchecked so that callers and the web layer see the failure.
			throw new RuntimeException(e);
		} finally {
			JdbcUtil.close(null, ps);
		}
	}

	private static AdminUser toUser(ResultSet rs) throws SQLException {
		AdminUser user = new AdminUser();
		// id is read with getInt, while role_id and status use getObject so that NULL columns stay
		// null rather than becoming 0.
		user.setId(rs.getInt("id"));
		user.setRole_id((Integer) rs.getObject("role_id"));
		user.setUser_name(rs.getString("user_name"));
		user.setPassword(rs.getString("password"));
		user.setReal_name(rs.getString("real_name"));
		user.setCreate_time(rs.getTimestamp("create_time"));
		user.setLast_login_time(rs.getTimestamp("last_login_time"));
		user.setStatus((Integer) rs.getObject("status"));
		return user;
	}

	private static Timestamp timestamp(Date date) {
		// Keeps null as null so that optional dates bind as SQL NULL.
		return date == null ? null : new Timestamp(date.getTime());
	}
}
