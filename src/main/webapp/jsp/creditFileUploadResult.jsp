<%@ page import="jisp.itzeas.common.WebSession" %>
<% WebSession webSession = WebSession.getWebSession(session); %>
<html>
<head><title>ItzEAS - Credit File Result</title></head>
<body>
<h2>Credit File Result</h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/CreditFileUploadLogServlet">
<input type="hidden" name="Param" value="<%= request.getAttribute("LogFileRef") %>.log">
<input type="submit" value="Download log">
</form>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
