/*
 * Sends /ibsheet requests as logged-in, anonymous and unauthorized clients, decoding XML answers
 * as EUC-KR.
 */
package com.ixbevan.web;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;

import org.junit.jupiter.api.Test;

/** IBSheet requests through IBSheetAuthFilter, IBSheetController and IBSheetPublish. */
public class IBSheetWebTest {

	static final Charset EUC_KR = Charset.forName("EUC-KR");

	/**
	 * Returns a new client already logged in through LoginWebTest.login, so its session cookie is
	 * set.
	 */
	static WebApp.Client loggedIn(String id, String password) throws Exception {
		WebApp.Client client = new WebApp.Client();
		LoginWebTest.login(client, id, password);
		return client;
	}

	@Test
	public void taskAnswersTheBeanXml() throws Exception {
		WebApp.Response res = loggedIn("user01", "user1234").get(
			"/fcms/ibsheet/CBF_FileManager.do?_biz_op=@createComFileInfo&bizCode=CBF&saveDir=/sheet&fileName=a.txt");
		assertTrue(res.headers.get("content-type").startsWith("text/xml"));
		// The path ends in the lowercased bizCode, then the saveDir, then digits followed by the
		// file name, e.g. .../cbf/sheet/123a.txt.
		assertTrue(res.text(EUC_KR).matches("\\{fileNo: \"\\d+\",fileSeq: \"1\",filePath: \".*/cbf/sheet/\\d+a\\.txt\"\\}"));
	}

	@Test
	public void unknownTaskAndSkipTask() throws Exception {
		WebApp.Client client = loggedIn("user01", "user1234");
		String xml = client.get("/fcms/ibsheet/NoSuchTask.do").text(EUC_KR);
		assertTrue(xml.contains("<ERROR>") && xml.contains("XXXF007^;%^[NoSuchTask]"));

		// FcmsMain.do is answered with the page itself, not sheet XML.
		assertTrue(client.get("/fcms/ibsheet/FcmsMain.do").text().contains("<span id=\"user_id\">user01</span>"));
	}

	@Test
	public void authFilterAnswersLoginAndAuthorityErrorsAsXml() throws Exception {
		String xml = new WebApp.Client().get("/fcms/ibsheet/CBF_FileManager.do").text(EUC_KR);
		// With no session, the answer carries XL00000 and the login page after ^_lu_^.
		assertTrue(xml.contains("SERVER-MSG=\"sv-msgXL00000^;%^") && xml.contains("^_lu_^/jsp/login/login.jsp"));

		WebApp.Client anonymous = new WebApp.Client();
		// Visiting /fcms/ first gives a session without a login, which answers XL00001.
		anonymous.get("/fcms/");
		assertTrue(anonymous.get("/fcms/ibsheet/CBF_FileManager.do").text(EUC_KR).contains("sv-msgXL00001^;%^"));

		xml = loggedIn("guest", "guest1234").get("/fcms/ibsheet/CBF_FileManager.do").text(EUC_KR);
		// guest is logged in but lacks authority for the task, which gives XA00001.
		assertTrue(xml.contains("<MESSAGE>XA00001^;%^"));
	}

	@Test
	public void beanFailureAnswersErrorXml() throws Exception {
		String xml = loggedIn("user01", "user1234").get(
			"/fcms/ibsheet/CBF_FileManager.do?_biz_op=@createComFileInfo&bizCode=CBF&saveDir=/../../../etc&fileName=a.txt")
			.text(EUC_KR);
		assertTrue(xml.contains("<ERROR>") && xml.contains("첨부 파일 경로 오류!!"));
	}
}
