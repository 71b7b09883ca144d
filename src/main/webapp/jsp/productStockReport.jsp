<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.LedgerInfo" %>
<% WebSession webSession = WebSession.getWebSession(session);
LedgerInfo[] rows = webSession.getLedgerSess().getLedgerInfo();
boolean dealer = "Dealer".equals(webSession.getCommonSess().getUserType()); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Stock</title></head>
<body>
<h2>Stock</h2>
<%@ include file="message.jspf" %>
<table border="1">
<tr><th>Id</th><th>Name</th><th>Quantity</th><th>Value</th></tr>
<% for (int i = 0; rows != null && i < rows.length; i++) { LedgerInfo l = rows[i]; %>
<tr><% if (dealer) { %><td><%= v(l.getSubProductId()) %></td><td><%= v(l.getSubProductName()) %></td><td><%= l.getSubProductQuantity() %></td><td><%= l.getSubProductValue() %></td>
<% } else { %><td><%= v(l.getProductId()) %></td><td><%= v(l.getProductName()) %></td><td><%= l.getProductQuanity() %></td><td><%= l.getProductValue() %></td><% } %></tr>
<% } %>
</table>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
