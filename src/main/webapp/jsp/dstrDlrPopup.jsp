<%@ page import="jisp.itzeas.DstrDlrInfo" %>
<% DstrDlrInfo[] list = (DstrDlrInfo[]) request.getAttribute("dealer"); %>
<html>
<head><title>ItzEAS - Distributors and Dealers</title>
<script>
function pick(code, name)
{
	window.opener.document.forms[0].dstrdlrCode.value = code;
	window.opener.document.forms[0].dstrdlrName.value = name;
	window.close();
}
</script></head>
<body>
<form method="get" action="../servlet/CommonSearchServlet">
<input type="hidden" name="search" value="dealer"><input type="hidden" name="searchByName" value="<%= request.getParameter("searchByName") %>">
Name: <input type="text" name="name"> <input type="submit" value="Search">
</form>
<table border="1">
<tr><th>Code</th><th>Name</th></tr>
<% for (int i = 0; list != null && i < list.length; i++) { %>
<tr><td><a href="#" onclick="pick('<%= list[i].getDstrdlrCode() %>', '<%= list[i].getDstrdlrName() %>'); return false;"><%= list[i].getDstrdlrCode() %></a></td>
<td><%= list[i].getDstrdlrName() %></td></tr>
<% } %>
</table>
</body>
</html>
