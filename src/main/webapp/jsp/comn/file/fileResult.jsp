<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.tys.frameplus.core.DataContainer, com.tys.frameplus.util.http.HttpRequestUtil" %>
<% DataContainer resultDC = HttpRequestUtil.getResultDC(request); %>
<html>
<head><title>첨부파일</title></head>
<body>
<h2>첨부파일 처리 결과</h2>
<p>파일번호: <span id="file_no"><%= resultDC == null ? "" : resultDC.getParameter("_returned_file_no") %></span></p>
</body>
</html>
