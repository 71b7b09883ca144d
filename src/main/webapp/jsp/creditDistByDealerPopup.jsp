<%@ page import="jisp.itzeas.CreditTransferInfo" %>
<% CreditTransferInfo[] distributors = (CreditTransferInfo[]) request.getAttribute("onlydistributor"); %>
<html>
<head><title>ItzEAS - Distributors</title>
<script>
function pick(key, name)
{
	window.opener.document.forms[0].distributorKey.value = key;
	window.opener.document.forms[0].distributorName.value = name;
	window.close();
}
</script></head>
<body>
<table border="1">
<tr><th>Code</th><th>Name</th></tr>
<% for (int i = 0; distributors != null && i < distributors.length; i++) { %>
<tr><td><a href="#" onclick="pick('<%= distributors[i].getTo() %>', '<%= distributors[i].getToName() %>'); return false;"><%= distributors[i].getTo() %></a></td>
<td><%= distributors[i].getToName() %></td></tr>
<% } %>
</table>
</body>
</html>
