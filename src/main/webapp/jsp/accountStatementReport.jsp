<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.AccountInfo" %>
<% WebSession webSession = WebSession.getWebSession(session); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Account Statement</title></head>
<body>
<h2>Account Statement</h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/CommonSearchServlet">
<input type="hidden" name="search" value="AccountStatementRPT">
<%@ include file="dates.jspf" %>
<input type="submit" value="Show">
</form>
<% AccountInfo[] rows = webSession.getAccountSess().getAccountInfo();
if ("list".equals(request.getParameter("processingStep"))) { %>
<table border="1">
<tr><th>Date</th><th>Request / Order ID</th><th>Party</th><th>Transfer</th><th>Type</th><th>Product</th><th>Amount</th><th>Commission</th><th>Balance</th></tr>
<% for (int i = 0; rows != null && i < rows.length; i++) { AccountInfo a = rows[i]; %>
<tr><td><%= v(a.getTransactiondate()) %></td><td><%= v(a.getReqOrdId()) %></td><td><%= v(a.getPartyName()) %></td><td><%= v(a.getTransferType()) %></td>
<td><%= v(a.getTransactionType()) %></td><td><%= v(a.getProductId()) %></td><td><%= a.getAmount() %></td><td><%= a.getCommission() %></td>
<td><%= a.getOutstandingBalance() %></td></tr>
<% } %>
</table>
<% } %>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
