/*
 * Downloads the content at a stored URL into a local file and reports the outcome as an int code,
 * which getMessage turns back into text. storeFile reports failure from a response header, an
 * existing target file, or a byte count that disagrees with Content-Length.
 */
package com.ixbevan.frameplus.xframe;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

/**
 * 원격지 또는 로컬의 웹자원(Resource)로 부터 요청한 파일을 저장하기 위한 다운로드 클래스입니다.
 */
public class W3Resource {

	/**
	 * 파일전송 동작에 대한 메세지 열거체입니다.
	 */
	protected enum w3rMessage {
		SUCCESS(0, "성공"),
		FILE_NOT_SERVER(1, "요청한 파일이 존재하지 않습니다."),
		EXISTS_FILE(2, "같은 이름의 파일이 이미 존재합니다."),
		CANNOT_FINISH(3, "파일저장을 완료하지 못했습니다.");

		private final int code;
		private final String message;
		w3rMessage(int code, String message) {
			this.code = code;
			this.message = message;
		}
		int code() { return code; }
		String message() { return message; }
	}

	/**
	 * 파일전송 동작후 결과메세지를 반환합니다.
	 * @param code 동작결과 코드
	 * @return 상태메시지
	 */
	public static String getMessage(int code) {
		for (w3rMessage m : w3rMessage.values()) {
			if (m.code() == code)
				return m.message();
		}
		// A code with no matching constant gives an empty string.
		return "";
	}

	private static final int BUFFER_SIZE = 1024;

	/**
	 * Must hold a valid URL before storeFile is called; the empty default makes the URL
	 * constructor throw MalformedURLException.
	 */
	protected String m_url;

	public W3Resource() {
		m_url = "";
	}

	public W3Resource(String sUrl) {
		setUrl(sUrl);
	}

	public void setUrl(String sUrl) {
		m_url = sUrl;
	}

	/**
	 * 지정한 경로로 파일을 저장합니다.
	 * @param sFilePath
	 * @param bOverwrite
	 * @return 정상처리여부 코드
	 * @exception java.io.IOException
	 */
	public int storeFile(String sFilePath, boolean bOverwrite) throws IOException
	{
		URL url = new URL(m_url);
		URLConnection ucon = url.openConnection();
		ucon.setDoOutput(true);

		// Nothing is written, so the request carries an empty body. The writer is closed on every
		// return path.
		OutputStreamWriter osw = new OutputStreamWriter(ucon.getOutputStream());
		osw.flush();

		// Reading a header sends the request, so the server can report a missing file before any
		// local check is made.
		String errorMsg = ucon.getHeaderField("Content-Description");
		if ("bdown_error".equals(errorMsg))
		{
			osw.close();
			return w3rMessage.FILE_NOT_SERVER.code();
		}

		int contentLength = ucon.getContentLength();
		File file = new File(sFilePath);

		// Checked only after the request is sent. With bOverwrite true, FileOutputStream truncates
		// an existing file.
		if (!bOverwrite && file.exists())
		{
			osw.close();
			return w3rMessage.EXISTS_FILE.code();
		}

		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		int nRead = 0, nWritedBytes = 0;
		try {
			bis = new BufferedInputStream(ucon.getInputStream());
			fos = new FileOutputStream(file);
			byte[] bBuf = new byte[BUFFER_SIZE];
			while ((nRead = bis.read(bBuf)) > -1) {
				fos.write(bBuf, 0, nRead);
				nWritedBytes += nRead;
			}
		} finally {
			if (fos != null) fos.close();
			if (bis != null) bis.close();
			osw.close();
		}

		// Content-Length is -1 when unknown, which skips this check. For example, 5000 declared
		// but 4096 written returns CANNOT_FINISH and leaves the partial file in place.
		if (contentLength > -1 && nWritedBytes != contentLength)
		{
			return w3rMessage.CANNOT_FINISH.code();
		}

		return w3rMessage.SUCCESS.code();
	}

	/**
	 * storeFile(sFilePath, true);
	 */
	public int storeFile(String sFilePath) throws IOException
	{
		return storeFile(sFilePath, true);
	}
}
