<%@ page import="jisp.itzeas.common.WebSession" %>
<% WebSession webSession = WebSession.getWebSession(session); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Add Merchant</title></head>
<body>
<h2>Add Merchant</h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/AddMerchantServlet"
	onsubmit="if (this.merchantpassword.value != this.conpassword.value) { alert('The passwords differ'); return false; }">
Merchant Key: <input type="text" name="merchantKey"><br>
Merchant Name: <input type="text" name="merchantName"><br>
User Name: <input type="text" name="merchantusername"><br>
Password: <input type="password" name="merchantpassword"><br>
Confirm Password: <input type="password" name="conpassword"><br>
Address: <input type="text" name="addr1"> <input type="text" name="addr2"><br>
City: <input type="text" name="city"> State: <input type="text" name="state"> Pincode: <input type="text" name="pincode"><br>
Credit Distributors: <%= yesNo("creditDstr", "Y") %> Credit Dealers: <%= yesNo("creditDlr", "Y") %><br>
Distributor Commission %: <input type="text" name="dstrCommission" value="0">
Dealer Commission %: <input type="text" name="dlrCommission" value="0"><br>
Dealer to Distributor: <%= yesNo("dlrTodstr", "Y") %> Distributor to Customer: <%= yesNo("dstrTocust", "Y") %><br>
Mobile: <%= yesNo("enbMobile", "Y") %> Terminal: <%= yesNo("enbTerminal", "N") %> Internet: <%= yesNo("enbInternet", "Y") %>
Notify by SMS: <%= yesNo("notify", "Y") %><br>
Maximum Credit Amount: <input type="text" name="maxCreditAmt" value="0"><br>
Merchant URL: <input type="text" name="merchantURL"><br>
Custom Fields (0-3): <input type="text" name="noCustom" value="0">
<input type="text" name="custField1"> <input type="text" name="custField2"> <input type="text" name="custField3"><br>
Verify Custom Fields: <%= yesNo("verifyCustomField", "N") %> Verify URL: <input type="text" name="verifyURL"><br>
<input type="submit" value="Add">
</form>
<a href="../servlet/MerchantListServlet?param=list">Merchants</a> | <a href="../servlet/HomeServlet">Home</a>
</body>
</html>
