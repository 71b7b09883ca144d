<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.MerchantInfo" %>
<% WebSession webSession = WebSession.getWebSession(session);
MerchantInfo[] merchants = webSession.getMerchantSess().getMerchantInfo(); %>
<html>
<head><title>ItzEAS - Merchants</title></head>
<body>
<h2>Merchants</h2>
<%@ include file="message.jspf" %>
<table border="1">
<tr><th>Key</th><th>Name</th><th>User Name</th><th>Status</th></tr>
<% for (int i = 0; merchants != null && i < merchants.length; i++) { %>
<tr><td><a href="../jsp/modMerchant.jsp?index=<%= i %>"><%= merchants[i].getMerchantKey() %></a></td>
<td><%= merchants[i].getMerchantName() %></td><td><%= merchants[i].getUsername() %></td><td><%= merchants[i].getStatus() %></td></tr>
<% } %>
</table>
<a href="../jsp/addMerchant.jsp">Add Merchant</a> | <a href="../servlet/HomeServlet">Home</a>
</body>
</html>
