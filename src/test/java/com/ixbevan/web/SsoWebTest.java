/*
 * Covers the /sso entry points. An encrypted pid, a one-time cmsVal call and a ticket cookie each
 * log a user in, while bad or missing tokens give COM-E000. /sso/process logs in again only when
 * the cookie's user changes, and /sso/logout ends the session.
 */
package com.ixbevan.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixbevan.fingercms.security.Crypt;
import com.tys.frameplus.common.Constant;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

/** SSO token check, SSO login and action login, SSO logout. */
public class SsoWebTest {

	static final String WELCOME = "<span id=\"user_id\">";

	/**
	 * Counts SSO_LOGIN calls in the bean's debug log. Split with -1 keeps trailing pieces, so n
	 * occurrences give n+1 pieces (e.g. 3 for 2), and only differences are compared.
	 */
	static int loginCalls() throws Exception {
		String log = Files.readString(Paths.get(Constant.FRAMEPLUS_HOME,
			"logs/debug/com.ixbevan.fingercms.login.biz.FcmsLoginBean.log"));
		return log.split("GUBUN=SSO_LOGIN", -1).length;
	}

	@Test
	public void encryptedPidLogsInTheUser() throws Exception {
		WebApp.Client client = new WebApp.Client();
		// The encrypted id is URL-encoded because Base64 text may hold +, / and =.
		String page = client.get("/fcms/sso/login?__sso_pid=" + URLEncoder.encode(Crypt.toEncrypt("admin"), "UTF-8")).text();
		assertTrue(page.contains(WELCOME + "admin</span>"));

		// the id from the token wins over a _biz_id parameter
		page = new WebApp.Client().get("/fcms/sso/login?_biz_id=admin&__sso_pid=" + URLEncoder.encode(Crypt.toEncrypt("user01"), "UTF-8")).text();
		assertTrue(page.contains(WELCOME + "user01</span>"));
	}

	@Test
	public void cmsValCallLogsInOnceAndTheRepeatIsRefused() throws Exception {
		// The nanoTime value makes this call new to the server on each run.
		String path = "/fcms/sso/login?cmsVal_1=USER01&cmsVal_2=" + System.nanoTime();
		// convert_user_id: the id in another case logs in as the stored id
		assertTrue(new WebApp.Client().get(path).text().contains(WELCOME + "user01</span>"));

		// The same cmsVal_2 a second time is refused.
		String page = new WebApp.Client().get(path).text();
		assertTrue(page.contains("[COM-E000]") && page.contains("SSO 로그인"));
		assertFalse(page.contains(WELCOME));
	}

	@Test
	public void ticketCookieLogsInAndNoTokenIsRefused() throws Exception {
		WebApp.Client client = new WebApp.Client();
		client.cookies.put("MYSAPSSO2", "guest");
		assertTrue(client.get("/fcms/sso/login").text().contains(WELCOME + "guest</span>"));

		String page = new WebApp.Client().get("/fcms/sso/login").text();
		assertTrue(page.contains("[COM-E000]") && page.contains("MYSAPSSO2"));
	}

	@Test
	public void undecryptablePidIsRefused() throws Exception {
		// %21%21%21 is !!!, which is not Base64, so decryption fails.
		String page = new WebApp.Client().get("/fcms/sso/login?__sso_pid=%21%21%21").text();
		assertTrue(page.contains("[COM-E000]"));
		assertFalse(page.contains(WELCOME));
	}

	@Test
	public void actionLoginPassesTheSameUserAndSwitchesToAnother() throws Exception {
		WebApp.Client client = new WebApp.Client();
		client.cookies.put("MYSAPSSO2", "user01");
		assertTrue(client.get("/fcms/sso/process/FcmsMain.do").text().contains(WELCOME + "user01</span>"));

		int calls = loginCalls();
		assertTrue(client.get("/fcms/sso/process/FcmsMain.do").text().contains(WELCOME + "user01</span>"));
		// The same cookie user passes through without another SSO_LOGIN call.
		assertEquals(calls, loginCalls());

		client.cookies.put("MYSAPSSO2", "admin");
		assertTrue(client.get("/fcms/sso/process/FcmsMain.do").text().contains(WELCOME + "admin</span>"));
		// A different cookie user triggers exactly one more login.
		assertEquals(calls + 1, loginCalls());
	}

	@Test
	public void ssoLogoutShowsTheSsoLoginPage() throws Exception {
		WebApp.Client client = new WebApp.Client();
		client.cookies.put("MYSAPSSO2", "user01");
		client.get("/fcms/sso/login");

		String page = client.get("/fcms/sso/logout").text();
		assertTrue(page.contains("<h2>SSO 로그인</h2>"));
		// After SSO logout, the main page no longer shows a user.
		assertFalse(client.get("/fcms/process/FcmsMain.do").text().contains(WELCOME));
	}
}
