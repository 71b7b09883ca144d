<%@ page import="jisp.itzeas.common.WebSession" %>
<% WebSession webSession = WebSession.getWebSession(session);
String userType = webSession.getCommonSess().getUserType(); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Credit Report by Distributor / Dealer</title></head>
<body>
<h2>Credit Report by Distributor / Dealer</h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/CommonCreditReportServlet">
<input type="hidden" name="action" value="<%= userType %>">
<% if ("Distributor".equals(userType)) { %>
Dealer: <input type="text" name="dealerKey"> <input type="text" name="dealerName">
<a href="../servlet/CommonSearchServlet?search=onlydealer" target="picker">pick</a><br>
<% } else { %>
Distributor / Dealer: <input type="text" name="dstrdlrCode"> <input type="text" name="dstrdlrName">
<a href="../servlet/CommonSearchServlet?search=dealer&searchByName=D&name=" target="picker">pick distributor</a>
<a href="../servlet/CommonSearchServlet?search=dealer&searchByName=L&name=" target="picker">pick dealer</a><br>
<% } %>
<select name="type"><option value="C">Cash</option><option value="P" <%= "P".equals(request.getParameter("type")) ? "selected" : "" %>>Product</option></select>
<select name="mode"><option value="view">View</option><option value="export">Excel</option></select>
<input type="submit" value="Show">
</form>
<% if ("list".equals(request.getParameter("processingStep"))) { %><%@ include file="creditRows.jspf" %><% } %>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
