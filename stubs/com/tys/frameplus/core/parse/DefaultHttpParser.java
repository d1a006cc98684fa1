/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.core.parse;

import com.tys.frameplus.core.DataContainer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * 요청 파라미터를 두 DataContainer 에 담는다. multipart 요청이면 폼 필드는 파라미터로,
 * 파일은 필드 이름으로 FileItem 객체로 담는다.
 */
public class DefaultHttpParser {

	public void parse(HttpServletRequest request, DataContainer currentDC, DataContainer originalDC)
		throws ServletException, IOException {

		Map<String, String[]> params = new LinkedHashMap<String, String[]>(request.getParameterMap());

		if (ServletFileUpload.isMultipartContent(request)) {
			Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
			try {
				ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
				upload.setHeaderEncoding("UTF-8");
				for (FileItem item : upload.parseRequest(request)) {
					if (item.isFormField()) {
						fields.computeIfAbsent(item.getFieldName(), k -> new ArrayList<String>()).add(item.getString("UTF-8"));
					} else if (item.getName() != null && item.getName().length() > 0) {
						currentDC.setObject(item.getFieldName(), item);
						originalDC.setObject(item.getFieldName(), item);
					}
				}
			} catch (FileUploadException e) {
				throw new ServletException(e);
			}
			for (Map.Entry<String, List<String>> e : fields.entrySet()) {
				params.put(e.getKey(), e.getValue().toArray(new String[0]));
			}
		}

		for (Map.Entry<String, String[]> e : params.entrySet()) {
			currentDC.setParameterValues(e.getKey(), e.getValue().clone());
			originalDC.setParameterValues(e.getKey(), e.getValue().clone());
		}
	}
}
