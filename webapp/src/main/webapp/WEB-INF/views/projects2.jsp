<%@ include file="page.jspf" %>
<body data-page="projects2"></body>
</html>
