/*
 * Reads and writes rows of the INF_COM_FILE attachment table through the FCMS data source. Each
 * method opens its own SQLManager connection, commits in finally when auto-commit is off, and then
 * closes it. The two numbering methods produce a FILE_NO and a next FILE_SEQ. The two insert
 * methods take a number and a starting sequence and write one row per file: insertFileBlob stores
 * the bytes in FILE_BLOB, and insertFile stores only path and name. The lookup and delete methods
 * address a row by the same number-and-sequence pair. The only state shared between instances is
 * the static lastFileNo, guarded by the class lock.
 */
package com.ixbevan.fingercms.comn.biz.file;

import com.ixbevan.frameplus.log.DebugLogger;
import com.ixbevan.frameplus.xframe.FxConf;
import com.ixbevan.frameplus.xframe.Util;
import com.tys.frameplus.core.AuthInfo;
import com.tys.frameplus.core.DataWindow;
import com.tys.frameplus.core.UserInfo;
import com.tys.frameplus.eis.db.SQLManager;
import com.tys.frameplus.exception.AppException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;

/**
 * 파일 첨부를 위해 필요한 쿼리를 처리하는 클래스다.
 */
public class CBF_FileManagerDAO
{
	/**
	 * userInfo supplies the ID written to CRT_BY by both insert methods.
	 */
	private UserInfo 	userInfo = null;
	private AuthInfo	authInfo = null;
	private Logger		logger   = null;

	// 이 서버에서 마지막으로 내준 파일번호: 동시에 채번해도 같은 번호를 두 번 내주지 않는다.
	private static long	lastFileNo = 0;

    public CBF_FileManagerDAO(UserInfo userInfo, AuthInfo authInfo)
    {
    	this.userInfo = userInfo;
    	this.authInfo = authInfo;
		// authInfo must not be null, because its task ID is read here to pick the logger.
		logger = DebugLogger.getLogger(Util.nvl(authInfo.getTaskId()));
    }

    /**
     * 새 파일번호 채번
     * @return String
     * @exception AppException
     */
    public String selectNewFileNo()
    	throws AppException
    {
        SQLManager sqlManager = new SQLManager();
        DataWindow dw = null;
        StringBuffer sql = new StringBuffer();

        // An empty table yields 1; if FILE_NO goes up to 41, the query yields 42.
        sql.append("SELECT  NVL(MAX(FILE_NO), 0) + 1    AS FILE_NO  \n");
        sql.append("FROM    INF_COM_FILE                            \n");

        try {
            sqlManager.connect(FxConf.DS_FCMS);

            dw = sqlManager.query(sql.toString());
        }
        catch (SQLException sqle) {
            sqle.printStackTrace();
            throw new AppException(sqle,"COM-E001", "파일번호", "파일번호");
        } finally {
			// Runs on success and failure alike, so the connection is closed on every path.
			if(!sqlManager.getAutoCommit()) sqlManager.commit();
            sqlManager.close();
        }

		// dw is set here, because any SQLException has already been rethrown. Example: if
		// lastFileNo is 42 and the table reports 40 because earlier numbers have no rows yet, the
		// result is 43. If the table reports 50, the result is 50.
		synchronized (CBF_FileManagerDAO.class) {
			lastFileNo = Math.max(lastFileNo + 1, Long.parseLong(dw.get(0, 0)));
			return String.valueOf(lastFileNo);
		}
    }

