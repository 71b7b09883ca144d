<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.ProductInfo" %>
<% WebSession webSession = WebSession.getWebSession(session);
if (request.getParameter("index") != null)
	webSession.getProductSess().setSelectedProductInfo(webSession.getProductSess().getProductInfo()[Integer.parseInt(request.getParameter("index"))]);
ProductInfo p = webSession.getProductSess().getSelectedProductInfo(); %>
<html>
<head><title>ItzEAS - Modify Product</title></head>
<body>
<h2>Modify Product</h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/ModProductServlet">
Id: <%= p.getProductID() %><input type="hidden" name="productid" value="<%= p.getProductID() %>">
<input type="hidden" name="merchantname" value="<%= p.getMerchantName() %>"><input type="hidden" name="productvalue" value="<%= p.getValue() %>"><br>
Name: <input type="text" name="productname" value="<%= p.getProductname() %>"><br>
Value: <%= p.getValue() %><br>
Distributor Discount %: <input type="text" name="distributordiscount" value="<%= p.getDistrubutorDiscount() %>"><br>
Dealer Discount %: <input type="text" name="dealerdiscount" value="<%= p.getDealerDiscount() %>"><br>
Status: <select name="productstatus"><option value="A" <%= "A".equals(p.getStatus()) ? "selected" : "" %>>Active</option>
<option value="D" <%= "D".equals(p.getStatus()) ? "selected" : "" %>>Inactive</option></select><br>
<input type="submit" value="Modify">
</form>
<a href="../servlet/ProductListServlet">Products</a> | <a href="../servlet/HomeServlet">Home</a>
</body>
</html>
