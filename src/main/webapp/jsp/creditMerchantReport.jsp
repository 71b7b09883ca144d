<%@ page import="jisp.itzeas.common.WebSession" %>
<% WebSession webSession = WebSession.getWebSession(session);
String userType = webSession.getCommonSess().getUserType(); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Credit Report</title></head>
<body>
<h2>Credit Report</h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/CommonCreditReportServlet">
<input type="hidden" name="action" value="<%= userType %>">
<% if ("Admin".equals(userType)) { %>Merchant: <input type="text" name="merchantKey" value="<%= v(request.getParameter("merchantKey")) %>">
<input type="text" name="merchantName"> <a href="../servlet/CommonSearchServlet?search=merchant" target="picker">pick</a><br><% } %>
<%@ include file="dates.jspf" %>
<select name="type"><option value="C">Cash</option><option value="P" <%= "P".equals(request.getParameter("type")) ? "selected" : "" %>>Product</option></select>
<select name="mode"><option value="view">View</option><option value="export">Excel</option></select>
<input type="submit" value="Show">
</form>
<% if ("list".equals(request.getParameter("processingStep"))) { %><%@ include file="creditRows.jspf" %><% } %>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
