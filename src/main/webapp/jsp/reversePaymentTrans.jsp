<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.LedgerInfo" %>
<% WebSession webSession = WebSession.getWebSession(session);
LedgerInfo info = webSession.getLedgerSess().getSelectedLedgerInfo(); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Reverse Payment</title></head>
<body>
<h2>Reverse Payment</h2>
<%@ include file="message.jspf" %>
<% if ("list".equals(request.getParameter("processStep")) && info != null) { %>
<table border="1">
<tr><td>Order ID</td><td><%= info.getTransactionId() %></td></tr>
<tr><td>From</td><td><%= info.getFrom() %> <%= v(info.getFromName()) %></td></tr>
<tr><td>To</td><td><%= info.getTo() %> <%= v(info.getToName()) %></td></tr>
<tr><td>Amount</td><td><%= info.getAmount() %></td></tr>
<tr><td>Paid</td><td><%= "1".equals(info.getSubProductId()) ? "Cash" : "Sub Product " + v(info.getSubProductId()) + " " + v(info.getSubProductName()) %></td></tr>
<tr><td>Customer</td><td><%= v(info.getCustfield1()) %></td></tr>
<tr><td>Date</td><td><%= info.getTransactionDate() %></td></tr>
</table>
<form method="post" action="../servlet/ReversePaymentTransServlet">
<input type="hidden" name="processStep" value="reverse">
<input type="hidden" name="orderId" value="<%= info.getTransactionId() %>">
<input type="submit" value="Reverse">
</form>
<a href="../jsp/reversePaymentTrans.jsp">Cancel</a>
<% } else { %>
<form method="post" action="../servlet/ReversePaymentTransServlet">
<input type="hidden" name="processStep" value="trans">
Order ID: <input type="text" name="orderId"><br>
<input type="submit" value="Find">
</form>
<% } %>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
