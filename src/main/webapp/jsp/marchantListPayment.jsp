<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.MerchantInfo" %>
<% WebSession webSession = WebSession.getWebSession(session);
MerchantInfo[] merchants = webSession.getMerchantSess().getMerchantInfo();
String payPage = "Distributor".equals(webSession.getCommonSess().getUserType()) ? "distributorPayment.jsp" : "dealerPayment.jsp"; %>
<html>
<head><title>ItzEAS - Pay a Merchant</title></head>
<body>
<h2>Pay a Merchant</h2>
<%@ include file="message.jspf" %>
<% if (merchants == null || merchants.length == 0) { %>
<p>No merchants to pay.</p>
<% } else { %>
<table border="1">
<tr><th>Key</th><th>Name</th></tr>
<% for (int i = 0; i < merchants.length; i++) { %>
<tr><td><a href="../jsp/<%= payPage %>?index=<%= i %>"><%= merchants[i].getMerchantKey() %></a></td><td><%= merchants[i].getMerchantName() %></td></tr>
<% } %>
</table>
<% } %>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
