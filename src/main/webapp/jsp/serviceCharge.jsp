<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.ServiceChargeInfo" %>
<% WebSession webSession = WebSession.getWebSession(session);
if (request.getParameter("extRec") != null)
	session.setAttribute("chargeInfo", ((ServiceChargeInfo[]) session.getAttribute("chargeInfos"))[Integer.parseInt(request.getParameter("extRec"))]);
ServiceChargeInfo c = (ServiceChargeInfo) session.getAttribute("chargeInfo"); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Service Charge</title></head>
<body>
<h2>Service Charge of <%= c.getMerchantKey() %> <%= v(c.getMerchantName()) %></h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/ServiceChargeServlet">
<input type="hidden" name="merchantKey" value="<%= c.getMerchantKey() %>">
<input type="hidden" name="merchantName" value="<%= v(c.getMerchantName()) %>">
<input type="hidden" name="action" value="<%= "A".equals(c.getAction()) ? "A" : c.getMerchantKey() %>">
Distributor Initial: <input type="text" name="distributorInitial" value="<%= c.getDistributorInitial() %>"><br>
Distributor Monthly: <input type="text" name="distributorMonthly" value="<%= c.getDistributorMonthly() %>"><br>
Dealer Initial: <input type="text" name="dealerInitial" value="<%= c.getDealerInitial() %>"><br>
Dealer Monthly: <input type="text" name="dealerMonthly" value="<%= c.getDealerMonthly() %>"><br>
<input type="submit" value="Save">
</form>
<a href="../servlet/ServiceChargeListServlet">Service Charges</a> | <a href="../servlet/HomeServlet">Home</a>
</body>
</html>
