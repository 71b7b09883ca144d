<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.ProductInfo" %>
<% WebSession webSession = WebSession.getWebSession(session);
if (request.getParameter("index") != null)
	webSession.getProductSess().setSelectedProductDetailInfo(webSession.getProductSess().getProductDetailInfo()[Integer.parseInt(request.getParameter("index"))]);
ProductInfo d = webSession.getProductSess().getSelectedProductDetailInfo(); %>
<html>
<head><title>ItzEAS - Modify Product Detail</title></head>
<body>
<h2>Modify <%= d.getSubProductName() %> in <%= d.getProductname() %></h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/ModProductDetailServlet">
<input type="hidden" name="productid" value="<%= d.getProductID() %>"><input type="hidden" name="productname" value="<%= d.getProductname() %>">
<input type="hidden" name="subproductid" value="<%= d.getSubProductID() %>"><input type="hidden" name="subproductname" value="<%= d.getSubProductName() %>">
Quantity: <input type="text" name="quantity" value="<%= d.getQuantity() %>"><br>
<input type="submit" value="Modify">
</form>
<a href="../servlet/ProductDetailListServlet">Product Details</a> | <a href="../servlet/HomeServlet">Home</a>
</body>
</html>
