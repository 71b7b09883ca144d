<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.SubProductInfo" %>
<% WebSession webSession = WebSession.getWebSession(session);
SubProductInfo[] list = webSession.getSubProductSess().getSubProductInfo(); %>
<html>
<head><title>ItzEAS - Sub Products</title></head>
<body>
<h2>Sub Products</h2>
<%@ include file="message.jspf" %>
<table border="1">
<tr><th>Id</th><th>Name</th><th>Value</th><th>Status</th></tr>
<% for (int i = 0; list != null && i < list.length; i++) { %>
<tr><td><a href="../jsp/modSubProduct.jsp?index=<%= i %>"><%= list[i].getSubproductID() %></a></td><td><%= list[i].getSubProductname() %></td>
<td><%= list[i].getValue() %></td><td><%= list[i].getStatus() %></td></tr>
<% } %>
</table>
<a href="../jsp/addSubProduct.jsp">Add Sub Product</a> | <a href="../servlet/HomeServlet">Home</a>
</body>
</html>