    /**
     * 다음 파일시퀀스 채번
     * @param fileNo - 파일번호
     * @return String
     * @exception AppException
     */
    public String selectNextFileSeq(String fileNo)
    	throws AppException
    {
        SQLManager sqlManager = new SQLManager();
        DataWindow dw = null;
        StringBuffer sql = new StringBuffer();

        // Counts per file number, so a FILE_NO with no rows yields 1, and one with sequences 1 to
        // 3 yields 4.
        sql.append("SELECT  NVL(MAX(FILE_SEQ), 0) + 1   AS FILE_SEQ \n");
        sql.append("FROM    INF_COM_FILE                            \n");
        sql.append("WHERE   FILE_NO     =   ?                       \n");

        try {
            sqlManager.connect(FxConf.DS_FCMS);

			int idx = 0;
			sqlManager.setParam(idx++, fileNo);

            dw = sqlManager.query(sql.toString());
        }
        catch (SQLException sqle) {
            sqle.printStackTrace();
            throw new AppException(sqle,"COM-E001", "파일시퀀스", "파일시퀀스");
        } finally {
			if(!sqlManager.getAutoCommit()) sqlManager.commit();
            sqlManager.close();
        }

		// The sequence is returned as the database's text value, not as a number.
		return dw.get(0, 0);
    }

    /**
     * 파일번호, 파일 시퀀스로 된 Primary key로 해당 row를 찾아 파일저장경로와 파일저장명을 select
     * @param fileNo - 파일번호
     * @param fileSeq - 파일시퀀스
     * @return DataWindow
     * @throws AppException
     */
    public DataWindow selectFileSavePathName(String fileNo, String fileSeq)
    	throws AppException
    {
        SQLManager sqlManager = new SQLManager();
        DataWindow dw = null;
        StringBuffer sql = new StringBuffer();

        sql.append("SELECT      SAVE_PATH          \n");
        sql.append("        ,   SAVE_NM            \n");
        sql.append("FROM        INF_COM_FILE       \n");
        sql.append("WHERE       FILE_NO     =   ?  \n");
        sql.append("AND         FILE_SEQ    =   ?  \n");

        try {
            sqlManager.connect(FxConf.DS_FCMS);

			int idx = 0;
			sqlManager.setParam(idx++, fileNo);
			sqlManager.setParam(idx++, fileSeq);

            // The result may hold zero rows when the pair matches nothing; no row count check is
            // made here.
            dw = sqlManager.query(sql.toString());
        }
        catch (SQLException sqle) {
            sqle.printStackTrace();
            throw new AppException(sqle,"COM-E001", "파일정보", "파일정보");
        } finally {
			if(!sqlManager.getAutoCommit()) sqlManager.commit();
            sqlManager.close();
        }

		return dw;
    }

    /**
     * BLOB 첨부파일 insert
     * @param fileList FileItem객체가 담긴 리스트
     * @param fileNo 파일번호
     * @param startFileSeq 시작 파일시퀀스
     * @return int 인서트된 ROW 개수
     * @throws AppException
     */

