<%@ include file="page.jspf" %>
<body data-page="tablet"></body>
</html>
