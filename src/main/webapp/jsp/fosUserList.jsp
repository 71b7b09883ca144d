<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.DstrDlrInfo" %>
<% WebSession webSession = WebSession.getWebSession(session);
DstrDlrInfo[] list = webSession.getDstrDlrSess().getDstrDlrInfo(); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - FOS Users</title></head>
<body>
<h2>FOS Users</h2>
<%@ include file="message.jspf" %>
<table border="1">
<tr><th>Code</th><th>Name</th><th>Mobile No</th><th>Distributor</th><th>Status</th></tr>
<% for (int i = 0; list != null && i < list.length; i++) { %>
<tr><td><a href="../jsp/addModFosUser.jsp?mode=MOD&index=<%= i %>"><%= list[i].getDstrdlrCode() %></a></td><td><%= list[i].getDstrdlrName() %></td>
<td><%= v(list[i].getMobileNo()) %></td><td><%= v(list[i].getParentKey()) %> <%= v(list[i].getParentName()) %></td><td><%= list[i].getStatus() %></td></tr>
<% } %>
</table>
<a href="../jsp/addModFosUser.jsp?mode=ADD">Add FOS User</a> | <a href="../servlet/HomeServlet">Home</a>
</body>
</html>
