/*
 * Logs in through POST /fcms/login and checks the result on the FcmsMain page. It covers bad
 * passwords, a second login of the same user from another address, session expiry and logout.
 */
package com.ixbevan.web;

import static com.ixbevan.web.WebApp.form;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tys.frameplus.common.Constant;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/** Login, duplicate login, logout. */
public class LoginWebTest {

	static String login(WebApp.Client client, String id, String password) throws Exception {
		return client.post("/fcms/login", form("_biz_id", id, "_biz_password", password, "_biz_subsystem_id", "FCMS")).text();
	}

	/**
	 * A login holds only if the main page shows the id in its user_id span.
	 */
	static boolean loggedIn(WebApp.Client client, String id) throws Exception {
		return client.get("/fcms/process/FcmsMain.do").text().contains("<span id=\"user_id\">" + id + "</span>");
	}

	@Test
	public void loginShowsWelcomePageWithTheUser() throws Exception {
		WebApp.Client client = new WebApp.Client();
		assertTrue(client.get("/fcms/").text().contains("name=\"_biz_password\""));

		String page = login(client, "user01", "user1234");
		assertTrue(page.contains("환영합니다"));
		assertTrue(page.contains("<span id=\"user_id\">user01</span>"));
		assertTrue(loggedIn(client, "user01"));
	}

	@Test
	public void emptyOrWrongPasswordReturnsToLoginPageWithMessage() throws Exception {
		WebApp.Client client = new WebApp.Client();
		// An empty password gives LXXF006 and a wrong one gives the bean's LXXF007; both show the
		// login form again.
		String page = login(client, "user01", "");
		assertTrue(page.contains("[LXXF006]") && page.contains("name=\"_biz_password\""));

		page = login(client, "user01", "wrong");
		assertTrue(page.contains("[LXXF007]") && page.contains("name=\"_biz_password\""));
		assertFalse(loggedIn(client, "user01"));
	}

	@Test
	public void duplicateLoginAsksThenCancelsOrForces() throws Exception {
		// Clients on different loopback addresses look like two machines to the server.
		WebApp.Client first = new WebApp.Client("127.0.0.1");
		WebApp.Client second = new WebApp.Client("127.0.0.2");
		login(first, "admin", "admin1234");
		assertTrue(loggedIn(first, "admin"));

		String page = login(second, "admin", "admin1234");
		// The same id from another address is not logged in at once but asked about with the
		// dup_login page.
		assertTrue(page.contains("id=\"dup_login\""));
		// Declining with _invalidate_old_session false leaves the new client out and keeps the
		// first one logged in.
		page = second.post("/fcms/login", form("_biz_id", "admin", "_biz_subsystem_id", "FCMS", "_invalidate_old_session", "false")).text();
		assertFalse(page.contains("user_id"));
		assertTrue(loggedIn(first, "admin"));

		login(second, "admin", "admin1234");
		// Accepting ends the first client's session.
		page = second.post("/fcms/login", form("_biz_id", "admin", "_biz_subsystem_id", "FCMS", "_invalidate_old_session", "true")).text();
		assertTrue(page.contains("<span id=\"user_id\">admin</span>"));
		assertFalse(loggedIn(first, "admin"));

		// Logs admin out so later admin logins do not meet a duplicate.
		second.get("/fcms/logout");
	}

	@Test
	public void expiredSessionLeavesTheLoginList() throws Exception {
		WebApp.Client first = new WebApp.Client("127.0.0.1");
		login(first, "admin", "admin1234");
		// Once the server drops the session, admin leaves the login list, so the next admin login
		// goes straight through.
		WebApp.invalidate(first.sessionId());

		WebApp.Client second = new WebApp.Client("127.0.0.2");
		assertTrue(login(second, "admin", "admin1234").contains("<span id=\"user_id\">admin</span>"));
		second.get("/fcms/logout");
	}

	@Test
	public void logoutEndsTheUserAndCallsTheLoginTask() throws Exception {
		WebApp.Client client = new WebApp.Client();
		login(client, "user01", "user1234");

		String page = client.get("/fcms/logout").text();
		assertTrue(page.contains("로그아웃 되었습니다."));
		assertFalse(loggedIn(client, "user01"));

		String log = Files.readString(Paths.get(Constant.FRAMEPLUS_HOME,
			"logs/debug/com.ixbevan.fingercms.login.biz.FcmsLoginBean.log"));
		// The LOGOUT call reaches FcmsLoginBean with the user's id, address and session id.
		assertTrue(log.contains("GUBUN=LOGOUT, _biz_id=user01, requestIp=127.0.0.1, sessionId=" + client.sessionId()));
	}
}
