<%@ include file="page.jspf" %><% ju.closeSession(); %>
<body><p>You have signed out. <a href="index">Sign in again</a></p></body>
</html>
