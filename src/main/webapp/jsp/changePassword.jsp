<%@ page import="jisp.itzeas.common.WebSession" %>
<% WebSession webSession = WebSession.getWebSession(session); %>
<html>
<head><title>ItzEAS - Change Password</title></head>
<body>
<h2>Change Password</h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/ChangePasswordServlet">
Old Password: <input type="password" name="oldPassword"><br>
New Password: <input type="password" name="newPassword"><br>
<input type="submit" value="Change">
</form>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
