<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.DstrDlrInfo" %>
<% WebSession webSession = WebSession.getWebSession(session);
DstrDlrInfo[] list = webSession.getDstrDlrSess().getDstrDlrInfo(); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Distributors and Dealers</title></head>
<body>
<h2>Distributors and Dealers</h2>
<%@ include file="message.jspf" %>
<table border="1">
<tr><th>Code</th><th>Name</th><th>Type</th><th>Merchant</th><th>Distributor</th><th>Status</th><th>Mobile No</th><th>Email</th><th>User Name</th></tr>
<% for (int i = 0; list != null && i < list.length; i++) { %>
<tr><td><a href="../jsp/modDstrDlr.jsp?index=<%= i %>"><%= list[i].getDstrdlrCode() %></a></td><td><%= list[i].getDstrdlrName() %></td>
<td><%= list[i].getType() %></td><td><%= v(list[i].getMerchantName()) %></td><td><%= v(list[i].getParentName()) %></td>
<td><%= list[i].getStatus() %></td><td><%= v(list[i].getMobileNo()) %></td><td><%= v(list[i].getEmail()) %></td><td><%= v(list[i].getUserName()) %></td></tr>
<% } %>
</table>
<a href="../jsp/addDstrDlr.jsp">Add Distributor / Dealer</a>
<% if ("Merchant".equals(webSession.getCommonSess().getUserType())) { %> | <a href="../jsp/dstrDlrUpload.jsp">Upload Distributors / Dealers</a><% } %>
| <a href="../servlet/HomeServlet">Home</a>
</body>
</html>
