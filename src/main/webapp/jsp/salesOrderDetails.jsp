<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.SalesOrderInfo, jisp.itzeas.SalesOrderDetailsInfo, jisp.itzeas.common.DateUtil" %>
<% WebSession webSession = WebSession.getWebSession(session);
SalesOrderInfo order = webSession.getSalesOrderSess().getSelectedSalesOrderInfo();
SalesOrderDetailsInfo[] list = webSession.getSalesOrderSess().getSalesOrderDetailsInfo();
boolean modify = "MOD".equals(request.getParameter("mode"));
if (modify && request.getParameter("index") != null)
	webSession.getSalesOrderSess().setSelectedSalesOrderDetailsInfo(list[Integer.parseInt(request.getParameter("index"))]);
SalesOrderDetailsInfo d = modify ? webSession.getSalesOrderSess().getSelectedSalesOrderDetailsInfo() : new SalesOrderDetailsInfo(); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Sales Order Details</title></head>
<body>
<h2>Sales Order <%= order.getSalesOrdKey() %></h2>
<%@ include file="message.jspf" %>
Cheque No: <%= v(order.getChequeNo()) %>, Cheque Date: <%= DateUtil.formatDate(order.getChequeDate(), "dd/MM/yyyy") %>,
Bank: <%= v(order.getBankName()) %>, Amount: <%= order.getTotalAmount() %> <a href="../jsp/addModSalesOrder.jsp?mode=MOD">Modify</a>
<table border="1">
<tr><th>Line</th><th>Type</th><th>Product</th><th>Name</th><th>Quantity</th><th>Value</th><th>Amount</th><th>Date</th><th>Status</th></tr>
<% for (int i = 0; list != null && i < list.length; i++) { %>
<tr><td><a href="../jsp/salesOrderDetails.jsp?mode=MOD&index=<%= i %>"><%= list[i].getSalesOrdDetKey() %></a></td><td><%= list[i].getType() %></td>
<td><%= v(list[i].getProductid()) %></td><td><%= v(list[i].getProductname()) %></td><td><%= list[i].getProductQuantity() %></td>
<td><%= list[i].getProductValue() %></td><td><%= list[i].getAmount() %></td><td><%= DateUtil.formatDate(list[i].getOrderDate(), "dd/MM/yyyy") %></td>
<td><%= list[i].getStatus() %></td></tr>
<% } %>
</table>
<h3><%= modify ? "Modify Line " + d.getSalesOrdDetKey() : "Add Line" %></h3>
<form method="post" action="../servlet/AddModSalesOrderDetServlet">
<input type="hidden" name="mode" value="<%= modify ? "MOD" : "ADD" %>">
<input type="hidden" name="salesOrdKey" value="<%= order.getSalesOrdKey() %>">
<% if (modify) { %><input type="hidden" name="salesOrdDetKey" value="<%= d.getSalesOrdDetKey() %>"><% } %>
Type: <select name="type"><option value="C" <%= "C".equals(d.getType()) ? "selected" : "" %>>Cash</option>
<option value="P" <%= "P".equals(d.getType()) ? "selected" : "" %>>Product</option></select><br>
Product: <input type="text" name="productid" value="<%= v(d.getProductid()) %>"> <input type="text" name="productname" value="<%= v(d.getProductname()) %>">
Value: <input type="text" id="productvalue" value="<%= d.getProductValue() %>">
<a href="#" onclick="window.open('../servlet/CommonSearchServlet?search=product&name=' + document.forms[0].productname.value, 'picker'); return false;">pick</a>
Quantity: <input type="text" name="productQuantity" value="<%= d.getProductQuantity() %>"><br>
Amount: <input type="text" name="amount" value="<%= d.getAmount() %>"><br>
<input type="submit" value="<%= modify ? "Modify" : "Add" %>">
</form>
<a href="../servlet/SalesOrderListServlet">Sales Orders</a> | <a href="../servlet/HomeServlet">Home</a>
</body>
</html>
