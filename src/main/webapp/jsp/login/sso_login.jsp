<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>SSO 로그인</title></head>
<body>
<h2>SSO 로그인</h2>
<%@ include file="/jsp/common/message.jspf" %>
</body>
</html>
