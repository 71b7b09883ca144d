<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.LedgerInfo" %>
<% WebSession webSession = WebSession.getWebSession(session);
LedgerInfo invoice = webSession.getInvoiceSess().getSelectedInvoiceInfo(); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Invoice</title></head>
<body>
<h2>Invoice</h2>
<%@ include file="message.jspf" %>
<% if (invoice != null) { %>
<table border="1">
<tr><td>Merchant</td><td><%= v(invoice.getUserType()) %></td></tr>
<tr><td>Request ID</td><td><%= v(invoice.getTransactionKey()) %></td></tr>
<tr><td>Date</td><td><%= v(invoice.getTransactionDate()) %></td></tr>
<tr><td>From</td><td><%= v(invoice.getFromName()) %></td></tr>
<tr><td>To</td><td><%= v(invoice.getToName()) %></td></tr>
<tr><td>Product</td><td><%= v(invoice.getProductId()) %> x <%= invoice.getProductQuanity() %></td></tr>
<tr><td>Amount</td><td><%= invoice.getAmount() %></td></tr>
<tr><td>Commission</td><td><%= invoice.getCommRate() %>% <%= invoice.getCommAmt() %></td></tr>
</table>
<% } %>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
