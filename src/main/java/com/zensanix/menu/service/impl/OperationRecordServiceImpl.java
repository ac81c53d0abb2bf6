/*
 * Lists operation records a page at a time, newest first, and inserts new ones. findAll first
 * counts all rows into the Pager, then reads one page. For each row it fills in the linked limit
 * and admin user by calling the two injected services, which run their own queries while this
 * result set is still open. addRecord stamps each record with the current time.
 */
package com.zensanix.menu.service.impl;

import com.mysql.jdbc.PreparedStatement;
import com.zensanix.menu.common.Pager;
import com.zensanix.menu.jdbc.JdbcUtil;
import com.zensanix.menu.model.OperationRecord;
import com.zensanix.menu.service.IAdminLimitService;
import com.zensanix.menu.service.IAdminUserService;
import com.zensanix.menu.service.IOperationRecordService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OperationRecordServiceImpl extends BaseService implements
		IOperationRecordService {
	
	private static final Logger LOGGER = Logger.getLogger(OperationRecordServiceImpl.class);
	
	private static final String TABLE_NAME = "tb_operation_record";
	@Autowired
	private IAdminLimitService adminLimitService;
	@Autowired
	private IAdminUserService adminUserService;

	@Override
	public List<OperationRecord> findAll(Pager pager) {
		int count = count(TABLE_NAME, "");
		// The total is set before the page query runs, so the pager holds the full table count
		// even when the page read fails.
		pager.setRecCount(count);
		
		List<OperationRecord> records = new ArrayList<OperationRecord>();
		StringBuffer sb = new StringBuffer();
		sb.append("select * from ").append(TABLE_NAME).append(" ");
		sb.append(" order by id desc ");
		// Offset and size are appended as text, not bound. With skipNo 20 and pageSize 10 the
		// clause is "limit 20,10", which gives the 21st to 30th records in descending id order.
		sb.append(" limit ").append(pager.getSkipNo()).append(",").append(pager.getPageSize()); 
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			LOGGER.info(sb.toString());
			ps = (PreparedStatement) conn.prepareStatement(sb.toString());
			rs = ps.executeQuery();
			
			OperationRecord record = null;
			while(rs.next()){
				record = new OperationRecord();
				record.setId(rs.getInt("id"));
				record.setAdmin_id(rs.getInt("admin_id"));
				record.setLimit_id(rs.getInt("limit_id"));
				record.setContent(rs.getString("content"));
				record.setInsert_time(rs.getTimestamp("insert_time"));
				// These are two extra lookups per row, so a page of 10 records issues 20 more
				// queries.
				record.setLimit(adminLimitService.findLimitById(rs.getInt("limit_id")));
				record.setAdminUser(adminUserService.findUserById(rs.getInt("admin_id")));
				
				records.add(record);
			}
			return records;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			JdbcUtil.close(rs, ps);
		}
		return records;
	}

	@Override
	public void addRecord(OperationRecord record) {
		StringBuffer sb = new StringBuffer();
		sb.append("insert into ").append(TABLE_NAME).append("(limit_id,admin_id,content,insert_time) values(?,?,?,?)");
		PreparedStatement ps = null;
		try {
			LOGGER.info(sb.toString());
			ps = (PreparedStatement) conn.prepareStatement(sb.toString());
			ps.setInt(1, record.getLimit_id());
			ps.setInt(2, record.getAdmin_id());
			ps.setString(3, record.getContent());
			// The stored time is taken from the clock at insert and formatted by F as "yyyy-MM-dd
			// HH:mm:ss". Any time already set on the record is not used.
			ps.setString(4, F.format(LocalDateTime.now()));
			ps.executeUpdate();
		} catch (SQLException e) {
			// Failures are only printed, so the caller gets no sign that the record was not
			// stored.
			e.printStackTrace();
		} finally {
			JdbcUtil.close(null, ps);
		}
	}

}
