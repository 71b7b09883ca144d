<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.SalesOrderInfo, jisp.itzeas.common.DateUtil" %>
<% WebSession webSession = WebSession.getWebSession(session);
SalesOrderInfo[] list = webSession.getSalesOrderSess().getSalesOrderInfo(); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Acknowledge Sales Orders</title></head>
<body>
<h2>Acknowledge Sales Orders</h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/SalesOrderListServlet">
Distributor: <input type="text" name="distributorKey" value="<%= v(request.getParameter("distributorKey")) %>"> <input type="text" id="distributorName">
<a href="../servlet/CommonSearchServlet?search=fordealeradd&merKey=<%= webSession.getCommonSess().getUserKey() %>" target="picker">pick</a>
<input type="submit" value="Search">
</form>
<table border="1">
<tr><th>Sales Order</th><th>Distributor</th><th>Name</th><th>Cheque No</th><th>Cheque Date</th><th>Bank</th><th>Amount</th></tr>
<% for (int i = 0; list != null && i < list.length; i++) { %>
<tr><td><a href="../servlet/SalesOrderDetailListServlet?extRec=<%= i %>"><%= list[i].getSalesOrdKey() %></a></td><td><%= list[i].getDstDlrKey() %></td>
<td><%= v(list[i].getDstDlrName()) %></td><td><%= v(list[i].getChequeNo()) %></td><td><%= DateUtil.formatDate(list[i].getChequeDate(), "dd/MM/yyyy") %></td>
<td><%= v(list[i].getBankName()) %></td><td><%= list[i].getTotalAmount() %></td></tr>
<% } %>
</table>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
