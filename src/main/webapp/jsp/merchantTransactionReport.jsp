<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.MerchantPaymentInfo" %>
<% WebSession webSession = WebSession.getWebSession(session); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Payment Report</title></head>
<body>
<h2>Payments to Merchants</h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/CommonSearchServlet">
<input type="hidden" name="search" value="MerchantPaymentRPT">
<% if ("Admin".equals(webSession.getCommonSess().getUserType())) { %>Merchant: <input type="text" name="merchantKey" value="<%= v(request.getParameter("merchantKey")) %>">
<input type="text" name="merchantName"> <a href="../servlet/CommonSearchServlet?search=merchant" target="picker">pick</a><br><% } %>
<%@ include file="dates.jspf" %>
<select name="type"><option value="C">Cash</option><option value="P" <%= "P".equals(request.getParameter("type")) ? "selected" : "" %>>Product</option></select>
<select name="mode"><option value="view">View</option><option value="export">Excel</option></select>
<input type="submit" value="Show">
</form>
<% MerchantPaymentInfo[] payments = webSession.getMerchantPaymentSess().getMerchantPayInfo();
if ("list".equals(request.getParameter("processingStep"))) { %>
<table border="1">
<tr><th>Order ID</th><th>Date</th><th>Status</th><th>Mode</th><th>Amount</th><th>Paid By</th><th>Merchant</th><th>Medium</th><th>Sub Product</th><th>Quantity</th><th>Customer</th></tr>
<% for (int i = 0; payments != null && i < payments.length; i++) { MerchantPaymentInfo p = payments[i]; %>
<tr><td><%= v(p.getOrderId()) %></td><td><%= v(p.getTransactiondate()) %></td><td><%= v(p.getTransstatus()) %></td><td><%= v(p.getPaymentmode()) %></td>
<td><%= p.getAmount() %></td><td><%= v(p.getUserId()) %> <%= v(p.getUserName()) %></td><td><%= v(p.getMerchantName()) %></td><td><%= v(p.getMedium()) %></td>
<td><%= v(p.getSubProductId()) %> <%= v(p.getSubProductName()) %></td><td><%= p.getQuantity() %></td>
<td><%= v(p.getCustfield1()) %> <%= v(p.getCustvalue1()) %> <%= v(p.getCustfield2()) %> <%= v(p.getCustvalue2()) %> <%= v(p.getCustfield3()) %> <%= v(p.getCustvalue3()) %></td></tr>
<% } %>
</table>
<% } %>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
