<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.DstrDlrInfo" %>
<% WebSession webSession = WebSession.getWebSession(session);
if (request.getParameter("index") != null)
	webSession.getDstrDlrSess().setSelectedDstrDlrInfo(webSession.getDstrDlrSess().getDstrDlrInfo()[Integer.parseInt(request.getParameter("index"))]);
DstrDlrInfo d = webSession.getDstrDlrSess().getSelectedDstrDlrInfo(); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Modify Distributor / Dealer</title></head>
<body>
<h2>Modify <%= "D".equals(d.getType()) ? "Distributor" : "Dealer" %></h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/ModDstrDlrServlet">
Merchant: <%= v(d.getMerchantName()) %><input type="hidden" name="merchantKey" value="<%= v(d.getMerchantKey()) %>">
<input type="hidden" name="merchantName" value="<%= v(d.getMerchantName()) %>"><br>
Code: <%= d.getDstrdlrCode() %><input type="hidden" name="dstrdlrCode" value="<%= d.getDstrdlrCode() %>">
<input type="hidden" name="type" value="<%= v(d.getType()) %>">
User Name: <%= v(d.getUserName()) %><input type="hidden" name="viewName" value="<%= v(d.getUserName()) %>"><br>
Name: <input type="text" name="dstrdlrName" value="<%= v(d.getDstrdlrName()) %>"><br>
<% if ("L".equals(d.getType())) { %>
Distributor: <input type="text" name="distributorKey" value="<%= v(d.getParentKey()) %>"> <input type="text" name="distributorName" value="<%= v(d.getParentName()) %>">
<a href="../servlet/CommonSearchServlet?search=fordealeradd&merKey=<%= v(d.getMerchantKey()) %>" target="picker">pick</a><br>
<% } else { %>
<input type="hidden" name="distributorKey" value="<%= v(d.getParentKey()) %>"><input type="hidden" name="distributorName" value="<%= v(d.getParentName()) %>">
<% } %>
Address: <input type="text" name="addr1" value="<%= v(d.getAddress1()) %>"> <input type="text" name="addr2" value="<%= v(d.getAddress2()) %>"><br>
City: <input type="text" name="city" value="<%= v(d.getCity()) %>"> State: <input type="text" name="state" value="<%= v(d.getState()) %>">
Pincode: <input type="text" name="pincode" value="<%= v(d.getPincode()) %>"><br>
Email: <input type="text" name="email" value="<%= v(d.getEmail()) %>"> Mobile No: <input type="text" name="mobileNo" value="<%= v(d.getMobileNo()) %>"><br>
Terminal No: <input type="text" name="terminalNo" value="<%= v(d.getTerminalNo()) %>"> PAN No: <input type="text" name="panNo" value="<%= v(d.getPanNo()) %>"><br>
PIN: <input type="text" name="pin" value="<%= v(d.getPin()) %>"> PIN Required: <%= yesNo("reqPIN", d.getReqpin()) %>
Mobile Verified: <%= yesNo("mobVerified", d.getMobverified()) %><input type="hidden" name="posEnb" value="<%= v(d.getEnbTerminal()) %>"><br>
Status: <select name="status"><option value="A" <%= "A".equals(d.getStatus()) ? "selected" : "" %>>Active</option>
<option value="D" <%= "D".equals(d.getStatus()) ? "selected" : "" %>>Inactive</option></select><br>
<input type="submit" value="Modify">
</form>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
