<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.AdminInfo" %>
<% WebSession webSession = WebSession.getWebSession(session);
AdminInfo[] admins = webSession.getAdminSess().getAdminInfo(); %>
<html>
<head><title>ItzEAS - Admins</title></head>
<body>
<h2>Admins</h2>
<%@ include file="message.jspf" %>
<table border="1">
<tr><th>Name</th><th>User Name</th><th>Status</th><th>Type</th></tr>
<% for (int i = 0; i < admins.length; i++) { %>
<tr><td><a href="../jsp/modAdmin.jsp?index=<%= i %>"><%= admins[i].getAdminName() %></a></td>
<td><%= admins[i].getUserName() %></td><td><%= admins[i].getStatus() %></td><td><%= admins[i].getType() %></td></tr>
<% } %>
</table>
<a href="../jsp/addAdmin.jsp">Add Admin</a> | <a href="../servlet/HomeServlet">Home</a>
</body>
</html>
