<%@ page import="jisp.itzeas.ProductInfo" %>
<% ProductInfo[] list = (ProductInfo[]) request.getAttribute("product"); %>
<html>
<head><title>ItzEAS - Products in Stock</title>
<script>
function pick(id, name, value)
{
	window.opener.document.forms[0].productid.value = id;
	window.opener.document.forms[0].productname.value = name;
	window.opener.document.forms[0].productvalue.value = value;
	window.close();
}
</script></head>
<body>
<table border="1">
<tr><th>Id</th><th>Name</th><th>Value</th><th>In Stock</th></tr>
<% for (int i = 0; list != null && i < list.length; i++) { %>
<tr><td><a href="#" onclick="pick('<%= list[i].getProductID() %>', '<%= list[i].getProductname() %>', '<%= list[i].getValue() %>'); return false;"><%= list[i].getProductID() %></a></td>
<td><%= list[i].getProductname() %></td><td><%= list[i].getValue() %></td><td><%= list[i].getQuantity() %></td></tr>
<% } %>
</table>
</body>
</html>
