/*
 * Runs against the embedded web app through WebApp.Client. It checks the AJAX task's JSON and
 * error answers, the X_USER_TRLOG rows that requests add, and the output of the sheet message tag.
 */
package com.ixbevan.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;

import org.junit.jupiter.api.Test;

/** AJAX call, request log, sheet message tag. */
public class AjaxLogTagWebTest {

	@Test
	public void ajaxCallAnswersRowsAsJsonAndUnknownMethodXE00001() throws Exception {
		WebApp.Client client = IBSheetWebTest.loggedIn("user01", "user1234");
		// An empty atch_file_no asks for a new file number, so the two files get FILE_SEQ 1 and 2.
		String fileNo = FileWebTest.fileNo(client.multipart("/fcms/fileupload/CBF_FileManager.do", "_biz_op", "@FU",
			"atch_file_count", "2", "atch_file_no", "", "atch_file_0", "file:a.txt:a", "atch_file_1", "file:b.txt:b"));

		String json = client.get("/fcms/callajax/CBF_FileListAjax.do?_ajax_method=selectFileList&_ajax_params=" + fileNo).text();
		// Each row is an array of FILE_SEQ and FILE_NM in FILE_SEQ order, as CBF_FileListAjaxDAO
		// selects them.
		assertEquals("{\n  \"dataType\":\"array\",\n  \"response\":[\n    [\"1\",\"a.txt\"],\n    [\"2\",\"b.txt\"]\n  ]\n}\n", json);

		// a quote or backslash in a value is escaped
		String info = client.get("/fcms/ibsheet/CBF_FileManager.do?_biz_op=@createComFileInfo&bizCode=CBF&saveDir=/q&fileName="
			+ URLEncoder.encode("say \"hi\" \\.txt", "UTF-8")).text();
		json = client.get("/fcms/callajax/CBF_FileListAjax.do?_ajax_method=selectFileList&_ajax_params="
			+ info.replaceAll("(?s).*fileNo: \"(\\d+)\".*", "$1")).text();
		assertTrue(json.contains("[\"1\",\"say \\\"hi\\\" \\\\.txt\"]"), json);

		String xml = client.get("/fcms/callajax/CBF_FileListAjax.do?_ajax_method=noSuchMethod&_ajax_params=1")
			.text(IBSheetWebTest.EUC_KR);
		assertTrue(xml.contains("<ERROR>") && xml.contains("<MESSAGE>XE00001^;%^"));
	}

	static int logRows(String uriPart, String user) throws Exception {
		// Counts X_USER_TRLOG rows whose REQUEST_URI contains uriPart and whose CRT_USR is the
		// user.
		return Integer.parseInt(WebApp.queryOne("SELECT COUNT(*) FROM X_USER_TRLOG WHERE REQUEST_URI LIKE ? AND CRT_USR = ?",
			"%" + uriPart + "%", user));
	}

	@Test
	public void loggedUrisAddTrlogRowsWithTheUser() throws Exception {
		WebApp.Client client = IBSheetWebTest.loggedIn("user01", "user1234");
		// The database lives for the whole run, so counts are taken first and only the growth is
		// checked.
		int jsp = logRows("/jsp/login/logout.jsp", "user01");
		int sheet = logRows("/ibsheet/FcmsMain.do", "user01");
		int nullHtml = logRows("null.html", "user01");

		client.get("/fcms/jsp/login/logout.jsp");
		client.get("/fcms/ibsheet/FcmsMain.do");
		client.get("/fcms/null.html");
		client.get("/fcms/login.txt");

		assertEquals(jsp + 1, logRows("/jsp/login/logout.jsp", "user01"));
		assertEquals(sheet + 1, logRows("/ibsheet/FcmsMain.do", "user01"));
		// null.html and login.txt add no log row.
		assertEquals(nullHtml, logRows("null.html", "user01"));
		assertEquals("0", WebApp.queryOne("SELECT COUNT(*) FROM X_USER_TRLOG WHERE REQUEST_URI = ?", "/fcms/login.txt"));
	}

	@Test
	public void tagRendersTheNamedHandlersAndOnServerMsg() throws Exception {
		String page = new WebApp.Client().get("/fcms/jsp/sample/sheetMessage.jsp").text();
		assertTrue(page.contains("for=\"mySheet\" event=\"OnSaveEnd(ErrMsg)\""));
		assertTrue(page.contains("for=\"mySheet\" event=\"OnSearchEnd(ErrMsg)\""));
		// Only the named handlers are rendered; no OnMessage handler appears.
		assertFalse(page.contains("OnMessage("));
		assertTrue(page.contains("for=\"mySheet\" event=\"OnServerMsg(Msg)\""));
		assertTrue(page.contains("top.location.href = ROOT_PATH + data[1];"));
	}
}
