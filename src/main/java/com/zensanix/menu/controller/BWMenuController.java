/*
 * Spring MVC controller for an admin back office: login and logout, role, admin-user and menu
 * maintenance, per-role permission assignment and an operation-record listing. Each handler reads
 * request parameters, calls one or more injected services, then renders a menuHtml view, redirects
 * to a list page, or returns a small JSON or "1"/"0" string. The logged-in AdminUser is shared
 * through the HTTP session under StaticUtil.USER_DATA_KEY. login stores it there; main and
 * updatePWD read it, and logout and a successful password change clear it. Page handlers call
 * setServerUrl so their views receive the base URL up to the context path as bw_menu_server.
 */
package com.zensanix.menu.controller;

import com.zensanix.menu.common.Pager;
import com.zensanix.menu.common.StaticUtil;
import com.zensanix.menu.model.AdminLimit;
import com.zensanix.menu.model.AdminMenu;
import com.zensanix.menu.model.AdminRole;
import com.zensanix.menu.model.AdminRoleMenu;
import com.zensanix.menu.model.AdminUser;
import com.zensanix.menu.service.IAdminLimitService;
import com.zensanix.menu.service.IAdminMenuService;
import com.zensanix.menu.service.IAdminRoleMenuService;
import com.zensanix.menu.service.IAdminRoleService;
import com.zensanix.menu.service.IAdminUserService;
import com.zensanix.menu.service.IOperationRecordService;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class BWMenuController {
	
	/**
	 * The six service beans are injected by Spring, and every handler reaches the data only
	 * through them.
	 */
	@Autowired
	private IAdminUserService adminUserService;
	
	@Autowired
	private IAdminRoleService adminRoleService;
	
	@Autowired
	private IAdminMenuService adminMenuService;
	
	@Autowired
	private IAdminRoleMenuService adminRoleMenuService;
	
	@Autowired
	private IAdminLimitService adminLimitService;
	
	@Autowired
	private IOperationRecordService operationRecordService;
	
	/**
	 * 后台登录页面
	 * @return
	 */
	@RequestMapping(value="bwLogin.do",method=RequestMethod.GET)
	public ModelAndView loginUI(HttpServletRequest request,ModelMap mapView) {
		setServerUrl(request, mapView);
		return new ModelAndView("menuHtml/login", mapView);
	}
	
	/**
	 * 登录请求
	 * @param userName 用户名
	 * @param password 密码
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="bwLogin.do",method=RequestMethod.POST)
	public String login(HttpServletRequest req,HttpServletResponse resp,@RequestParam(value="login_name",required=true) String userName,@RequestParam(value="pwd",required=true) String password) {
		// Status 0 marks a disabled account, which gets code 2; any other status counts as
		// enabled, and a null user (no match) gets code 3.
		AdminUser user = adminUserService.login(userName, password);
		if(user != null && user.getStatus()!= 0) {
			// The same object is put in the session before last_login_time is set, so the session
			// copy also carries the new time.
			req.getSession().setAttribute(StaticUtil.USER_DATA_KEY, user);
			user.setLast_login_time(new Date());
			adminUserService.updateAdminUser(user);
			return "{\"code\":1,\"msg\":\"seccuss\"}";
		} else if(user != null && user.getStatus() == 0) {
			return "{\"code\":2,\"msg\":\"用户被禁用\"}";
		}
		return "{\"code\":3,\"msg\":\"账号或密码错误\"}";
	}
	
	/**
	 * 退出登录
	 * @param req
	 * @return
	 */
	@RequestMapping(value="bwLogout.do",method=RequestMethod.GET)
	public ModelAndView logout(HttpServletRequest req) {
		// Setting the attribute to null removes the user while keeping the session, so later reads
		// of the key return null.
		req.getSession().setAttribute(StaticUtil.USER_DATA_KEY, null);
		return new ModelAndView("redirect:bwLogin.do");
	}
	
	/**
	 * 进入后台管理首页
	 * @param req
	 * @param mapView
	 * @return
	 */
	@RequestMapping("bwMain.do")
	public ModelAndView main(HttpServletRequest req,ModelMap mapView) {
		// Relies on login having stored the user; the role id chooses which menus the main page
		// lists.
		AdminUser adminUser = (AdminUser) req.getSession().getAttribute(StaticUtil.USER_DATA_KEY);
		mapView.put("menuList", adminMenuService.getMenusByRoleId(adminUser.getRole_id()));
		mapView.put("adminUser", adminUser);
		setServerUrl(req, mapView);
		return new ModelAndView("menuHtml/main", mapView);
	}
	
	/**
	 * 进入角色管理界面
	 * @return
	 */
	@RequestMapping("bwAdminRoles.do")
	public ModelAndView roleManage(HttpServletRequest req,ModelMap mapView) {
		mapView.put("roles", adminRoleService.findAll());
		setServerUrl(req, mapView);
		return new ModelAndView("menuHtml/role_manage", mapView);
	}
	
	/**
	 * 增加一个角色
	 * @param mapView
	 * @return
	 */
	@RequestMapping("bwAddRole.do")
	public ModelAndView addRole(ModelMap mapView,@RequestParam(value="role_name",required=true) String role_name) {
		AdminRole role = new AdminRole();
		role.setName(role_name);
		adminRoleService.addRole(role);
		return new ModelAndView("redirect:bwAdminRoles.do");
	}
	
	/**
	 * 删除一个角色
	 * @param id
	 * @return
	 */
	@RequestMapping("bwDelRole.do")
	public ModelAndView delRole(@RequestParam(value="id",required=true) Integer id) {
		// Role id 1 is never deleted here, and the request still redirects to the role list.
		if(id != null) {
			if(id != 1) {
				adminRoleService.delRole(id);
			}
		}
		return new ModelAndView("redirect:bwAdminRoles.do");
	}
	
	/**
	 * 进入管理员列表
	 * @param mapView
	 * @return
	 */
	@RequestMapping("bwAdminUsers.do")
	public ModelAndView adminManage(HttpServletRequest req,@RequestParam(value="pageIndex",required=false) Integer pageIndex,@RequestParam(value="role_id",required=false) Integer role_id,@RequestParam(value="status",required=false) Integer status,ModelMap mapView) {
		// The page number defaults to 1 when it is absent; role_id and status stay null and are
		// passed on to the service as they are.
		if(pageIndex == null) {
			pageIndex = 1;
		}
		Pager pager = new Pager();
		pager.setPageIndex(pageIndex);
		mapView.put("roles", adminRoleService.findAll());
		mapView.put("users", adminUserService.findAdminUsers(role_id,status,pager));
		mapView.put("role_id", role_id);
		mapView.put("status", status);
		mapView.put("pager", pager);
		// Base URL handed to the view for page links; null filters become empty values, e.g.
		// role_id=2 and status=null give "bwAdminUsers.do?role_id=2&status=", so the filters carry
		// across pages.
		mapView.put("value", "bwAdminUsers.do?role_id="+(role_id == null ? "" : role_id)+"&status=" + (status == null ? "" : status));
		setServerUrl(req, mapView);
		return new ModelAndView("menuHtml/user_manage", mapView);
	}
	
	/**
	 * 添加管理员
	 * @param user_name
	 * @param real_name
	 * @param role_id
	 * @return
	 */
	@RequestMapping("bwAddUser.do")
	public ModelAndView addAdminUser(@RequestParam(value="user_name",required=true) String user_name,@RequestParam(value="real_name",required=false) String real_name,@RequestParam(value="role_id",required=false) Integer role_id) {
		AdminUser user = new AdminUser();
		user.setUser_name(user_name);
		user.setReal_name(real_name);
		user.setRole_id(role_id);
		// New admins get a random 12-character initial password and status 1, which login treats
		// as enabled.
		user.setPassword(randomPassword(12));
		user.setCreate_time(new Date());
		user.setStatus(1);
		adminUserService.addAdminUser(user);
		return new ModelAndView("redirect:bwAdminUsers.do");
	}
	
	/**
	 * 修改密码
	 * @param req
	 * @param oldPwd
	 * @param newPwd
	 * @return
	 */
	@ResponseBody
	@RequestMapping("bwUpdatePWD.do")
	public String updatePWD(HttpServletRequest req,@RequestParam(value="old_pwd",required=false) String oldPwd,@RequestParam(value="new_pwd",required=false) String newPwd) {
		AdminUser adminUser = (AdminUser) req.getSession().getAttribute(StaticUtil.USER_DATA_KEY);
		if(adminUser == null) {
			return "{\"code\":3,\"msg\":\"未登录\"}";
		}
		// The old password is checked against the copy held in the session. A null oldPwd never
		// matches, so it returns code 2.
		if(!adminUser.getPassword().equals(oldPwd)) {
			return "{\"code\":2,\"msg\":\"修改失败(老密码不正确)\"}";
		}
		// A fresh AdminUser carries only the id and the new password to the update, instead of the
		// whole session object.
		AdminUser user = new AdminUser();
		user.setId(adminUser.getId());
		user.setPassword(newPwd);
		try {
			adminUserService.updateAdminUser(user);
			// After a successful update the session user is dropped, so the caller must log in
			// again with the new password.
			req.getSession().setAttribute(StaticUtil.USER_DATA_KEY, null);
			return "{\"code\":0,\"msg\":\"修改成功，请重新登录！\"}";
		} catch (Exception e) {
			e.printStackTrace();
			return "{\"code\":1,\"msg\":\"修改失败(服务异常)\"}";
		}
	}
	
	/**
	 * 删除匹配用户
	 * @param user_id
	 * @return
	 */
	@RequestMapping("bwDelUser.do")
	public ModelAndView delAdminUser(@RequestParam(value="user_id",required=false) Integer user_id) {
		// user_id is optional, so a null id can reach the service.
		adminUserService.delAdminUser(user_id);
		return new ModelAndView("redirect:bwAdminUsers.do");
	}
	
	/**
	 * 限制/解除用户
	 * @param user_id
	 * @return
	 */
	@RequestMapping("bwLimitUser.do")
	public ModelAndView limitAdminUser(@RequestParam(value="user_id",required=true) Integer user_id,@RequestParam(value="status",required=true) Integer status) {
		// The status value is stored as given. Sending 0 makes later logins fail with "用户被禁用", and
		// any other value lets the user log in.
		AdminUser user = new AdminUser();
		user.setId(user_id);
		user.setStatus(status);
		adminUserService.updateAdminUser(user);
		return new ModelAndView("redirect:bwAdminUsers.do");
	}
	
	/**
	 * 进入菜单管理
	 * @return
	 */
	@RequestMapping("bwAdminMenus.do")
	public ModelAndView parentMenus(HttpServletRequest req,@RequestParam(value="addFlag",required=false) Integer addFlag,ModelMap viewMap) {
		// Parent id 0 selects the top-level menus, the same convention permissions uses to build
		// its first level.
		viewMap.put("parentMenus", adminMenuService.getMenusByParentId(0));
		viewMap.put("addFlag", addFlag);
		setServerUrl(req, viewMap);
		return new ModelAndView("menuHtml/menu_manage",viewMap);
	}
	
	/**
	 * 查询子菜单/子权限
	 * @param parent_id
	 * @return
	 */
	@RequestMapping("bwSubMenus.do")
	public ModelAndView subMenus(HttpServletRequest req,@RequestParam(value="parent_id",required=false) Integer parent_id,ModelMap viewMap) {
		viewMap.put("subMenus", adminMenuService.getMenusByParentId(parent_id));
		viewMap.put("parent_id", parent_id);
		setServerUrl(req, viewMap);
		return new ModelAndView("menuHtml/menus_limits",viewMap);
	}
	
	/**
	 * 添加菜单
	 * @param parent_id
	 * @param name
	 * @param url
	 * @param data_key
	 * @param sequence
	 * @param addFlag
	 * @param viewMap
	 * @return
	 */
	@RequestMapping("bwAddMenu.do")
	public ModelAndView addMenu(@RequestParam(value="parent_id",required=true) Integer parent_id,@RequestParam(value="name",required=true) String name,@RequestParam(value="url",required=true) String url,@RequestParam(value="data_key",required=true) String data_key,@RequestParam(value="sequence",required=true) Integer sequence,@RequestParam(value="addFlag",required=false) Integer addFlag,ModelMap viewMap) {
		AdminMenu menu = new AdminMenu();
		menu.setName(name);
		menu.setParent_id(parent_id);
		menu.setUrl(url);
		menu.setData_key(data_key);
		menu.setSequence(sequence);
		adminMenuService.addMenu(menu);
		// addFlag is put in the model of the redirect so it can come back to bwAdminMenus.do as
		// its addFlag parameter.
		viewMap.put("addFlag", addFlag);
		return new ModelAndView("redirect:bwAdminMenus.do",viewMap);
	}
	
	/**
	 * 删除菜单
	 * @param id
	 * @param viewMap
	 * @return
	 */
	@ResponseBody
	@RequestMapping("bwDelMenu.do")
	public String delMenu(@RequestParam(value="id",required=true) Integer id,ModelMap viewMap) {
		// Any exception from the service is printed and reported as "0"; "1" means the delete
		// returned normally.
		try {
			adminMenuService.delMenu(id);
			return "1";
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}
	}
	
	/**
	 * 添加二级权限
	 * @param resp
	 * @param menu_id
	 * @param name
	 * @param action
	 * @return
	 */
	@ResponseBody
	@RequestMapping("bwAddLimit.do")
	public String addLimit(HttpServletResponse resp,@RequestParam(value="menu_id",required=true) Integer menu_id,@RequestParam(value="name",required=true) String name,@RequestParam(value="action",required=true) String action) {
		AdminLimit limit = new AdminLimit();
		limit.setName(name);
		limit.setAction(action);
		limit.setMenu_id(menu_id);
		// The response is "1" on success or "0" if adding the limit threw, in the same plain-text
		// style as delMenu.
		try {
			adminLimitService.addLimit(limit);
			return "1";
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		}
	}
	
	/**
	 * 进入角色权限设置界面
	 * @return
	 */
	@RequestMapping("bwPermissions.do")
	public ModelAndView permissions(HttpServletRequest req,@RequestParam(value="role_id",required=true) Integer role_id,ModelMap viewMap) {
		// Builds a two-level tree: the top-level menus plus a map from each top menu's id to its
		// children.
		List<AdminMenu> firstMenus = adminMenuService.getMenusByParentId(0);
		Map<Integer,List<AdminMenu>> subMenus = new HashMap<Integer, List<AdminMenu>>();
		for(AdminMenu menu:firstMenus) {
			subMenus.put(menu.getId(), adminMenuService.getMenusByParentId(menu.getId()));
		}
		List<AdminRoleMenu> roleMenus = adminRoleMenuService.getMenusByRoleId(role_id);
		Map<Integer,List<Integer>> menuLimits = new HashMap<Integer,List<Integer>>();
		List<Integer> limits = null;
		// Groups the role's rows by menu id. For example, rows (menu 3, limit 7), (3, 8) and (5,
		// 0) become {3:[7,8], 5:[0]}, which the view can use to mark checked boxes.
		for(AdminRoleMenu roleMenu: roleMenus) {
			if(menuLimits.containsKey(roleMenu.getMenu_id())) {
				menuLimits.get(roleMenu.getMenu_id()).add(roleMenu.getLimit_id());
			}else {
				limits = new ArrayList<Integer>();
				limits.add(roleMenu.getLimit_id());
				menuLimits.put(roleMenu.getMenu_id(), limits);
			}
			
		}
		viewMap.put("firstMenus", firstMenus);
		viewMap.put("subMenus", subMenus);
		viewMap.put("role_id", role_id);
		viewMap.put("roleMenus", roleMenus);
		viewMap.put("menuLimits", menuLimits);
		viewMap.put("role", adminRoleService.findRoleById(role_id));
		setServerUrl(req, viewMap);
		return new ModelAndView("menuHtml/permissions",viewMap);
	}
	
	/**
	 * 保存角色权限
	 * @param role_id
	 * @param menu_ids
	 * @param menu_limit_ids
	 * @param viewMap
	 * @return
	 */
	@RequestMapping("bwConfigPermissions.do")
	public ModelAndView configPermissions(@RequestParam(value="role_id",required=true) Integer role_id,@RequestParam(value="menu_id",required=false) String menu_ids,@RequestParam(value="menu_limit_id",required=false) String menu_limit_ids,ModelMap viewMap) {
		// Existing rows for the role are deleted first, so the submission replaces the whole
		// permission set. An empty or absent menu_id leaves the role with none.
		adminRoleMenuService.deleteRoleMenu(role_id);
		//记录已选中的一级菜单 菜单下的二级权限limit_id
		Map<String,List<String>> menuLimits = new HashMap<String,List<String>>();
		List<String> limits = null;
		if(menu_limit_ids != null) {
			// Each token has the form "menuId_limitId". For example, "3_7,3_8,5_2" becomes
			// {"3":["7","8"], "5":["2"]}.
			String[] menulimits = menu_limit_ids.split(",");
			String[] menuLimitsArr;
			for(String menuLimit:menulimits) {
				menuLimitsArr = menuLimit.split("_");
				if(menuLimits.containsKey(menuLimitsArr[0])) {
					menuLimits.get(menuLimitsArr[0]).add(menuLimitsArr[1]);
				}else {
					limits = new ArrayList<String>();
					limits.add(menuLimitsArr[1]);
					menuLimits.put(menuLimitsArr[0], limits);
				}
			}
		}
		// Only menus listed in menu_id produce rows. With menu_id="3,4" and the map above, the
		// rows are (3,7), (3,8) and (4,0), and menu 5's limit is ignored.
		if(menu_ids != null && !"".equals(menu_ids.trim())) {
			List<AdminRoleMenu> roleMenuList = new ArrayList<AdminRoleMenu>();
			AdminRoleMenu roleMenu = null;
			String[] menuIds = menu_ids.split(",");
			for(String menu_id:menuIds) {
				if(menuLimits.containsKey(menu_id)) {
					for(String limitId:menuLimits.get(menu_id)) {
						roleMenu = new AdminRoleMenu();
						roleMenu.setRole_id(role_id);
						roleMenu.setMenu_id(Integer.valueOf(menu_id));
						roleMenu.setLimit_id(Integer.valueOf(limitId));
						roleMenuList.add(roleMenu);
					}
				} else {
					// A selected menu with no selected limits is stored once with limit_id 0,
					// matching the 0 rows that permissions groups back.
					roleMenu = new AdminRoleMenu();
					roleMenu.setRole_id(role_id);
					roleMenu.setMenu_id(Integer.valueOf(menu_id));
					roleMenu.setLimit_id(0);
					roleMenuList.add(roleMenu);
				}
			}
			// All rows are written in one batch call after the list is complete.
			adminRoleMenuService.insertBatch(roleMenuList);
			return new ModelAndView("redirect:bwAdminRoles.do");
		}
		return new ModelAndView("redirect:bwAdminRoles.do");
	}
	
	/**
	 * 跳转到无权限访问界面
	 * @param req
	 * @param viewMap
	 * @return
	 */
	@RequestMapping("limitAccess.do")
	public ModelAndView limitAccess(HttpServletRequest req, ModelMap viewMap) {
		// Fills bw_menu_server the same way the other pages do before showing the no-access view.
		setServerUrl(req, viewMap);
		return new ModelAndView("menuHtml/limit_access");
	}
	
	/**
	 * 跳转到操作记录界面
	 * @param req
	 * @param pageIndex
	 * @param viewMap
	 * @return
	 */
	@RequestMapping("bwOPRecordIndex.do")
	public ModelAndView index(HttpServletRequest req,@RequestParam(value="pageIndex", required=false) Integer pageIndex, ModelMap viewMap) {
		if(pageIndex == null) {
			pageIndex = 1;
		}
		Pager pager = new Pager();
		pager.setPageIndex(pageIndex);
		viewMap.put("records", operationRecordService.findAll(pager));
		viewMap.put("pager", pager);
		// The base link already has a query string, so page links can append further parameters to
		// it.
		viewMap.put("value", "bwOPRecordIndex.do?q=1");
		setServerUrl(req, viewMap);
		return new ModelAndView("menuHtml/operation_record", viewMap);
	}
	
	/**
	 * 生成随机初始密码
	 * @param length
	 * @return
	 */
	private String randomPassword(int length) {
		// The alphabet has 56 characters: upper and lower case without I, O, l and o, plus the
		// digits 2–9. These look-alike characters are left out of generated passwords.
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder(length);
		for(int i = 0; i < length; i++) {
			// Each position is drawn uniformly from the alphabet by SecureRandom, so 12 characters
			// give 56^12 possible passwords.
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}
	
	/**
	 * 设置服务器地址（请求URL截至项目路径）
	 * @param request
	 * @param viewMap
	 */
	private void setServerUrl(HttpServletRequest request, ModelMap viewMap) {
		String URL = request.getRequestURL().toString();
		String projectName = request.getContextPath();
		String serverURL = URL.substring(0,URL.indexOf(projectName)+projectName.length());
		viewMap.put("bw_menu_server", serverURL);
	}
}
