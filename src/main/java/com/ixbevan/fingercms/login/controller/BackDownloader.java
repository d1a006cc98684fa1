/*
 * Servlet that sends a stored attachment, chosen by the fn (file number) and fs (sequence)
 * parameters; GET and POST both go to downloadFile. It looks up the row, opens the file at
 * SAVE_PATH joined to SAVE_NM, sets download headers, then copies the bytes. A missing row or a
 * missing file produces an HTML script alert instead of content.
 */
package com.ixbevan.fingercms.login.controller;

import com.ixbevan.frameplus.xframe.FxConf;
import com.ixbevan.frameplus.xframe.Util;
import com.tys.frameplus.core.DataWindow;
import com.tys.frameplus.eis.db.SQLManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 파일번호와 파일시퀀스로 저장된 첨부파일을 내려주는 서블릿
 */
public class BackDownloader extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	
	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		downloadFile(request, response);
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		downloadFile(request, response);
	}
	
	protected void downloadFile(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		String fileNo = Util.nvl(request.getParameter("fn")); // 파일번호
		String fileSeq = Util.nvl(request.getParameter("fs")); // 파일시퀀스
		
		// Indices follow the table's column order under SELECT *: 2 is taken as the original file
		// name, 3 as the save path and 4 as the save name.
		String[] ret = getFilePathInfo(fileNo, fileSeq);
		if(ret == null) {
			writeAlert(response, "요청한 파일의 정보를 찾을 수 없습니다.");
			return;
		}
		
		File file = new File(ret[3] + File.separator + ret[4]); // 파일저장경로 + / + 파일저장명
		// isFile is false both for a missing path and for a directory.
		if(!file.isFile()) {
			writeAlert(response, "해당 파일이 존재하지 않습니다.");
			return;
		}
		
		// Headers must be set before the output stream is written, or the committed response
		// ignores them.
		setHeader(request, response, file, ret[2]);
		
		ServletOutputStream sos = null;
		FileInputStream fis = null;
		
		try {
			sos = response.getOutputStream();
			if(sos == null) return;
			
			fis = new FileInputStream(file);
			int read = 0;
			// Copies in 1024-byte chunks, so a 2500-byte file takes three reads of 1024, 1024 and
			// 452 bytes.
			byte[] buff = new byte[1024];
			while((read = fis.read(buff)) != -1) {
				sos.write(buff, 0, read);
			}
			
		} catch(Exception e) {
			// An error mid-copy is only printed, so the client may receive fewer bytes than the
			// declared Content-Length.
			e.printStackTrace();
		} finally {
			if(fis != null) fis.close();
			if(sos != null) sos.close();
		}
	}
	
	protected String[] getFilePathInfo(String fileNo, String fileSeq)
		throws ServletException
	{
        SQLManager sqlManager = new SQLManager();
        DataWindow dw = null;
    
        try {
            sqlManager.connect(FxConf.DS_FCMS);
            int idx = 0;
            sqlManager.setParam(idx++, fileNo);
            sqlManager.setParam(idx++, fileSeq);
            dw = sqlManager.query(
            	"SELECT * FROM INF_COM_FILE WHERE FILE_NO = ? AND FILE_SEQ = ?");            
        }
        catch (SQLException sqle) {
            sqle.printStackTrace();
            throw new ServletException(sqle);
        } finally {
            sqlManager.close();
        }
        
		// Zero rows and more than one row are both treated as not found.
		return (dw == null || dw.getRowCount() != 1) ? null : dw.getRow(0);
	}
	
	protected void setHeader(HttpServletRequest request, HttpServletResponse response, 
			File file, String orgFileName) 
		throws IOException
	{
		request.setCharacterEncoding("EUC-KR");
		response.setContentType("application/octet-stream");
		response.setHeader("Content-Description", "FingerCMS");
		// URLEncoder writes spaces as "+", and the replace turns them into "%20": "my file.txt"
		// becomes "my%20file.txt". Non-ASCII names are sent as UTF-8 percent escapes.
		response.setHeader("Content-Disposition", "attachment;filename="
			+ URLEncoder.encode(orgFileName, "UTF8").replace("+", "%20") + ";");
		// The length is cast to int.
		response.setContentLength((int) file.length());
		response.setHeader("Pragma", "no-cache;");
		response.setHeader("Expires", "-1;");
	}
	
	protected void writeAlert(HttpServletResponse response, String message)
		throws IOException
	{
		response.setContentType("text/html;charset=euc-kr");
		response.setHeader("Content-Description", "bdown_error");
		PrintWriter out = response.getWriter();
		out.println("<script language=\"javascript\">");
		// The message is placed inside single quotes in the alert call.
		out.println("alert('" + message + "');");
		out.println("</script>");
	}
	
}
