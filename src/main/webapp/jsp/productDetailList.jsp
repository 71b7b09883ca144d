<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.ProductInfo" %>
<% WebSession webSession = WebSession.getWebSession(session);
ProductInfo product = webSession.getProductSess().getSelectedProductInfo();
ProductInfo[] list = webSession.getProductSess().getProductDetailInfo(); %>
<html>
<head><title>ItzEAS - Product Details</title></head>
<body>
<h2>Product <%= product.getProductID() %> <%= product.getProductname() %></h2>
<%@ include file="message.jspf" %>
<table border="1">
<tr><th>Sub Product</th><th>Name</th><th>Quantity</th><th>Value</th></tr>
<% for (int i = 0; list != null && i < list.length; i++) { %>
<tr><td><a href="../jsp/modProductDetail.jsp?index=<%= i %>"><%= list[i].getSubProductID() %></a></td><td><%= list[i].getSubProductName() %></td>
<td><%= list[i].getQuantity() %></td><td><%= list[i].getValue() %></td></tr>
<% } %>
</table>
<a href="../jsp/addProductDetail.jsp">Add Sub Product</a> | <a href="../servlet/ProductListServlet">Products</a> | <a href="../servlet/HomeServlet">Home</a>
</body>
</html>
