<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.tys.frameplus.core.DataContainer, com.tys.frameplus.util.http.HttpRequestUtil" %>
<%
	DataContainer resultDC = HttpRequestUtil.getResultDC(request);
	// 다른 곳에서 로그인 중인 아이디이면 기존 접속을 끊을지 묻는다.
	boolean isLogined = resultDC != null && "true".equals(resultDC.getParameter("_is_logined"));
%>
<html>
<head><title>로그인</title></head>
<body>
<h2>로그인</h2>
<%@ include file="/jsp/common/message.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/login">
	<input type="hidden" name="_biz_subsystem_id" value="FCMS">
<% if (isLogined) { %>
	<p id="dup_login">[<%= resultDC.getParameter("_logined_id") %>] 사용자는 다른 곳에서 로그인 중입니다. 기존 접속을 끊고 로그인하시겠습니까?</p>
	<input type="hidden" name="_biz_id" value="<%= resultDC.getParameter("_logined_id") %>">
	<button type="submit" name="_invalidate_old_session" value="true">예</button>
	<button type="submit" name="_invalidate_old_session" value="false">아니오</button>
<% } else { %>
	아이디 <input type="text" name="_biz_id">
	비밀번호 <input type="password" name="_biz_password">
	<input type="submit" value="로그인">
<% } %>
</form>
</body>
</html>
