<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.LedgerInfo" %>
<% WebSession webSession = WebSession.getWebSession(session);
LedgerInfo record = (LedgerInfo) session.getAttribute("record"); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Confirm Payment</title></head>
<body>
<h2>Confirm Payment</h2>
<%@ include file="message.jspf" %>
<table border="1">
<tr><td>Order ID</td><td><%= record.getTransactionId() %></td></tr>
<tr><td>Merchant</td><td><%= v(record.getToName()) %></td></tr>
<tr><td>Customer</td><td><%= v(record.getCustfield1()) %> <%= v(record.getCustfield2()) %> <%= v(record.getCustfield3()) %></td></tr>
<tr><td>Amount</td><td><%= record.getAmount() %></td></tr>
</table>
<form method="post" action="../servlet/ConfirmDistributorPaymentServlet">
<input type="hidden" name="orderid" value="<%= record.getTransactionId() %>">
<input type="hidden" name="merchantKey" value="<%= record.getTo() %>">
<input type="hidden" name="merchantName" value="<%= v(record.getToName()) %>">
<input type="hidden" name="customField1" value="<%= v(record.getCustfield1()) %>">
<input type="hidden" name="customField2" value="<%= v(record.getCustfield2()) %>">
<input type="hidden" name="customField3" value="<%= v(record.getCustfield3()) %>">
<input type="hidden" name="amount" value="<%= record.getAmount() %>">
<input type="submit" value="Confirm">
</form>
<a href="../jsp/distributorPayment.jsp">Cancel</a>
</body>
</html>
