<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>오류</title></head>
<body>
<h2>오류</h2>
<%@ include file="/jsp/common/message.jspf" %>
</body>
</html>
