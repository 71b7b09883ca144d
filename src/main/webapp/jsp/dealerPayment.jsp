<%@ page import="jisp.itzeas.common.WebSession, jisp.itzeas.MerchantInfo" %>
<% WebSession webSession = WebSession.getWebSession(session);
if (request.getParameter("index") != null)
	webSession.getMerchantSess().setSelectedMerchantInfo(webSession.getMerchantSess().getMerchantInfo()[Integer.parseInt(request.getParameter("index"))]);
MerchantInfo m = webSession.getMerchantSess().getSelectedMerchantInfo(); %>
<%@ include file="fields.jspf" %>
<html>
<head><title>ItzEAS - Pay a Merchant</title></head>
<body>
<h2>Pay a Merchant</h2>
<%@ include file="message.jspf" %>
<% if (m == null) { %>
<a href="../servlet/MerchantListServlet?param=dealerpay">Choose a merchant</a>
<% } else { %>
<form method="post" action="../servlet/DealerPaymentServlet">
<input type="hidden" name="random" value="<%= System.currentTimeMillis() %>">
Merchant: <%= m.getMerchantName() %><input type="hidden" name="merchantKey" value="<%= m.getMerchantKey() %>">
<input type="hidden" name="merchantName" value="<%= m.getMerchantName() %>">
<input type="hidden" name="username" value="<%= webSession.getCommonSess().getUserName() %>">
<input type="hidden" name="verificationURL" value="<%= v(m.getVerifyCustomField()) %>">
<input type="hidden" name="internetenable" value="<%= v(m.getInternetTrans()) %>">
<input type="hidden" name="noofCustfield" value="<%= m.getNoFields() %>"><br>
<% String[] labels = {m.getCustomField1(), m.getCustomField2(), m.getCustomField3()};
for (int i = 0; i < 3; i++) {
	if (i < m.getNoFields()) { %>
<%= v(labels[i]) %>: <input type="text" name="customField<%= i + 1 %>"><br>
<% } else { %>
<input type="hidden" name="customField<%= i + 1 %>" value="">
<% } } %>
Pay: <select name="type"><option value="C">Cash</option><option value="P">Sub Product</option></select><br>
Sub Product: <input type="text" name="subproductid"> <input type="text" name="subproductname">
<a href="#" onclick="window.open('../servlet/CommonSearchServlet?search=dealerSubProduct&name=' + document.forms[0].subproductname.value, 'picker'); return false;">pick</a><br>
Amount: <input type="text" name="amount" value="0"><br>
<input type="submit" value="Pay">
</form>
<% } %>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
