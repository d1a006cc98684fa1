package com.ixbevan.fingercms.comn.biz.file;

import com.ixbevan.frameplus.ajax.generic.GenericAjaxEJB;
import com.tys.frameplus.core.DataWindow;

import java.util.Vector;

/**
 * 첨부파일 목록 AJAX (태스크 CBF_FileListAjax)
 * /callajax/CBF_FileListAjax.do?_ajax_method=selectFileList&_ajax_params=파일번호
 */
public class CBF_FileListAjaxEJB extends GenericAjaxEJB {

	private static final long serialVersionUID = 1L;

	/**
	 * 파일번호(args 0)의 첨부파일: FILE_SEQ, FILE_NM
	 */
	public DataWindow selectFileList(Vector<String> args) {
		return new CBF_FileListAjaxDAO().selectFileList(args);
	}
}
