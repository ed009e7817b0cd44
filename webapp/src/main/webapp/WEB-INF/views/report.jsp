<%@ include file="page.jspf" %>
<body data-page="report"></body>
</html>
