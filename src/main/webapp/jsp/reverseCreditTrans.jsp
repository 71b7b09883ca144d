<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.LedgerInfo" %>
<% WebSession webSession = WebSession.getWebSession(session); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Reverse Credit</title></head>
<body>
<h2>Reverse Credit</h2>
<%@ include file="message.jspf" %>
<% if ("list".equals(request.getParameter("processStep"))) {
	LedgerInfo credit = webSession.getLedgerSess().getSelectedLedgerInfo(); %>
<table border="1">
<tr><td>Request ID</td><td><%= credit.getTransactionId() %></td></tr>
<tr><td>From</td><td><%= credit.getFrom() %> <%= v(credit.getFromName()) %></td></tr>
<tr><td>To</td><td><%= credit.getTo() %> <%= v(credit.getToName()) %></td></tr>
<tr><td>Credit</td><td><%= "1".equals(credit.getProductId()) ? "Cash" : "Product " + v(credit.getProductName()) %></td></tr>
<tr><td>Amount</td><td><%= credit.getAmount() %></td></tr>
<tr><td>Commission</td><td><%= credit.getCommAmt() %></td></tr>
<tr><td>Already Reversed</td><td><%= credit.getReverseAmount() %></td></tr>
</table>
<form method="post" action="../servlet/ReverseCreditTransServlet">
<input type="hidden" name="processStep" value="reverse"><input type="hidden" name="requestId" value="<%= credit.getTransactionId() %>">
<input type="submit" value="Reverse">
</form>
<% } else { %>
<form method="post" action="../servlet/ReverseCreditTransServlet">
<input type="hidden" name="processStep" value="trans">
Request ID: <input type="text" name="requestId"> <input type="submit" value="Find">
</form>
<% } %>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
