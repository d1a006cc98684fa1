/*
 * Drives attachments over HTTP as a logged-in client: upload with @FU, add to an existing number,
 * delete with @DF, and download by file number and sequence. It then serves a stored file through
 * /download/back, fetched both by the client and by W3Resource.
 */
package com.ixbevan.web;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixbevan.frameplus.xframe.W3Resource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Attach files, download from the database, download a stored file. */
public class FileWebTest {

	/**
	 * Reads the file number the upload page prints in its file_no span; a missing span fails with
	 * the whole page as the message.
	 */
	static String fileNo(WebApp.Response res) {
		Matcher m = Pattern.compile("<span id=\"file_no\">(\\d+)</span>").matcher(res.text());
		assertTrue(m.find(), res.text());
		return m.group(1);
	}

	static byte[] download(WebApp.Client client, String fileNo, int seq) throws Exception {
		return client.get("/fcms/download/attach?_file_no=" + fileNo + "&_file_seq=" + seq).body;
	}

	@Test
	public void uploadAddDownloadAndDelete() throws Exception {
		WebApp.Client client = IBSheetWebTest.loggedIn("user01", "user1234");
		// An empty atch_file_no creates a new number, and the files take FILE_SEQ 1 and 2 in field
		// order.
		String fileNo = fileNo(client.multipart("/fcms/fileupload/CBF_FileManager.do", "_biz_op", "@FU",
			"atch_file_count", "2", "atch_file_no", "", "atch_file_0", "file:one.txt:first file",
			"atch_file_1", "file:two.txt:second 파일"));

		assertArrayEquals("first file".getBytes(StandardCharsets.UTF_8), download(client, fileNo, 1));
		assertArrayEquals("second 파일".getBytes(StandardCharsets.UTF_8), download(client, fileNo, 2));

		// Sending the number back keeps it and appends the file as FILE_SEQ 3.
		assertEquals(fileNo, fileNo(client.multipart("/fcms/fileupload/CBF_FileManager.do", "_biz_op", "@FU",
			"atch_file_count", "1", "atch_file_no", fileNo, "atch_file_0", "file:three.txt:third")));
		assertEquals("three.txt", WebApp.queryOne("SELECT FILE_NM FROM INF_COM_FILE WHERE FILE_NO = ? AND FILE_SEQ = 3", fileNo));

		// strd_file_list names the sequences to delete; a deleted sequence downloads as an empty
		// body.
		assertEquals(fileNo, fileNo(client.get("/fcms/process/CBF_FileManager.do?_biz_op=@DF&strd_file_no=" + fileNo
			+ "&strd_file_list=2")));
		assertEquals(0, download(client, fileNo, 2).length);
		// Without a login, the download is empty too.
		assertEquals(0, new WebApp.Client().get("/fcms/download/attach?_file_no=" + fileNo + "&_file_seq=1").body.length);
	}

	@Test
	public void storedFileComesBackThroughBackDownloaderAndW3Resource() throws Exception {
		WebApp.Client client = IBSheetWebTest.loggedIn("user01", "user1234");
		String json = client.get("/fcms/ibsheet/CBF_FileManager.do?_biz_op=@createComFileInfo&bizCode=CBF&saveDir=/back&fileName=b.txt")
			.text();
		Matcher m = Pattern.compile("fileNo: \"(\\d+)\".*filePath: \"(.*)\"").matcher(json);
		assertTrue(m.find(), json);
		// filePath is where the back download reads from; the test writes that file itself further
		// on.
		File stored = new File(m.group(2));
		String url = "http://127.0.0.1:" + WebApp.port() + "/fcms/download/back?fn=" + m.group(1) + "&fs=1";
		File target = File.createTempFile("w3r", ".txt");

		// not there yet: the bdown_error alert, reported as FILE_NOT_SERVER (1)
		assertEquals("bdown_error", client.get("/fcms/download/back?fn=" + m.group(1) + "&fs=1").headers.get("content-description"));
		assertEquals(1, new W3Resource(url).storeFile(target.getPath()));

		// The directory may not exist yet, so it is created before writing.
		stored.getParentFile().mkdirs();
		Files.writeString(stored.toPath(), "stored bytes");
		WebApp.Response res = client.get("/fcms/download/back?fn=" + m.group(1) + "&fs=1");
		assertEquals("stored bytes", res.text());
		assertTrue(res.headers.get("content-disposition").contains("filename=b.txt"));
		// Once the file exists, storeFile returns 0 and writes the same bytes to the target.
		assertEquals(0, new W3Resource(url).storeFile(target.getPath()));
		assertEquals("stored bytes", Files.readString(target.toPath()));

		// An unknown file number gets the same bdown_error header.
		assertEquals("bdown_error", client.get("/fcms/download/back?fn=999999&fs=1").headers.get("content-description"));
		stored.delete();
		target.delete();
	}
}
