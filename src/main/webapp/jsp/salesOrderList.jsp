<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.SalesOrderInfo, jisp.itzeas.common.DateUtil" %>
<% WebSession webSession = WebSession.getWebSession(session);
SalesOrderInfo[] list = webSession.getSalesOrderSess().getSalesOrderInfo(); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Sales Orders</title></head>
<body>
<h2>Sales Orders</h2>
<%@ include file="message.jspf" %>
<table border="1">
<tr><th>Sales Order</th><th>Cheque No</th><th>Cheque Date</th><th>Bank</th><th>Amount</th></tr>
<% for (int i = 0; list != null && i < list.length; i++) { %>
<tr><td><a href="../servlet/SalesOrderDetailListServlet?extRec=<%= i %>"><%= list[i].getSalesOrdKey() %></a></td><td><%= v(list[i].getChequeNo()) %></td>
<td><%= DateUtil.formatDate(list[i].getChequeDate(), "dd/MM/yyyy") %></td><td><%= v(list[i].getBankName()) %></td><td><%= list[i].getTotalAmount() %></td></tr>
<% } %>
</table>
<a href="../jsp/addModSalesOrder.jsp?mode=ADD">Add Sales Order</a> | <a href="../servlet/HomeServlet">Home</a>
</body>
</html>
