<%@ page import="jisp.itzeas.SubProductInfo" %>
<% SubProductInfo[] list = (SubProductInfo[]) request.getAttribute("subproduct"); %>
<html>
<head><title>ItzEAS - Sub Products in Stock</title>
<script>
function pick(id, name, value)
{
	window.opener.document.forms[0].subproductid.value = id;
	window.opener.document.forms[0].subproductname.value = name;
	window.opener.document.forms[0].amount.value = value;
	window.close();
}
</script></head>
<body>
<table border="1">
<tr><th>Id</th><th>Name</th><th>Value</th><th>In Stock</th></tr>
<% for (int i = 0; list != null && i < list.length; i++) { %>
<tr><td><a href="#" onclick="pick('<%= list[i].getSubproductID() %>', '<%= list[i].getSubProductname() %>', '<%= list[i].getValue() %>'); return false;"><%= list[i].getSubproductID() %></a></td>
<td><%= list[i].getSubProductname() %></td><td><%= list[i].getValue() %></td><td><%= list[i].getSubProductQuantity() %></td></tr>
<% } %>
</table>
</body>
</html>
