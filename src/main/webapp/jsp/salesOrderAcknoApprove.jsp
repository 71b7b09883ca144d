<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.SalesOrderInfo, jisp.itzeas.SalesOrderDetailsInfo, jisp.itzeas.common.DateUtil" %>
<% WebSession webSession = WebSession.getWebSession(session);
SalesOrderInfo order = webSession.getSalesOrderSess().getSelectedSalesOrderInfo();
SalesOrderDetailsInfo[] list = webSession.getSalesOrderSess().getSalesOrderDetailsInfo(); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Approve Sales Order</title></head>
<body>
<h2>Sales Order <%= order.getSalesOrdKey() %> of <%= order.getDstDlrKey() %> <%= v(order.getDstDlrName()) %></h2>
<%@ include file="message.jspf" %>
Cheque No: <%= v(order.getChequeNo()) %>, Cheque Date: <%= DateUtil.formatDate(order.getChequeDate(), "dd/MM/yyyy") %>,
Bank: <%= v(order.getBankName()) %>, Amount: <%= order.getTotalAmount() %>
<form method="post" action="../servlet/SalesOrderApproveServlet">
<table border="1">
<tr><th></th><th>Line</th><th>Type</th><th>Product</th><th>Name</th><th>Quantity</th><th>Value</th><th>Amount</th><th>Date</th><th>Status</th></tr>
<% for (int i = 0; list != null && i < list.length; i++) { %>
<tr><td><input type="checkbox" name="extRec" value="<%= i %>"></td><td><%= list[i].getSalesOrdDetKey() %></td><td><%= list[i].getType() %></td>
<td><%= v(list[i].getProductid()) %></td><td><%= v(list[i].getProductname()) %></td><td><%= list[i].getProductQuantity() %></td>
<td><%= list[i].getProductValue() %></td><td><%= list[i].getAmount() %></td><td><%= DateUtil.formatDate(list[i].getOrderDate(), "dd/MM/yyyy") %></td>
<td><%= list[i].getStatus() %></td></tr>
<% } %>
</table>
<input type="submit" value="Approve">
</form>
<a href="../jsp/salesOrderAckno.jsp">Sales Orders</a> | <a href="../servlet/HomeServlet">Home</a>
</body>
</html>
