<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.SubProductInfo" %>
<% WebSession webSession = WebSession.getWebSession(session);
if (request.getParameter("index") != null)
	webSession.getSubProductSess().setSelectedSubProductInfo(webSession.getSubProductSess().getSubProductInfo()[Integer.parseInt(request.getParameter("index"))]);
SubProductInfo s = webSession.getSubProductSess().getSelectedSubProductInfo(); %>
<html>
<head><title>ItzEAS - Modify Sub Product</title></head>
<body>
<h2>Modify Sub Product</h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/ModSubProductServlet">
Id: <%= s.getSubproductID() %><input type="hidden" name="subproductid" value="<%= s.getSubproductID() %>"><br>
Name: <input type="text" name="subproductname" value="<%= s.getSubProductname() %>"><br>
Value: <input type="text" name="subproductvalue" value="<%= s.getValue() %>"><br>
Status: <select name="subproductstatus"><option value="A" <%= "A".equals(s.getStatus()) ? "selected" : "" %>>Active</option>
<option value="D" <%= "D".equals(s.getStatus()) ? "selected" : "" %>>Inactive</option></select><br>
<input type="submit" value="Modify">
</form>
<a href="../servlet/SubProductListServlet">Sub Products</a> | <a href="../servlet/HomeServlet">Home</a>
</body>
</html>
