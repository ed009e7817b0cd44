<%@ include file="page.jspf" %>
<body data-page="mobile"></body>
</html>
