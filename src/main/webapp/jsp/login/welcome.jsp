<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.tys.frameplus.core.UserInfo, com.tys.frameplus.util.http.HttpRequestUtil" %>
<% UserInfo userInfo = HttpRequestUtil.getUserInfo(request); %>
<html>
<head><title>환영합니다</title></head>
<body>
<h2>환영합니다</h2>
<% if (userInfo != null) { %>
<p>사용자: <span id="user_id"><%= userInfo.getId() %></span> (<%= userInfo.getValue("USER_NM") %>)</p>
<% } %>
<h3>첨부파일 올리기</h3>
<form method="post" enctype="multipart/form-data" action="<%= request.getContextPath() %>/fileupload/CBF_FileManager.do">
	<input type="hidden" name="_biz_op" value="@FU">
	<input type="hidden" name="atch_file_count" value="2">
	파일번호(새 번호는 비움) <input type="text" name="atch_file_no">
	<input type="file" name="atch_file_0"> <input type="file" name="atch_file_1">
	<input type="submit" value="올리기">
</form>
<p><a href="<%= request.getContextPath() %>/logout">로그아웃</a></p>
</body>
</html>
