<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.LedgerInfo" %>
<% WebSession webSession = WebSession.getWebSession(session); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Service Charges</title></head>
<body>
<h2>Service Charges Collected</h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/CommonSearchServlet">
<input type="hidden" name="search" value="serviceCharge">
<% if ("Admin".equals(webSession.getCommonSess().getUserType())) { %>Merchant: <input type="text" name="merchantKey" value="<%= v(request.getParameter("merchantKey")) %>">
<input type="text" name="merchantName"> <a href="../servlet/CommonSearchServlet?search=merchant" target="picker">pick</a><br>
<% } else { %><input type="hidden" name="merchantKey" value="<%= webSession.getCommonSess().getUserKey() %>"><% } %>
<%@ include file="dates.jspf" %>
<select name="type"><option value="I">Initial</option><option value="M" <%= "M".equals(request.getParameter("type")) ? "selected" : "" %>>Monthly</option></select>
<input type="submit" value="Show">
</form>
<% LedgerInfo[] rows = (LedgerInfo[]) request.getAttribute("ledgerInfos");
if (rows != null) { %>
<table border="1">
<tr><th>Transaction ID</th><th>From</th><th>To</th><th>Date</th><th>Amount</th></tr>
<% for (int i = 0; i < rows.length; i++) { %>
<tr><td><%= v(rows[i].getTransactionId()) %></td><td><%= v(rows[i].getFromName()) %></td><td><%= v(rows[i].getToName()) %></td>
<td><%= v(rows[i].getTransactionDate()) %></td><td><%= rows[i].getAmount() %></td></tr>
<% } %>
</table>
<% } %>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
