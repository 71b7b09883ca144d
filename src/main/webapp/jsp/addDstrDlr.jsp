<%@ page import="jisp.itzeas.common.WebSession" %>
<% WebSession webSession = WebSession.getWebSession(session);
boolean merchant = "Merchant".equals(webSession.getCommonSess().getUserType()); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Add Distributor / Dealer</title></head>
<body>
<h2>Add Distributor / Dealer</h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/AddDstrDlrServlet">
Merchant: <input type="text" name="merchantKey" <%= merchant ? "readonly value=\"" + webSession.getCommonSess().getUserKey() + "\"" : "" %>>
<input type="text" name="merchantName">
<% if (!merchant) { %><a href="../servlet/CommonSearchServlet?search=activeMerchant" target="picker">pick</a><% } %><br>
Type: <select name="type"><option value="D">Distributor</option><option value="L">Dealer</option></select><br>
Distributor (dealers only): <input type="text" name="distributorKey"> <input type="text" name="distributorName">
<a href="#" onclick="window.open('../servlet/CommonSearchServlet?search=fordealeradd&merKey=' + document.forms[0].merchantKey.value, 'picker'); return false;">pick</a><br>
Code: <input type="text" name="dstrdlrCode"> Name: <input type="text" name="dstrdlrName"><br>
Address: <input type="text" name="addr1"> <input type="text" name="addr2"><br>
City: <input type="text" name="city"> State: <input type="text" name="state"> Pincode: <input type="text" name="pincode"><br>
Email: <input type="text" name="email"> Mobile No: <input type="text" name="mobileNo"><br>
Terminal No: <input type="text" name="terminalNo"> PAN No: <input type="text" name="panNo"><br>
PIN: <input type="text" name="pin"> PIN Required: <%= yesNo("reqPIN", "N") %><br>
Deduct Initial Charge: <%= yesNo("initialCharge", "N") %><br>
<input type="submit" value="Add">
</form>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
