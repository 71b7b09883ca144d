<%@ page import="jisp.itzeas.common.WebSession" %>
<% WebSession webSession = WebSession.getWebSession(session); %>
<html>
<head><title>ItzEAS - Credit Dealer</title></head>
<body>
<h2>Credit Dealer</h2>
<%@ include file="message.jspf" %>
<% if (request.getAttribute("print") != null) { %>
<a href="../servlet/CommonSearchServlet?search=printInvoice&transid=<%= request.getAttribute("print") %>">Invoice</a>
<% } %>
<form method="post" action="../servlet/CreditDlrByDistrServlet" onsubmit="if (this.type.value == 'P') this.amount.value = (this.productvalue.value * this.quantity.value).toFixed(2);">
<input type="hidden" name="random" value="<%= System.currentTimeMillis() %>">
Dealer: <input type="text" name="dealerKey"> <input type="text" name="dealerName">
<a href="../servlet/CommonSearchServlet?search=onlydealer" target="picker">pick</a><br>
Credit: <select name="type"><option value="C">Cash</option><option value="P">Product</option></select><br>
Amount (cash): <input type="text" name="amount" value="0"><br>
Product: <input type="text" name="productid"> <input type="text" name="productname"> Value: <input type="text" name="productvalue" value="0">
<a href="#" onclick="window.open('../servlet/CommonSearchServlet?search=distributorproduct&name=' + document.forms[0].productname.value, 'picker'); return false;">pick</a>
Quantity: <input type="text" name="quantity" value="0"><br>
<input type="submit" value="Credit">
</form>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
