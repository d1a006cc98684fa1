/*
 * Handles attachment requests for the CBF_FileManager task, choosing the action from the request
 * op: @FU uploads, @DF deletes and @createComFileInfo registers a file without storing it.
 * IS_DATA_FILE_DB is fixed to true, so upload and delete go through the BLOB helpers rather than
 * the disk ones. Uploads collect FileItem objects from numbered container entries, then either
 * allocate a new file number or append after the next sequence of an existing one, and hand the
 * list to CBF_FileManagerDAO. The resulting file number or JSON text is returned in a new
 * DataContainer. The logger field is set at the start of process and used by every helper.
 */
package com.ixbevan.fingercms.comn.biz.file;

import com.ixbevan.frameplus.ajax.convert.DataObjConverter;
import com.ixbevan.frameplus.log.DebugLogger;
import com.ixbevan.frameplus.xframe.FxConf;
import com.ixbevan.frameplus.xframe.Util;
import com.tys.frameplus.core.AuthInfo;
import com.tys.frameplus.core.DataContainer;
import com.tys.frameplus.core.DataWindow;
import com.tys.frameplus.core.GenericBean;
import com.tys.frameplus.core.UserInfo;
import com.tys.frameplus.exception.AppException;
import com.tys.frameplus.util.DateUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;

/* business logic */
public class CBF_FileManagerBean extends GenericBean{

	/**
	 * Reassigned on every process call; helpers log through it, so they depend on process having
	 * set it first.
	 */
	private Logger logger = null;

	// 첨부파일 ________________________________________________________________________

	public static final String ATTACH_KEY_PREFIX = "atch_";
	public static final String STORED_KEY_PREFIX = "strd_";
	public static final String FILE_NO_KEY = "_returned_file_no";

	private static final Boolean IS_DATA_FILE_DB = true;

	@Override
	public DataContainer process(UserInfo userInfo, AuthInfo authInfo, DataContainer currentDC, DataContainer originalDC)
			throws AppException {

		logger = DebugLogger.getLogger(Util.nvl(authInfo.getTaskId()));
	
		DataContainer resultDC = new DataContainer();

		String fileNo 	= "";

		String task		 = Util.nvl(authInfo.getTaskId());
		String op		 = Util.nvl(authInfo.getRequestOp());

		logger.debug("CBF_FileManagerBean::process - currentDC\n"+currentDC);

		try {

			// Any other task or op falls through and returns an empty result container.
			if ( "CBF_FileManager".equals(task) ) {

				if ( "@FU".equals(op))	{
					
					if(IS_DATA_FILE_DB){
						fileNo = uploadFileToBLOB(currentDC, userInfo, authInfo);
					}else{
						fileNo = uploadFileToFile(currentDC, userInfo, authInfo);	// 단순 첨부파일 업로드 전용시
					}
					resultDC.setParameter(FILE_NO_KEY, fileNo);

				}else if ( "@DF".equals(op)) {

					if(IS_DATA_FILE_DB){
						fileNo = deleteBlob(currentDC, userInfo, authInfo);
					}else{
						fileNo = deleteFile(currentDC, userInfo, authInfo);	// 단순 첨부파일 삭제 전용시
					}
					resultDC.setParameter(FILE_NO_KEY, fileNo);

				}else if ( "@createComFileInfo".equals(op)) {

					String jsonFormat = createComFileInfo(currentDC, userInfo, authInfo);	
													// HTML5 펌업로드 경우 별도의 File처리는 없고, 텍스트 정보만 넘긴다. 관련된 생성처리를 하고, 결과를 jsonFormat형태로 넘기다
					resultDC.setParameter("_IBSheetXML", jsonFormat );

				}

			}

		} catch(AppException ae){
			// AppException is rethrown unchanged; any other exception is wrapped in a new
			// AppException with a fixed message.
			ae.printStackTrace();
			throw ae;

		} catch(Exception e){
			e.printStackTrace();
			throw new AppException(e, "첨부파일 처리 중 오류발생!!");

		}

		return resultDC;

	}

