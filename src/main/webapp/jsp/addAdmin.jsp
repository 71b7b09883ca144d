<%@ page import="jisp.itzeas.common.WebSession" %>
<% WebSession webSession = WebSession.getWebSession(session); %>
<html>
<head><title>ItzEAS - Add Admin</title></head>
<body>
<h2>Add Admin</h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/AddAdminServlet">
Admin Name: <input type="text" name="adminname"><br>
User Name: <input type="text" name="adminusername"><br>
Password: <input type="password" name="adminpassword"><br>
<input type="submit" value="Add">
</form>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
