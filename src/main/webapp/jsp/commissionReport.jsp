<%@ page import="jisp.itzeas.common.WebSession" %>
<% WebSession webSession = WebSession.getWebSession(session); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Commission Report</title></head>
<body>
<h2>Commission Report</h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/CommonCreditReportServlet">
<input type="hidden" name="action" value="commissionRPT">
<%@ include file="dates.jspf" %>
<select name="type"><option value="C">Cash</option><option value="P" <%= "P".equals(request.getParameter("type")) ? "selected" : "" %>>Product</option></select>
<input type="submit" value="Show">
</form>
<% pageContext.setAttribute("commissionRate", "Y"); %>
<% if (request.getParameter("processingStep") != null) { %><%@ include file="creditRows.jspf" %><% } %>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
