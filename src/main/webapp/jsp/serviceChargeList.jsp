<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.ServiceChargeInfo, jisp.itzeas.common.DateUtil" %>
<% WebSession webSession = WebSession.getWebSession(session);
ServiceChargeInfo[] list = (ServiceChargeInfo[]) session.getAttribute("chargeInfos"); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Service Charges</title></head>
<body>
<h2>Service Charges</h2>
<%@ include file="message.jspf" %>
<table border="1">
<tr><th>Merchant</th><th>Name</th><th>Distributor Initial</th><th>Distributor Monthly</th><th>Dealer Initial</th><th>Dealer Monthly</th><th>Modified By</th><th>Modified On</th></tr>
<% for (int i = 0; list != null && i < list.length; i++) { %>
<tr><td><a href="../jsp/serviceCharge.jsp?extRec=<%= i %>"><%= list[i].getMerchantKey() %></a></td><td><%= v(list[i].getMerchantName()) %></td>
<td><%= list[i].getDistributorInitial() %></td><td><%= list[i].getDistributorMonthly() %></td><td><%= list[i].getDealerInitial() %></td><td><%= list[i].getDealerMonthly() %></td>
<td><%= v(list[i].getModifiedBy()) %></td><td><%= DateUtil.formatDate(list[i].getModifiedOn(), "dd/MM/yyyy") %></td></tr>
<% } %>
</table>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
