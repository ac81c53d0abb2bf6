/*
 * Runs before each controller call. Apart from the login action, it requires a user in the
 * session, looks the requested action up among the registered limits, and lets actions with no
 * registered limit through. A registered action runs only if the user's role holds that limit;
 * otherwise the request is redirected to the no-access page. Each allowed limited request is
 * logged as an operation record with its parameters before the controller runs, so the record
 * exists whatever the controller then does.
 */
package com.zensanix.menu.interceptor;

import com.zensanix.menu.common.StaticUtil;
import com.zensanix.menu.model.AdminLimit;
import com.zensanix.menu.model.AdminUser;
import com.zensanix.menu.model.OperationRecord;
import com.zensanix.menu.service.IAdminLimitService;
import com.zensanix.menu.service.IAdminRoleMenuService;
import com.zensanix.menu.service.IOperationRecordService;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * 访问控制：未登录跳转到登录页；tb_admin_limit 中登记的操作只有拥有该权限的角色才能执行，
 * 执行时写入操作记录。
 */
public class LimitInterceptor extends HandlerInterceptorAdapter {

	@Autowired
	private IAdminLimitService adminLimitService;

	@Autowired
	private IAdminRoleMenuService adminRoleMenuService;

	@Autowired
	private IOperationRecordService operationRecordService;

	@Override
	public boolean preHandle(HttpServletRequest req, HttpServletResponse resp, Object handler) throws Exception {
		String uri = req.getRequestURI();
		// Takes the last path segment with ".do" removed, so "/ctx/bwAddRole.do" gives
		// "bwAddRole".
		String action = uri.substring(uri.lastIndexOf('/') + 1).replace(".do", "");
		if ("bwLogin".equals(action)) {
			return true;
		}
		AdminUser user = (AdminUser) req.getSession().getAttribute(StaticUtil.USER_DATA_KEY);
		if (user == null) {
			resp.sendRedirect(req.getContextPath() + "/bwLogin.do");
			return false;
		}
		AdminLimit limit = adminLimitService.findLimitByAction(action);
		if (limit == null) {
			return true;
		}
		if (!adminRoleMenuService.isLimitForRole(user.getRole_id(), limit.getId())) {
			// Denied requests return here, before the record below is built, so they are never
			// logged.
			resp.sendRedirect(req.getContextPath() + "/limitAccess.do");
			return false;
		}
		StringBuilder content = new StringBuilder();
		// Builds "key=value" pairs joined by "&"; a key with several values repeats, as in
		// "menu_id=1&menu_id=3".
		for (Map.Entry<String, String[]> param : req.getParameterMap().entrySet()) {
			for (String value : param.getValue()) {
				content.append(content.length() == 0 ? "" : "&").append(param.getKey()).append("=").append(value);
			}
		}
		OperationRecord record = new OperationRecord();
		record.setLimit_id(limit.getId());
		record.setAdmin_id(user.getId());
		record.setContent(content.toString());
		operationRecordService.addRecord(record);
		return true;
	}
}
