<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fx" uri="/WEB-INF/tld/frameplus.tld" %>
<html>
<head><title>IBSheet 메시지</title></head>
<body>
<fx:messageDisplay sheet="mySheet" messageType="SAVE|SEARCH" />
</body>
</html>
