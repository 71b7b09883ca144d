<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.SalesOrderInfo, jisp.itzeas.common.DateUtil" %>
<% WebSession webSession = WebSession.getWebSession(session);
boolean modify = "MOD".equals(request.getParameter("mode"));
SalesOrderInfo s = modify ? webSession.getSalesOrderSess().getSelectedSalesOrderInfo() : new SalesOrderInfo(); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Sales Order</title></head>
<body>
<h2><%= modify ? "Modify" : "Add" %> Sales Order</h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/AddModSalesOrderServlet">
<input type="hidden" name="mode" value="<%= modify ? "MOD" : "ADD" %>">
<% if (modify) { %>Sales Order: <%= s.getSalesOrdKey() %><input type="hidden" name="salesOrdKey" value="<%= s.getSalesOrdKey() %>"><br><% } %>
Cheque No: <input type="text" name="chequeNo" value="<%= v(s.getChequeNo()) %>"><br>
Cheque Date (dd/mm/yyyy): <input type="text" name="chequeDate" value="<%= DateUtil.formatDate(s.getChequeDate(), "dd/MM/yyyy") %>"><br>
Bank: <input type="text" name="bankName" value="<%= v(s.getBankName()) %>"><br>
Amount: <input type="text" name="totalAmount" value="<%= s.getTotalAmount() %>"><br>
<input type="submit" value="<%= modify ? "Modify" : "Add" %>">
</form>
<a href="../servlet/SalesOrderListServlet">Sales Orders</a> | <a href="../servlet/HomeServlet">Home</a>
</body>
</html>
