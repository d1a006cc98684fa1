/*
 * Runs one parameterized query that returns FILE_SEQ and FILE_NM of the INF_COM_FILE rows whose
 * FILE_NO equals the file number bound from args, ordered by FILE_SEQ.
 */
package com.ixbevan.fingercms.comn.biz.file;

import com.ixbevan.frameplus.ajax.generic.GenericAjaxDAO;
import com.tys.frameplus.core.DataWindow;

import java.util.Vector;

/**
 * 첨부파일 목록 AJAX 조회
 */
public class CBF_FileListAjaxDAO extends GenericAjaxDAO {

	private static final String SELECT_FILE_LIST = ""
		+ "SELECT  FILE_SEQ, FILE_NM  FROM  INF_COM_FILE  WHERE  FILE_NO = ?  ORDER BY FILE_SEQ";

	public DataWindow selectFileList(Vector<String> args) {
		return executeQuery(SELECT_FILE_LIST, args);
	}
}