	/**
	 * 
	 * DB Blob으로 저장
	 * 
	 */
	private String uploadFileToBLOB(DataContainer dc, UserInfo userInfo, AuthInfo authInfo) throws AppException{

		String retFileNo = null;

		int cnt = 0;

		CBF_FileManagerDAO dao = new CBF_FileManagerDAO(userInfo, authInfo);

		List<FileItem> fileList = getAttachFiles(dc);
		// With no attachments the method returns null, and process stores that null under
		// FILE_NO_KEY.
		if(fileList != null && fileList.size() > 0) {
			// 4.2. 파일번호 조회(신규일시)
			String fileNo = dc.getParameter(ATTACH_KEY_PREFIX + "file_no");

			// An empty file number starts a new group at sequence 1; otherwise the files are
			// appended, e.g. if selectNextFileSeq returns "3" the insert starts at 3. A
			// non-numeric sequence makes parseInt throw.
			if("".equals(fileNo)){
				String newFileNo = dao.selectNewFileNo();

				cnt = dao.insertFileBlob(fileList, newFileNo, 1);
				retFileNo = newFileNo;

			}else{
				String nextFileSeq = dao.selectNextFileSeq(fileNo);
				cnt = dao.insertFileBlob(fileList, fileNo, Integer.parseInt(nextFileSeq));
				retFileNo = fileNo;

			}
		}

		return retFileNo;

	}

	/**
	 * 
	 * 실제 File 시스템 및 DB에 저장
	 * 
	 */
	private String uploadFileToFile(DataContainer dc, UserInfo userInfo, AuthInfo authInfo) throws AppException{

		String retFileNo = null;

		int cnt = 0;

		CBF_FileManagerDAO dao = new CBF_FileManagerDAO(userInfo, authInfo);

		// Files are written to disk first; the DB rows are then built from the returned window.
		DataWindow dw = storeTargetFile(dc);

		if(dw != null && dw.getRowCount() > 0){
			// 4.2. 파일번호 조회(신규일시)
			String fileNo = dc.getParameter(ATTACH_KEY_PREFIX + "file_no");

			if("".equals(fileNo)){
				String newFileNo = dao.selectNewFileNo();

				cnt = dao.insertFile(dw, newFileNo, 1);
				retFileNo = newFileNo;

			}else{
				String nextFileSeq = dao.selectNextFileSeq(fileNo);
				cnt = dao.insertFile(dw, fileNo, Integer.parseInt(nextFileSeq));
				retFileNo = fileNo;

			}
		}

		return retFileNo;

	}

	/**
	 * 
	 * DB Blob 삭제
	 * 
	 */
	private String deleteBlob(DataContainer dc, UserInfo userInfo, AuthInfo authInfo) throws AppException{

		int cnt = 0;

		String fileNo = dc.getParameter(STORED_KEY_PREFIX + "file_no");
		String fileSeq = dc.getParameter(STORED_KEY_PREFIX + "file_list");

		CBF_FileManagerDAO dao = new CBF_FileManagerDAO(userInfo, authInfo);

		cnt = dao.deleteFile(fileNo, fileSeq);

		return fileNo;

	}

	/**
	 * 
	 * 실제 File 시스템 및 DB상에 삭제
	 * 
	 */
	private String deleteFile(DataContainer dc, UserInfo userInfo, AuthInfo authInfo) throws AppException{

		int cnt = 0;

		String fileNo = dc.getParameter(STORED_KEY_PREFIX + "file_no");
		String fileSeq = dc.getParameter(STORED_KEY_PREFIX + "file_list");

		CBF_FileManagerDAO dao = new CBF_FileManagerDAO(userInfo, authInfo);

		// The stored path is read before the row is deleted, since it comes from that row; only
		// row 0 is used.
		DataWindow dwRsc = dao.selectFileSavePathName(fileNo, fileSeq);

		String filePath = dwRsc.get(0, "SAVE_PATH") + File.separator
					+ dwRsc.get(0, "SAVE_NM");

		cnt = dao.deleteFile(fileNo, fileSeq);

		File file = new File(filePath);
		// The result of delete is not checked.
		file.delete();

		return fileNo;

	}

