<%@ page import="jisp.itzeas.common.WebSession" %>
<% WebSession webSession = WebSession.getWebSession(session); %>
<html>
<head><title>ItzEAS - Add Product</title></head>
<body>
<h2>Add Product</h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/AddProductServlet">
Name: <input type="text" name="productname"><br>
Distributor Discount %: <input type="text" name="distributordiscount" value="0"><br>
Dealer Discount %: <input type="text" name="dealerdiscount" value="0"><br>
<input type="submit" value="Add">
</form>
<a href="../servlet/ProductListServlet">Products</a> | <a href="../servlet/HomeServlet">Home</a>
</body>
</html>
