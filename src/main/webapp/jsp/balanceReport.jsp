<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.AccountInfo" %>
<% WebSession webSession = WebSession.getWebSession(session);
AccountInfo balance = (AccountInfo) request.getAttribute("balance"); %>
<html>
<head><title>ItzEAS - Balance</title></head>
<body>
<h2>Balance</h2>
<%@ include file="message.jspf" %>
<% if (balance != null) { %>
<table border="1">
<tr><td>Balance</td><td><%= balance.getBalance() %></td></tr>
<tr><td>Cash</td><td><%= balance.getCashBalance() %></td></tr>
<tr><td>Product</td><td><%= balance.getProductBalance() %></td></tr>
<tr><td>Debits</td><td><%= balance.getDebit() %></td></tr>
<tr><td>Credits</td><td><%= balance.getCredit() %></td></tr>
</table>
<% } %>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
