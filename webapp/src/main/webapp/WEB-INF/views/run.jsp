<%@ include file="page.jspf" %>
<body data-page="run"></body>
</html>
