<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.DstrDlrInfo" %>
<% WebSession webSession = WebSession.getWebSession(session);
boolean modify = "MOD".equals(request.getParameter("mode"));
if (modify && request.getParameter("index") != null)
	webSession.getDstrDlrSess().setSelectedDstrDlrInfo(webSession.getDstrDlrSess().getDstrDlrInfo()[Integer.parseInt(request.getParameter("index"))]);
DstrDlrInfo f = modify ? webSession.getDstrDlrSess().getSelectedDstrDlrInfo() : new DstrDlrInfo();
String merchantKey = webSession.getCommonSess().getUserKey(); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - FOS User</title></head>
<body>
<h2><%= modify ? "Modify" : "Add" %> FOS User</h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/AddModFosUserServlet">
<input type="hidden" name="mode" value="<%= modify ? "MOD" : "ADD" %>">
<input type="hidden" name="merchantKey" value="<%= merchantKey %>">
Distributor: <input type="text" name="distributorKey" value="<%= v(f.getParentKey()) %>"> <input type="text" name="distributorName" value="<%= v(f.getParentName()) %>">
<a href="../servlet/CommonSearchServlet?search=fordealeradd&merKey=<%= merchantKey %>" target="picker">pick</a><br>
Code: <input type="text" name="dstrdlrCode" value="<%= v(f.getDstrdlrCode()) %>" <%= modify ? "readonly" : "" %>><br>
Name: <input type="text" name="dstrdlrName" value="<%= v(f.getDstrdlrName()) %>"><br>
Mobile No: <input type="text" name="mobileNo" value="<%= v(f.getMobileNo()) %>"><br>
<% if (modify) { %>Status: <select name="status"><option value="A" <%= "A".equals(f.getStatus()) ? "selected" : "" %>>Active</option>
<option value="D" <%= "D".equals(f.getStatus()) ? "selected" : "" %>>Inactive</option></select><br><% } %>
<input type="submit" value="<%= modify ? "Modify" : "Add" %>">
</form>
<a href="../servlet/FosUserListServlet">FOS Users</a> | <a href="../servlet/HomeServlet">Home</a>
</body>
</html>
