<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.AccountInfo" %>
<% WebSession webSession = WebSession.getWebSession(session); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Transactions</title></head>
<body>
<h2>Transactions by Distributor / Dealer</h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/CommonSearchServlet">
<input type="hidden" name="search" value="merBulkTransRPT">
<%@ include file="dates.jspf" %>
<select name="type"><option value="C">Cash</option><option value="P" <%= "P".equals(request.getParameter("type")) ? "selected" : "" %>>Product</option></select>
<input type="submit" value="Show">
</form>
<% AccountInfo[] rows = webSession.getAccountSess().getAccountInfo();
if ("list".equals(request.getParameter("processingStep"))) { %>
<table border="1">
<tr><th>Code</th><th>Name</th><th>Type</th><th>Medium</th><th>Transactions</th><th>Amount</th></tr>
<% for (int i = 0; rows != null && i < rows.length; i++) { AccountInfo a = rows[i]; %>
<tr><td><a href="../servlet/CommonSearchServlet?search=merBulkTransDetailRPT&extRec=<%= i %>&date1=<%= request.getAttribute("fromDate") %>&date2=<%= request.getAttribute("toDate") %>"><%= v(a.getDstrdlrCode()) %></a></td>
<td><%= v(a.getPartyName()) %></td><td><%= v(a.getDistdlrType()) %></td><td><%= v(a.getMedium()) %></td><td><%= a.getCount() %></td><td><%= a.getAmount() %></td></tr>
<% } %>
</table>
<% } %>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
