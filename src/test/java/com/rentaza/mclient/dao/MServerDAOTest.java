/*
 * Exercises MServerDAO's asynchronous calls against the stub server's /mserver handler. setUp
 * starts the stub, points the file directory and the settings url at the test directory and the
 * stub, and drops the cookie store, so each test begins without a session. Each call is given a
 * TestSupport.Answer and awaited. Awaiting idles the main looper until onSuccess or onError has
 * stored a result, or fails after ten seconds.
 */
package com.rentaza.mclient.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvitix.mclient.activity.TestSupport;
import com.ixvitix.mclient.activity.TestSupport.Answer;
import com.rentaza.mclient.common.MClientFunction;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class MServerDAOTest {

	private final MServerDAO dao = MServerDAO.getInstance();
	private File dir;

	@Before
	public void setUp() throws Exception {
		TestSupport.startStubServer();
		dir = RuntimeEnvironment.getApplication().getFilesDir();
		MClientFunction.setFileDir(dir);
		MServerSettingInfoDAO.getInstance().setInitInfo(dir, null, null, null, null, null, null, null, null, null, null,
				"http://127.0.0.1:8088/mserver");
		MServerJsonDAO.setCookieStore(null);
	}

	private Answer login(String partyId, String userId, String password) throws Exception {
		Answer answer = new Answer();
		dao.loginAsync(partyId, userId, password, "", "", "", answer);
		return answer.await();
	}

	@Test
	public void loginThenSubMenuAndListPage() throws Exception {
		// The stream counters are cleared so the checks at the end count only this test's traffic.
		MClientFunction.clearCurrentStream();
		Answer login = login("demo", "zhang", "111111");
		assertTrue(login.success);
		Map<String, Object> res = (Map<String, Object>) login.result.getReturnObject();
		assertEquals("通知公告", ((List<Map<String, Object>>) res.get("app")).get(0).get("label"));
		// The login answer carries the app list and the five shortcuts from the stub's data.
		assertEquals(5, ((List<?>) res.get("sct")).size());

		Answer subMenu = new Answer();
		dao.getSubMenuAsync("m_docs", subMenu);
		List<Map<String, Object>> menu = (List<Map<String, Object>>) subMenu.await().result.getReturnObject();
		assertEquals("收文", menu.get(0).get("label"));

		Answer page = new Answer();
		// Asks for page 2. One record on the second of two pages means the list holds exactly one
		// more record than the stub's page size.
		dao.getListDataAsync("t_notice", "t_remind_list", null, 2, page);
		Map<String, Object> listData = (Map<String, Object>) page.await().result.getReturnObject();
		assertEquals(1, ((List<?>) listData.get("rl")).size());
		assertEquals(2, listData.get("tp"));

		assertTrue(MClientFunction.getReqCurrentStream() > 0 && MClientFunction.getResCurrentStream() > 0);
		// The stored "res" total for the directory must be at least the received count of this
		// run.
		assertTrue(MServerSettingInfoDAO.getInstance().getStreamInfo(dir).get("res") >= MClientFunction.getResCurrentStream());
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServerMessage() throws Exception {
		Answer login = login("demo", "zhang", "wrong");
		// The stub refuses the password with code 1 and its message, and that message must reach
		// onError unchanged.
		assertEquals(false, login.success);
		assertEquals("用户名或密码错误", login.result.getReturnMessage());
	}

	@Test
	public void sessionEndsAfterLogoutAndGuestsMustLogInForMemberApps() throws Exception {
		// The guest login's result is not checked; the member-only app must then be refused with
		// CODE_NEED_LOGIN.
		login("demo", "youke", "123");
		Answer memberApp = new Answer();
		dao.getMenuOfAppAsync("app_member", memberApp);
		assertEquals(DAOReturnObject.CODE_NEED_LOGIN, memberApp.await().result.getReturnCode());

		Answer logout = new Answer();
		dao.logout(logout);
		// Logout removes the session on the stub. The next request therefore carries a cookie the
		// stub no longer knows and is answered as a session end.
		assertTrue(logout.await().success);
		Answer afterLogout = new Answer();
		dao.getSubMenuAsync("m_docs", afterLogout);
		assertEquals(DAOReturnObject.CODE_SESSION_END, afterLogout.await().result.getReturnCode());
	}

	@Test
	public void unreachableServerGivesOnError() throws Exception {
		// Nothing is expected to listen on loopback port 1, so the connection fails and the DAO
		// must report through onError with its receive-error message.
		MServerSettingInfoDAO.getInstance().setInitInfo(dir, null, null, null, null, null, null, null, null, null, null,
				"http://127.0.0.1:1/mserver");
		Answer login = login("demo", "zhang", "111111");
		assertEquals(false, login.success);
		assertTrue(login.result.getReturnMessage().contains("接收数据出错"));
	}
}
