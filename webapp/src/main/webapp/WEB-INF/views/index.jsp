<%@ include file="page.jspf" %>
<body>
<form method="post" action="sasexec/sessions">
<input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}">
<label>User <input name="user"></label>
<label>Password <input name="password" type="password"></label>
<button type="submit">Sign in</button>
</form>
</body>
</html>
