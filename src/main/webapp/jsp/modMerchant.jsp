<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.MerchantInfo" %>
<% WebSession webSession = WebSession.getWebSession(session);
if (request.getParameter("index") != null)
	webSession.getMerchantSess().setSelectedMerchantInfo(webSession.getMerchantSess().getMerchantInfo()[Integer.parseInt(request.getParameter("index"))]);
MerchantInfo m = webSession.getMerchantSess().getSelectedMerchantInfo(); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Modify Merchant</title></head>
<body>
<h2>Modify Merchant</h2>
<%@ include file="message.jspf" %>
<form method="post" action="../servlet/ModMerchantServlet">
Merchant Key: <%= m.getMerchantKey() %><input type="hidden" name="merchantKey" value="<%= v(m.getMerchantKey()) %>"><br>
Merchant Name: <input type="text" name="merchantName" value="<%= v(m.getMerchantName()) %>"><br>
User Name: <%= m.getUsername() %><input type="hidden" name="merchantusername" value="<%= v(m.getUsername()) %>"><br>
Address: <input type="text" name="addr1" value="<%= v(m.getAddr1()) %>"> <input type="text" name="addr2" value="<%= v(m.getAddr2()) %>"><br>
City: <input type="text" name="city" value="<%= v(m.getCity()) %>"> State: <input type="text" name="state" value="<%= v(m.getState()) %>">
Pincode: <input type="text" name="pincode" value="<%= v(m.getPincode()) %>"><br>
Credit Distributors: <%= yesNo("creditDstr", m.getCreditDstr()) %> Credit Dealers: <%= yesNo("creditDlr", m.getCreditDlr()) %><br>
Distributor Commission %: <input type="text" name="dstrCommission" value="<%= v(m.getDstrCommission()) %>">
Dealer Commission %: <input type="text" name="dlrCommission" value="<%= v(m.getDlrCommission()) %>"><br>
Dealer to Distributor: <%= yesNo("dlrTodstr", m.getDlrToDstr()) %> Distributor to Customer: <%= yesNo("dstrTocust", m.getDstrToCustomer()) %><br>
Mobile: <%= yesNo("enbMobile", m.getMobileTrans()) %> Terminal: <%= yesNo("enbTerminal", m.getTerminalTrans()) %>
Internet: <%= yesNo("enbInternet", m.getInternetTrans()) %> Notify by SMS: <%= yesNo("notify", m.getNotifySMS()) %><br>
Maximum Credit Amount: <input type="text" name="maxCreditAmt" value="<%= v(m.getMaxCreditAmount()) %>"><br>
Merchant URL: <input type="text" name="merchantURL" value="<%= v(m.getMerchantURL()) %>"><br>
Custom Fields (0-3): <input type="text" name="noCustom" value="<%= v(m.getNoFields()) %>">
<input type="text" name="custField1" value="<%= v(m.getCustomField1()) %>"> <input type="text" name="custField2" value="<%= v(m.getCustomField2()) %>">
<input type="text" name="custField3" value="<%= v(m.getCustomField3()) %>"><br>
Verify Custom Fields: <%= yesNo("verifyCustomField", m.getVerifyCustomField()) %>
Verify URL: <input type="text" name="verifyURL" value="<%= v(m.getVerifyURL()) %>"><br>
<input type="hidden" name="type" value="<%= v(m.getType()) %>">
Status: <select name="status"><option value="A" <%= "A".equals(m.getStatus()) ? "selected" : "" %>>Active</option>
<option value="D" <%= "D".equals(m.getStatus()) ? "selected" : "" %>>Inactive</option></select><br>
<input type="submit" value="Modify">
</form>
<a href="../servlet/MerchantListServlet?param=list">Merchants</a> | <a href="../servlet/HomeServlet">Home</a>
</body>
</html>
