<%@ page import="jisp.itzeas.common.WebSession" %>
<% WebSession webSession = WebSession.getWebSession(session); %>
<html>
<head><title>ItzEAS - Credit Distributor</title></head>
<body>
<h2>Credit Distributor</h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/CreditDistByDlrServlet">
<input type="hidden" name="random" value="<%= System.currentTimeMillis() %>">
Distributor: <input type="text" name="distributorKey"> <input type="text" name="distributorName">
<a href="../servlet/CommonSearchServlet?search=onlydistributor" target="picker">pick</a><br>
Amount: <input type="text" name="amount" value="0"><br>
<input type="submit" value="Credit">
</form>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