    public int insertFileBlob(List<FileItem> fileList, String fileNo, int startFileSeq)
    	throws AppException
    {
        SQLManager sqlManager = new SQLManager();
    	int cnt = 0;
        StringBuffer sql = new StringBuffer();

        sql.append("INSERT                 \n");
        sql.append("INTO    INF_COM_FILE   \n");
        sql.append("    (   FILE_NO        \n");
        sql.append("    ,   FILE_SEQ       \n");
        sql.append("    ,   FILE_NM        \n");
        sql.append("    ,   SAVE_PATH      \n");
        sql.append("    ,   SAVE_NM        \n");
        sql.append("    ,   FILE_BLOB      \n");
        sql.append("    ,   CRT_BY         \n");
        sql.append("    ,   CRT_DT         \n");
        sql.append("    )                  \n");
        sql.append("VALUES                 \n");
        sql.append("    (   ? ,  ? ,  ?    \n");
        sql.append("    ,   ? ,  ? ,  ?    \n");
		// CRT_DT comes from the database clock, so only seven values are bound.
		sql.append("    ,   ? ,  SysDate ) \n");

        try {
            sqlManager.connect(FxConf.DS_FCMS);

            // Temporary copies go into tempStore under the configured upload base path.
            // createTempFile throws IOException if that directory does not exist.
            String tempPath = FxConf.config.getProperty("path.file.upload.basic") + File.separator + "tempStore";

            /* BLOB 컬럼에 insert */

            /* FileItem 객체를 write()메소드를 이용하여 임시파일로 DISK에 저장한 후
             * 해당파일을 스트림으로 읽어 database의 BLOB 컬럼에 넣는다.
            */

            FileItem fileItem = null;
            String fileName = null;
            int fileLength = 0;
            InputStream fileInputStream = null;
            File tempFile = null;

            Iterator<FileItem> itr = fileList.iterator(); // iterator 생성
            int fileIndex = 0;

            // Each item becomes one row, in list order, with FILE_SEQ equal to startFileSeq plus
            // its position: a start of 3 with three items gives 3, 4 and 5.
            while(itr.hasNext()) // hasNext()로 다음요소 존재여부 확인
            { // 마지막 Item객체까지 돌리기
                try
                {
                    fileItem = itr.next(); // 다음 아이템 객체

                    fileName = fileItem.getName();
					// Keeps only the text after the last backslash, so "C:\docs\a.txt" becomes
					// "a.txt". Forward slashes are not stripped.
					fileName = fileName.substring(fileName.lastIndexOf('\\') + 1); // 파일명 추출
					fileLength = (int) fileItem.getSize();

					//파일명으로 temp파일을 생성
					String tempName = fileNo;
					// The prefix is fileNo followed by the name up to its last dot: fileNo "7"
					// with "a.txt" gives "7a", which the length check below turns into "7aFX".
					if(fileName.indexOf(".") > -1) {
						tempName += fileName.substring(0, fileName.lastIndexOf("."));
					} else {
						tempName += fileName;
					}

					// createTempFile은 3자 이상의 prefix를 요구함
					if (tempName.length() < 3)
                	{
						tempName += "FX";
                	}
					// An empty suffix leaves no extension; createTempFile adds characters to the
					// prefix so each copy gets its own name in the directory.
					tempFile = File.createTempFile(tempName, "", new File(tempPath));

					fileItem.write(tempFile); // 좌측 tempFile에 fileItem을 작성함
					// After this point the upload exists only in tempFile, so tempFile must be
					// read before it is deleted.
					fileItem.delete(); // 기존 객체삭제

					fileInputStream = new FileInputStream(tempFile);

                    // Rows are bound on a PreparedStatement from the manager's own connection
                    // rather than through setParam, so they share the connection committed in
                    // finally.
                    Connection conn = sqlManager.getConnection();

					PreparedStatement pstmt = conn.prepareStatement(sql.toString());

					pstmt.setString(1, fileNo);
					pstmt.setInt(2, fileIndex + startFileSeq); // 파일시퀀스
					pstmt.setString(3, fileName); // 파일명
					// SAVE_PATH and SAVE_NM are left empty because the content is held in
					// FILE_BLOB.
					pstmt.setString(4, "");
					pstmt.setString(5, "");
					// The stream length is the size FileItem reported, cast to int.
					pstmt.setBinaryStream(6, fileInputStream, fileLength); // BLOB
					pstmt.setString(7, userInfo.getId());

					cnt += pstmt.executeUpdate();
					pstmt.close();

                    fileInputStream.close(); // 인풋스트림을 닫고
                    // The stream is closed first so the temp file can be deleted.
                    tempFile.delete(); // 임시파일을 삭제

					fileIndex++; // index +1
                }
                catch (Exception ex)
                {
                    // A failure on any item cleans up that item's stream and temp file and ends
                    // the loop with AppException. Rows inserted for earlier items stay on the
                    // connection and are committed in finally when auto-commit is off.
                    ex.printStackTrace();
					try { if(fileInputStream != null) fileInputStream.close(); } catch (IOException ignore) {}
					if(tempFile != null) tempFile.delete();
					throw new AppException("COM-E000", ex.getMessage(), ex.getMessage());
                }
            } //while
        }
        catch (SQLException sqle) {
			// The inner catch wraps every Exception in the loop, so only a connect failure reaches
			// here.
			throw new AppException(sqle,"COM-E002", "첨부파일정보", "첨부파일정보");
        } finally {
			if(!sqlManager.getAutoCommit()) sqlManager.commit();
            sqlManager.close();
        }

		// Sum of executeUpdate counts, normally one per list item; an empty list returns 0.
		return cnt;
	}

