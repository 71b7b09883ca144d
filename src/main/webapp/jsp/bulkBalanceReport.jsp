<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.AccountInfo" %>
<% WebSession webSession = WebSession.getWebSession(session); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Balances</title></head>
<body>
<h2>Balances</h2>
<%@ include file="message.jspf" %>
<% if ("Merchant".equals(webSession.getCommonSess().getUserType())) { %>
<a href="../servlet/CommonSearchServlet?search=merBulkBalanceRPT&distdlrType=D">Distributors</a> |
<a href="../servlet/CommonSearchServlet?search=merBulkBalanceRPT&distdlrType=L">Dealers</a>
<% } %>
<% AccountInfo[] rows = webSession.getAccountSess().getAccountInfo();
if ("list".equals(request.getParameter("processingStep"))) { %>
<table border="1">
<tr><th>Code</th><th>Name</th><th>Type</th><th>Cash</th><th>Product</th><th>Balance</th></tr>
<% for (int i = 0; rows != null && i < rows.length; i++) { AccountInfo a = rows[i]; %>
<tr><td><%= v(a.getDstrdlrCode()) %></td><td><%= v(a.getPartyName()) %></td><td><%= v(a.getDistdlrType()) %></td>
<td><%= a.getCashBalance() %></td><td><%= a.getProductBalance() %></td><td><%= a.getAmount() %></td></tr>
<% } %>
</table>
<% } %>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
