<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.DstrDlrInfo" %>
<% WebSession webSession = WebSession.getWebSession(session);
DstrDlrInfo[] list = webSession.getDstrDlrSess().getDstrDlrInfo(); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - My Dealers</title></head>
<body>
<h2>My Dealers</h2>
<%@ include file="message.jspf" %>
<table border="1">
<tr><th>Code</th><th>Name</th><th>Address</th><th>Mobile No</th></tr>
<% for (int i = 0; list != null && i < list.length; i++) { %>
<tr><td><%= list[i].getDstrdlrCode() %></td><td><%= v(list[i].getDstrdlrName()) %></td>
<td><%= v(list[i].getAddress1()) %> <%= v(list[i].getAddress2()) %></td><td><%= v(list[i].getMobileNo()) %></td></tr>
<% } %>
</table>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
