<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.AccountInfo" %>
<% WebSession webSession = WebSession.getWebSession(session);
AccountInfo[] rows = webSession.getAccountSess().getSelectedAccountInfo(); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Transaction Details</title></head>
<body>
<h2>Transaction Details <%= v(request.getAttribute("fromDate")) %> - <%= v(request.getAttribute("toDate")) %></h2>
<%@ include file="message.jspf" %>
<table border="1">
<tr><th>Order ID</th><th>Date</th><th>Name</th><th>Type</th><th>Medium</th><th>Amount</th><th>Sub Product</th><th>Quantity</th><th>Customer</th></tr>
<% for (int i = 0; rows != null && i < rows.length; i++) { AccountInfo a = rows[i]; %>
<tr><td><%= v(a.getOrderId()) %></td><td><%= v(a.getTransactiondate()) %></td><td><%= v(a.getPartyName()) %></td><td><%= v(a.getDistdlrType()) %></td>
<td><%= v(a.getMedium()) %></td><td><%= a.getAmount() %></td><td><%= v(a.getSubProductId()) %> <%= v(a.getSubProductName()) %></td><td><%= a.getSubProductQuanity() %></td>
<td><%= v(a.getCustfield1()) %> <%= v(a.getCustvalue1()) %> <%= v(a.getCustfield2()) %> <%= v(a.getCustvalue2()) %> <%= v(a.getCustfield3()) %> <%= v(a.getCustvalue3()) %></td></tr>
<% } %>
</table>
<a href="../jsp/bulkTransactionReport.jsp">Transactions</a> | <a href="../servlet/HomeServlet">Home</a>
</body>
</html>
