<%@ include file="page.jspf" %>
<body data-page="main"></body>
</html>
