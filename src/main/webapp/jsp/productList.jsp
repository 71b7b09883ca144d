<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.ProductInfo" %>
<% WebSession webSession = WebSession.getWebSession(session);
ProductInfo[] list = webSession.getProductSess().getProductInfo(); %>
<html>
<head><title>ItzEAS - Products</title></head>
<body>
<h2>Products</h2>
<%@ include file="message.jspf" %>
<table border="1">
<tr><th>Id</th><th>Name</th><th>Value</th><th>Distributor Discount %</th><th>Dealer Discount %</th><th>Status</th><th></th></tr>
<% for (int i = 0; list != null && i < list.length; i++) { %>
<tr><td><a href="../servlet/ProductDetailListServlet?extRec=<%= i %>"><%= list[i].getProductID() %></a></td><td><%= list[i].getProductname() %></td>
<td><%= list[i].getValue() %></td><td><%= list[i].getDistrubutorDiscount() %></td><td><%= list[i].getDealerDiscount() %></td>
<td><%= list[i].getStatus() %></td><td><a href="../jsp/modProduct.jsp?index=<%= i %>">Modify</a></td></tr>
<% } %>
</table>
<a href="../jsp/addProduct.jsp">Add Product</a> | <a href="../servlet/HomeServlet">Home</a>
</body>
</html>
