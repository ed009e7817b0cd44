<%@ include file="page.jspf" %>
<body data-page="password"></body>
</html>
