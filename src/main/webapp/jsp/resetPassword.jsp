<%@ page import="jisp.itzeas.common.WebSession" %>
<% WebSession webSession = WebSession.getWebSession(session); %>
<html>
<head><title>ItzEAS - Reset Password</title></head>
<body>
<h2>Reset Password</h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/ResetPasswordServlet">
User Name: <input type="text" name="resetUsername"><br>
User Type: <select name="userType">
<% if ("Admin".equals(webSession.getCommonSess().getUserType())) { %><option value="A">Admin</option><option value="M">Merchant</option><% } %>
<option value="D">Distributor</option><option value="L">Dealer</option></select><br>
New Password: <input type="password" name="newPassword"><br>
<input type="submit" value="Reset">
</form>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
