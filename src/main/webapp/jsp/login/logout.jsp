<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>로그아웃</title></head>
<body>
<h2>로그아웃 되었습니다.</h2>
<p><a href="<%= request.getContextPath() %>/">다시 로그인</a></p>
</body>
</html>