	/**
	 * 
	 * 첨부파일 저장(별도로 분리)
	 * 
	 */
	private DataWindow storeTargetFile(DataContainer dc) throws AppException{

		// 1. Check and Load Directory
		checkBasicDir();
		// 2. Create Directory by Biz Code
		String baseUploadPath = FxConf.config.getProperty("path.file.upload.basic");
		// No separator is added between biz code and save dir, so file_save_dir must carry its own
		// leading one: base "/up", biz "HR", dir "/doc" gives "/up/hr/doc".
		String fileUploadPath = baseUploadPath;
		fileUploadPath += File.separator + dc.getParameter(ATTACH_KEY_PREFIX + "biz_code").toLowerCase();

		fileUploadPath += dc.getParameter(ATTACH_KEY_PREFIX + "file_save_dir").toLowerCase();

		logger.debug("CBF_FileManagerBean::uploadFile - fileUploadPath\n"+fileUploadPath);

		File saveDir = new File(fileUploadPath);
		// Rejects a directory that resolves outside the base; mkdir makes only the last level, so
		// its parent must already exist.
		checkInsideDir(baseUploadPath, saveDir);
		if(!saveDir.exists()) saveDir.mkdir();

		List<FileItem> fileList = getAttachFiles(dc);
		File file = null;
		String fileName = null;
		String saveName = null;

		FileItem fileItem = null;
		Iterator<FileItem> itr = fileList.iterator();
		DataWindow dw = new DataWindow();
		dw.setColumnName(new String[]{"FILE_NM", "SAVE_PATH", "SAVE_NM"});

		// 5. file save physically
		int itemCnt = 0;
		while(itr.hasNext()) {
			fileItem = itr.next();

			fileName = fileItem.getName();
			// Keeps the text after the last backslash, e.g. "C:\tmp\a.txt" becomes "a.txt";
			// forward slashes are left as is.
			fileName = fileName.substring(fileName.lastIndexOf('\\') + 1);

			// The running index plus date and time keeps two items with the same name in one
			// request apart, e.g. "a.txt0…" and "a.txt1…".
			saveName = fileName+(itemCnt++)+DateUtil.currentDate(2)+DateUtil.currentTime(6);
			file = new File(fileUploadPath + File.separator + saveName);
			checkInsideDir(fileUploadPath, file);

			logger.debug("CBF_FileManagerBean::uploadFile - fileFullPath\n"+fileUploadPath + File.separator + saveName);

			try {
				fileItem.write(file);

				// 6. 해당 파일정보 저장(멀티형태의 데이터가 많은경우 새로 만들어진 결과물을 DW형태로 리턴한다)
				fileUploadPath = fileUploadPath.replaceAll("//","/").replaceAll("\\\\","/");

				// 첨부파일 3가지 필드
				dw.addRow(new String[]{fileName, fileUploadPath, saveName});

			} catch (Exception e) {
				e.printStackTrace();
				// A failed write stops the loop; files written earlier in the loop remain on disk.
				throw new AppException(e, "첨부 파일로 저장 시 오류발생!!");

			}

		}

		return dw;

	}

	/**
	 * 
	 * 첨부파일저장 기본 디렉토리 및 하위 디렉토리 생성
	 * 
	 */
	private boolean checkBasicDir() throws AppException {

		// 데이터 파일 업로드 경로 설정 및 디렉토리 생성
		boolean bExist = true;

		String upDir = FxConf.config.getProperty("path.file.upload.basic");		// 기본 업로드 경로
		// Each listed subdirectory is created under the base; bExist ends up holding the result of
		// the last mkdir call made.
		String dirs[] = FxConf.config.getProperty("path.file.upload.basic.dirs").split(","); // 하위 디렉토리 목록
		File dir = null;

		dir = new File(upDir);
		if(!dir.exists()){
			bExist = dir.mkdir();
		}

		for(int i=0; i < dirs.length; i++){
			dir = new File(upDir+File.separator+dirs[i]);
			if(!dir.exists()){
				bExist = dir.mkdir();
			}
		}

		logger.debug("Every Directories to need is exist?: " + bExist);

		return bExist;

	}

