<%@ page import="jisp.itzeas.common.WebSession" %>
<% WebSession webSession = WebSession.getWebSession(session); %>
<html>
<head><title>ItzEAS - Add Sub Product</title></head>
<body>
<h2>Add Sub Product</h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/AddSubProductServlet">
Name: <input type="text" name="subproductname"><br>
Value: <input type="text" name="subproductvalue" value="0"><br>
<input type="submit" value="Add">
</form>
<a href="../servlet/SubProductListServlet">Sub Products</a> | <a href="../servlet/HomeServlet">Home</a>
</body>
</html>
