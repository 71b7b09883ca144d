<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.ProductInfo" %>
<% WebSession webSession = WebSession.getWebSession(session);
ProductInfo product = webSession.getProductSess().getSelectedProductInfo(); %>
<html>
<head><title>ItzEAS - Add Sub Product to Product</title></head>
<body>
<h2>Add Sub Product to <%= product.getProductname() %></h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/AddProductDetailServlet">
<input type="hidden" name="productid" value="<%= product.getProductID() %>">
Sub Product: <input type="text" name="subproductid"> <input type="text" name="subproductname">
<a href="#" onclick="window.open('../servlet/CommonSearchServlet?search=subproduct&name=' + document.forms[0].subproductname.value, 'picker'); return false;">pick</a><br>
Quantity: <input type="text" name="quantity" value="1"><br>
<input type="submit" value="Add">
</form>
<a href="../servlet/ProductDetailListServlet">Product Details</a> | <a href="../servlet/HomeServlet">Home</a>
</body>
</html>