    /**
     * BLOB 컬럼에 파일을 인서트하지 않으므로 INF_COM_FILE 테이블에 파일번호, 파일시퀀스 등과 같은 자료만 인서트하는 메소드
     * @param dw 첨부파일정보
     * @param fileNo 파일번호
     * @param startFileSeq 시작 파일시퀀스
     * @return int 인서트한 ROW 개수
     * @throws AppException
     */
    public int insertFile(DataWindow dw, String fileNo, int startFileSeq)
    	throws AppException
    {
        SQLManager sqlManager = new SQLManager();
    	int cnt = 0;
        StringBuffer sql = new StringBuffer();

        sql.append("INSERT                 \n");
        sql.append("INTO    INF_COM_FILE   \n");
        sql.append("    (   FILE_NO        \n");
        sql.append("    ,   FILE_SEQ       \n");
        sql.append("    ,   FILE_NM        \n");
        sql.append("    ,   SAVE_PATH      \n");
        sql.append("    ,   SAVE_NM        \n");
        sql.append("    ,   CRT_BY         \n");
        sql.append("    ,   CRT_DT         \n");
        sql.append("    )                  \n");
        sql.append("VALUES                 \n");
        sql.append("    ( ?, ?, ?, ?, ?    \n");
		sql.append("       , ?, SysDate )  \n");

        try {
            sqlManager.connect(FxConf.DS_FCMS);

			// dw must have FILE_NM, SAVE_PATH and SAVE_NM columns. Row i gets FILE_SEQ
			// startFileSeq plus i, and an empty dw inserts nothing and returns 0.
			for(int i=0; i<dw.getRowCount(); i++) {
				int idx = 0;
				sqlManager.setParam(idx++, fileNo);
				sqlManager.setParam(idx++, (i+startFileSeq));
				sqlManager.setParam(idx++, dw.get(i, "FILE_NM"));
				sqlManager.setParam(idx++, dw.get(i, "SAVE_PATH"));
				sqlManager.setParam(idx++, dw.get(i, "SAVE_NM"));
				sqlManager.setParam(idx++, userInfo.getId()); // CRT_BY
				// If a row fails, earlier rows are still committed in finally when auto-commit is
				// off.
				cnt += sqlManager.update(sql.toString());
				// Parameters are bound again from index 0 for each row after this reset.
				sqlManager.reset();
			}
        }
        catch (SQLException sqle) {
			throw new AppException(sqle,"COM-E002", "첨부파일정보", "첨부파일정보");
        } finally {
			if(!sqlManager.getAutoCommit()) sqlManager.commit();
            sqlManager.close();
        }

		return cnt;
	}

	/**
	 * Removes the single row keyed by file number and sequence, and returns 0 when none matches.
	 * Only the table row is affected; nothing under SAVE_PATH is touched.
	 */
	public int deleteFile(String fileNo, String fileSeq) throws AppException
	{
        SQLManager sqlManager = new SQLManager();
		int cnt = 0;
        StringBuffer sql = new StringBuffer();

		sql.append("DELETE                     \n");
		sql.append("FROM    INF_COM_FILE       \n");
		sql.append("WHERE   FILE_NO     =   ?  \n");
		sql.append("AND     FILE_SEQ    =   ?  \n");

        try {
            sqlManager.connect(FxConf.DS_FCMS);

			int idx = 0;
			sqlManager.setParam(idx++, fileNo);
			sqlManager.setParam(idx++, fileSeq);

			cnt = sqlManager.update(sql.toString());

        } catch (SQLException sqle) {
			throw new AppException(sqle,"COM-E003", "첨부파일정보", "첨부파일정보");
        } finally {
			if(!sqlManager.getAutoCommit()) sqlManager.commit();
            sqlManager.close();
        }

		return cnt;
	}
}
