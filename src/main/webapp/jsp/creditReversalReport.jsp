<%@ page import="jisp.itzeas.common.WebSession" %>
<% WebSession webSession = WebSession.getWebSession(session); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Credit Reversal Report</title></head>
<body>
<h2>Credit Reversal Report</h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/CommonSearchServlet">
<input type="hidden" name="search" value="CreditReversalRPT">
<% if ("Admin".equals(webSession.getCommonSess().getUserType())) { %>Merchant: <input type="text" name="merchantKey" value="<%= v(request.getParameter("merchantKey")) %>">
<input type="text" name="merchantName"> <a href="../servlet/CommonSearchServlet?search=merchant" target="picker">pick</a><br>
<% } else { %><input type="hidden" name="merchantKey" value="<%= webSession.getCommonSess().getUserKey() %>"><% } %>
<%@ include file="dates.jspf" %>
<input type="submit" value="Show">
</form>
<% if ("list".equals(request.getParameter("processingStep"))) { %><%@ include file="creditRows.jspf" %><% } %>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
