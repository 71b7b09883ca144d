<%@ page import="jisp.itzeas.common.WebSession" %>
<% WebSession webSession = WebSession.getWebSession(session); %>
<html>
<head><title>ItzEAS - Login</title></head>
<body>
<h2>ItzEAS Login</h2>
<%@ include file="message.jspf" %>
<form method="post" action="<%= request.getContextPath() %>/servlet/ItzEASLoginServlet">
User Name: <input type="text" name="username"><br>
Password: <input type="password" name="password"><br>
<input type="submit" value="Login">
</form>
</body>
</html>
