<%@ page import="jisp.itzeas.MerchantInfo" %>
<% MerchantInfo[] merchants = (MerchantInfo[]) request.getAttribute("merchant"); %>
<html>
<head><title>ItzEAS - Merchants</title>
<script>
function pick(key, name)
{
	window.opener.document.forms[0].merchantKey.value = key;
	window.opener.document.forms[0].merchantName.value = name;
	window.close();
}
</script></head>
<body>
<table border="1">
<tr><th>Key</th><th>Name</th></tr>
<% for (int i = 0; merchants != null && i < merchants.length; i++) { %>
<tr><td><a href="#" onclick="pick('<%= merchants[i].getMerchantKey() %>', '<%= merchants[i].getMerchantName() %>'); return false;"><%= merchants[i].getMerchantKey() %></a></td>
<td><%= merchants[i].getMerchantName() %></td></tr>
<% } %>
</table>
</body>
</html>
