<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.AdminInfo" %>
<% WebSession webSession = WebSession.getWebSession(session);
if (request.getParameter("index") != null)
	webSession.getAdminSess().setSelectedAdminInfo(webSession.getAdminSess().getAdminInfo()[Integer.parseInt(request.getParameter("index"))]);
AdminInfo admin = webSession.getAdminSess().getSelectedAdminInfo(); %>
<html>
<head><title>ItzEAS - Modify Admin</title></head>
<body>
<h2>Modify Admin</h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/ModAdminServlet">
User Name: <%= admin.getUserName() %><input type="hidden" name="username" value="<%= admin.getUserName() %>"><br>
Admin Name: <input type="text" name="adminname" value="<%= admin.getAdminName() %>"><br>
Status: <select name="status">
<option value="A" <%= "A".equals(admin.getStatus()) ? "selected" : "" %>>Active</option>
<option value="D" <%= "D".equals(admin.getStatus()) ? "selected" : "" %>>Inactive</option>
</select><br>
<input type="submit" value="Modify">
</form>
<a href="../servlet/AdminListServlet">Admins</a> | <a href="../servlet/HomeServlet">Home</a>
</body>
</html>
