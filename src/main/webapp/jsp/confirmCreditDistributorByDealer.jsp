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
<tr><td>Distributor</td><td><%= record.getTo() %> <%= v(record.getToName()) %></td></tr>
<tr><td>Amount</td><td><%= record.getAmount() %></td></tr>
</table>
<form method="post" action="../servlet/ConfirmCreditDistByDlrServlet">
<input type="hidden" name="requestid" value="<%= record.getTransactionId() %>">
<input type="hidden" name="distributorKey" value="<%= record.getTo() %>">
<input type="hidden" name="distributorName" value="<%= v(record.getToName()) %>">
<input type="hidden" name="amount" value="<%= record.getAmount() %>">
<input type="submit" value="Confirm">
</form>
<a href="../jsp/creditDistributorByDealer.jsp">Cancel</a>
</body>
</html>
