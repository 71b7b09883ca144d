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
<a href="../servlet/MerchantListServlet?param=distributorpay">Choose a merchant</a>
<% } else { %>
<form method="post" action="../servlet/DistributorPaymentServlet">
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
Amount: <input type="text" name="amount" value="0"><br>
<input type="submit" value="Pay">
</form>
<% } %>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
