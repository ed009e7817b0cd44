<%@ include file="page.jspf" %>
<body data-page="ctm"></body>
</html>
