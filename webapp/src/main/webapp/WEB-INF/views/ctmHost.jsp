<%@ include file="page.jspf" %>
<body data-page="ctmHost"></body>
</html>
