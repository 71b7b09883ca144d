<%@ page import="jisp.itzeas.common.WebSession" %>
<% WebSession webSession = WebSession.getWebSession(session);
String userType = webSession.getCommonSess().getUserType(); %>
<html>
<head><title>ItzEAS - Home</title></head>
<body>
<h2>Welcome <%= webSession.getCommonSess().getUserName() %> (<%= userType %>)</h2>
<%@ include file="message.jspf" %>
<ul>
<% if ("Admin".equals(userType)) { %>
<li><a href="../servlet/AdminListServlet">Admins</a></li>
<li><a href="../jsp/addAdmin.jsp">Add Admin</a></li>
<li><a href="../servlet/MerchantListServlet?param=list">Merchants</a></li>
<li><a href="../jsp/addMerchant.jsp">Add Merchant</a></li>
<li><a href="../servlet/DstrDlrListServlet?param=admin">Distributors and Dealers</a></li>
<li><a href="../jsp/addDstrDlr.jsp">Add Distributor / Dealer</a></li>
<li><a href="../jsp/resetPassword.jsp">Reset Password</a></li>
<li><a href="../jsp/reverseCreditTrans.jsp">Reverse Credit</a></li>
<% } else if ("Merchant".equals(userType)) { %>
<li><a href="../servlet/DstrDlrListServlet?param=merchant">Distributors and Dealers</a></li>
<li><a href="../jsp/addDstrDlr.jsp">Add Distributor / Dealer</a></li>
<li><a href="../jsp/dstrDlrUpload.jsp">Upload Distributors / Dealers</a></li>
<li><a href="../servlet/FosUserListServlet">FOS Users</a></li>
<li><a href="../servlet/SubProductListServlet">Sub Products</a></li>
<li><a href="../servlet/ProductListServlet">Products</a></li>
<li><a href="../jsp/creditIndRequest.jsp">Credit Distributor / Dealer</a></li>
<li><a href="../jsp/creditFileUpload.jsp">Credit from a File</a></li>
<li><a href="../jsp/reverseCreditTrans.jsp">Reverse Credit</a></li>
<li><a href="../jsp/resetPassword.jsp">Reset Password</a></li>
<% } else if ("Distributor".equals(userType)) { %>
<li><a href="../jsp/creditDealerByDistributor.jsp">Credit Dealer</a></li>
<li><a href="../jsp/creditFosByDistributor.jsp">Credit FOS User</a></li>
<li><a href="../jsp/changePin.jsp">Change PIN</a></li>
<% } else { %>
<li><a href="../jsp/creditDistributorByDealer.jsp">Credit Distributor</a></li>
<li><a href="../jsp/changePin.jsp">Change PIN</a></li>
<% } %>
<li><a href="../jsp/changePassword.jsp">Change Password</a></li>
<li><a href="../jsp/login.jsp">Login again</a></li>
</ul>
</body>
</html>
