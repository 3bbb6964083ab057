/*
 * Seeds two facts, a department, a user and one user setting through the generic DAO of the test
 * app's factory, then checks the query methods of the user, department, fact and setting DAOs
 * against those rows; the rows are never committed, and the thread's sessions are closed at the
 * end.
 */
package com.ixvito.base.common.dao;

import static org.junit.Assert.*;

import com.ixvito.base.bean.BaseBean;
import com.ixvito.base.common.bean.Dept;
import com.ixvito.base.common.bean.Fact;
import com.ixvito.base.common.bean.User;
import com.ixvito.base.common.bean.UserSetting;
import com.ixvito.base.common.bean.UserSettingId;
import com.ixvito.base.dao.BaseDAOFactory;
import com.ixvito.base.dao.BaseDAOHelper;
import com.ixvito.base.dao.hibernate.HibernateSessionFactory;
import com.ixvito.testapp.dao.hibernate.DAOFactoryImpl;

import java.util.List;

import org.junit.Test;

/**
 * The common DAOs of an app's factory answer their named queries (H2 in Oracle mode).
 */
@SuppressWarnings("deprecation")
public class CommonDAOTest {

	/**
	 * Sets the id and hands the same bean back, so each fixture is built in one line.
	 */
	private static <B extends BaseBean<String>> B withId(B bean, String id) {
		bean.setId(id);
		return bean;
	}

	/**
	 * Joins the ids with single spaces in list order; an empty list gives "", which is what the
	 * no-match assertions compare against.
	 */
	private static String ids(List<? extends BaseBean<String>> beans) {
		StringBuilder sb = new StringBuilder();
		for (BaseBean<String> b : beans) {
			sb.append(b.getId()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void commonDAOsAnswerTheirNamedQueries() throws Exception {
		BaseDAOFactory daof = BaseDAOHelper.generateDAOFactory(DAOFactoryImpl.class);
		Fact tw = withId(new Fact(), "F1");
		tw.setFactNo("TW01");
		tw.setName("台北廠");
		tw.setNameEn("Taipei");
		tw.setDisabled(false);
		Fact old = withId(new Fact(), "F2");
		old.setFactNo("CN02");
		old.setName("舊廠");
		old.setNameEn("Old site");
		old.setDisabled(true);
		Dept sales = withId(new Dept(), "D10");
		sales.setName("業務部");
		sales.setNameEn("Sales");
		sales.setFactId("F1");
		User amy = withId(new User(), "U1");
		amy.setLoginId("amy");
		amy.setName("王小美");
		amy.setNameEn("Amy Wang");
		amy.setFactId("F1");
		amy.setDeptId("D10");
		amy.setDisabled(false);
		UserSetting pageSize = new UserSetting();
		pageSize.setId(new UserSettingId("U1", "pageSize"));
		pageSize.setValue("20");
		try {
			for (BaseBean<?> bean : new BaseBean<?>[] { tw, old, sales, amy, pageSize }) {
				daof.getDAO().create(bean);
			}
			UserDAO users = daof.getUserDAO();
			assertEquals("amy", users.findByLogin("amy").getLoginId());
			assertNull(users.findByLogin("bob"));
			// Amy's department is D10, yet asking with D1 still returns her, so this query does
			// not need the department id to match exactly.
			assertEquals("U1", ids(users.queryUserByFactIdAndDeptId("F1", "D1")));
			assertEquals("U1", ids(users.queryUserByLoginOrName("小美")));
			assertEquals("U1", ids(users.queryUserByLoginOrNameEn("Wang")));

			DeptDAO depts = daof.getDeptDAO();
			assertEquals("D10", ids(depts.queryDeptByIdOrNameZhTw("業務", "F1")));
			// Sales exists under fact F1, so asking under F2 must find nothing: the second
			// argument restricts by fact.
			assertEquals("", ids(depts.queryDeptByIdOrNameEn("Sales", "F2")));

			FactDAO facts = daof.getFactDAO();
			// Both fact names contain 廠, but only the disabled one, F2, is wanted.
			assertEquals("F2", ids(facts.queryFactByIsDisabledZhTW(true, "廠")));
			assertEquals("F1", ids(facts.queryFactByIsDisabledEn(false, "")));
			assertEquals("F1", ids(facts.queryFactByIdOrNameZhTW("F", "U1")));
			assertEquals("F1", ids(facts.queryFactByIdOrNameEn("Tai", "U1")));
			assertEquals("F2 F1", ids(facts.queryFactByFactNoaAndZhTWAndEn("0")));

			UserSettingDAO settings = daof.getUserSettingDAO();
			// The same setting is reached by user id and by login, and a key that was never stored
			// gives null.
			assertEquals("20", settings.getValue("U1", "pageSize"));
			assertEquals("20", settings.getValueByLogin("amy", "pageSize"));
			assertNull(settings.getValue("U1", "theme"));
		} finally {
			// uncommitted: closing the thread's sessions rolls the rows back
			HibernateSessionFactory.closeThreadLocalSessions();
		}
	}
}
