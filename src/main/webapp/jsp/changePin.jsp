<%@ page import="jisp.itzeas.common.WebSession" %>
<% WebSession webSession = WebSession.getWebSession(session); %>
<html>
<head><title>ItzEAS - Change PIN</title></head>
<body>
<h2>Change PIN</h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/ChangePINServlet">
Old PIN: <input type="password" name="oldpin"><br>
New PIN: <input type="password" name="newpin"><br>
<input type="submit" value="Change">
</form>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
