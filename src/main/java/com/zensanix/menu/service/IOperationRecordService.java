/*
 * Contract for listing operation records one page at a time and adding a new record.
 */
package com.zensanix.menu.service;

import com.zensanix.menu.common.Pager;
import com.zensanix.menu.model.OperationRecord;

import java.util.List;

public interface IOperationRecordService {

	List<OperationRecord> findAll(Pager pager);

	void addRecord(OperationRecord operation);
	
}
