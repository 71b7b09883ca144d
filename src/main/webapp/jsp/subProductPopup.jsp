<%@ page import="jisp.itzeas.SubProductInfo" %>
<% SubProductInfo[] list = (SubProductInfo[]) request.getAttribute("subproduct"); %>
<html>
<head><title>ItzEAS - Sub Products</title>
<script>
function pick(id, name)
{
	window.opener.document.forms[0].subproductid.value = id;
	window.opener.document.forms[0].subproductname.value = name;
	window.close();
}
</script></head>
<body>
<table border="1">
<tr><th>Id</th><th>Name</th><th>Value</th></tr>
<% for (int i = 0; list != null && i < list.length; i++) { %>
<tr><td><a href="#" onclick="pick('<%= list[i].getSubproductID() %>', '<%= list[i].getSubProductname() %>'); return false;"><%= list[i].getSubproductID() %></a></td>
<td><%= list[i].getSubProductname() %></td><td><%= list[i].getValue() %></td></tr>
<% } %>
</table>
</body>
</html>
