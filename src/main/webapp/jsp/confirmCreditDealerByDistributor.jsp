<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.LedgerInfo" %>
<% WebSession webSession = WebSession.getWebSession(session);
LedgerInfo record = (LedgerInfo) session.getAttribute("record"); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Confirm Credit</title></head>
<body>
<h2>Confirm Credit</h2>
<%@ include file="message.jspf" %>
<table border="1">
<tr><td>Request ID</td><td><%= record.getTransactionId() %></td></tr>
<tr><td>Dealer</td><td><%= record.getTo() %> <%= v(record.getToName()) %></td></tr>
<tr><td>Credit</td><td><%= "P".equals(record.getMedium()) ? "Product " + v(record.getProductName()) + " x " + record.getProductQuanity() + " of Rs." + record.getProductValue() : "Cash" %></td></tr>
<tr><td>Amount</td><td><%= record.getAmount() %></td></tr>
</table>
<form method="post" action="../servlet/ConfirmCreditDlrByDistrServlet">
<input type="hidden" name="requestid" value="<%= record.getTransactionId() %>">
<input type="hidden" name="dealerKey" value="<%= record.getTo() %>">
<input type="hidden" name="dealerName" value="<%= v(record.getToName()) %>">
<input type="hidden" name="amount" value="<%= record.getAmount() %>">
<input type="hidden" name="type" value="<%= record.getMedium() %>">
<input type="hidden" name="productid" value="<%= v(record.getProductId()) %>">
<input type="hidden" name="productname" value="<%= v(record.getProductName()) %>">
<input type="hidden" name="productvalue" value="<%= record.getProductValue() %>">
<input type="hidden" name="quantity" value="<%= record.getProductQuanity() %>">
<input type="submit" value="Confirm">
</form>
<a href="../jsp/creditDealerByDistributor.jsp">Cancel</a>
</body>
</html>
