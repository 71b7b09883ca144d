<%@ page import="jisp.itzeas.CreditTransferInfo" %>
<% CreditTransferInfo[] dealers = (CreditTransferInfo[]) request.getAttribute("fosOfDist"); %>
<html>
<head><title>ItzEAS - FOS Users</title>
<script>
function pick(key, name)
{
	window.opener.document.forms[0].fosKey.value = key;
	window.opener.document.forms[0].fosName.value = name;
	window.close();
}
</script></head>
<body>
<table border="1">
<tr><th>Code</th><th>Name</th></tr>
<% for (int i = 0; dealers != null && i < dealers.length; i++) { %>
<tr><td><a href="#" onclick="pick('<%= dealers[i].getTo() %>', '<%= dealers[i].getToName() %>'); return false;"><%= dealers[i].getTo() %></a></td>
<td><%= dealers[i].getToName() %></td></tr>
<% } %>
</table>
</body>
</html>