	// 대상 경로가 기준 디렉토리 하위인지 확인
	private static void checkInsideDir(String baseDir, File target) throws AppException {
		try {
			// Canonical paths resolve ".." and links; appending the separator keeps base "/up"
			// from matching "/up2/x".
			String base = new File(baseDir).getCanonicalPath();
			String path = target.getCanonicalPath();
			if(!path.equals(base) && !path.startsWith(base.endsWith(File.separator) ? base : base + File.separator)){
				throw new IOException("Path is outside of upload directory: " + target.getPath());
			}
		} catch (IOException e) {
			throw new AppException(e, "첨부 파일 경로 오류!!");
		}
	}

	// fileItem 데이터 형태로..
	private List<FileItem> getAttachFiles(DataContainer dc) throws AppException {

		List<FileItem> list = new ArrayList<FileItem>();

		// Reads slots file_0 to file_(count-1) and skips empty ones, e.g. count 3 with file_1
		// absent yields two items.
		int maxFileSeq = dc.getParameterInt(ATTACH_KEY_PREFIX + "file_count");
		FileItem fileItem = null;
		for(int iSeq = 0; iSeq < maxFileSeq; iSeq++){
			fileItem = (FileItem)dc.getObject(ATTACH_KEY_PREFIX + "file_" + iSeq);
			if(fileItem != null){ //차례대로 파일-datacontainer에서 꺼낸다-객체안에 저장된
				list.add(fileItem);//리스트에 한개씩추가
			}
		}

		Iterator<FileItem> itr = list.iterator();
		while(itr.hasNext()){
			logger.debug("Attached File Name: " + itr.next().getName());
		}

		return list;//데이터의 리스트 배열형태로 넘긴다

	}

	// [HTML5 대응] 업로드된 파일 정보 보고, 별도 디스크 저장은 없이, 파일번호 채번 및 파일별 저장 경로 정보 생성 ________________________________________

	private String createComFileInfo(DataContainer dc, UserInfo userInfo, AuthInfo authInfo) throws AppException{

		int cnt = 0;

		String bizCode  = Util.nvl(dc.getParameter("bizCode"));
		String saveDir  = Util.nvl(dc.getParameter("saveDir"));
		String fileName = Util.nvl(dc.getParameter("fileName"));

		CBF_FileManagerDAO dao = new CBF_FileManagerDAO(userInfo, authInfo);
		// read a file no
		String newFileNo = dao.selectNewFileNo();

		String baseUploadPath = FxConf.config.getProperty("path.file.upload.basic");
		String savedPath = baseUploadPath;
		// Joined the same way as in storeTargetFile, with saveDir supplying its own leading
		// separator.
		savedPath += File.separator + bizCode.toLowerCase() + saveDir.toLowerCase();

		savedPath = savedPath.replaceAll("//","/").replaceAll("\\\\","/");
		checkInsideDir(baseUploadPath, new File(savedPath));

		// Name is the last character of the new file number, then date and time, then the original
		// name.
		String savedFileName = newFileNo.substring(newFileNo.length()-1, newFileNo.length())
															+DateUtil.currentDate(2)+DateUtil.currentTime(6)+fileName;
		checkInsideDir(savedPath, new File(savedPath + File.separator + savedFileName));

		// 첨부파일 3가지 필드
		DataWindow dw = new DataWindow();
		dw.setColumnName(new String[]{"FILE_NM", "SAVE_PATH", "SAVE_NM"});
		dw.addRow(new String[]{fileName, savedPath, savedFileName});
		// add new row
		cnt = dao.insertFile(dw, newFileNo, 1);

		// retrun File Info
		StringBuffer retJson = new StringBuffer();
		// Builds text such as {fileNo: "N",fileSeq: "1",filePath: "path/name"} by hand; path and
		// name go through escapeJson, the file number does not.
		retJson.append("{fileNo: \"");		retJson.append(newFileNo);
		retJson.append("\",fileSeq: \"1\",filePath: \"");		retJson.append(DataObjConverter.escapeJson(savedPath));
		retJson.append("/");		retJson.append(DataObjConverter.escapeJson(savedFileName));
		retJson.append("\"}");

		logger.debug("\ncreateComFileInfo: "+retJson);

		return retJson.toString();

	}

}
