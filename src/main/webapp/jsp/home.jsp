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
<li><a href="../jsp/reversePaymentTrans.jsp">Reverse Payment</a></li>
<li><a href="../servlet/ServiceChargeListServlet">Service Charges</a></li>
<% } else if ("Merchant".equals(userType)) { %>
<li><a href="../servlet/DstrDlrListServlet?param=merchant">Distributors and Dealers</a></li>
<li><a href="../jsp/addDstrDlr.jsp">Add Distributor / Dealer</a></li>
<li><a href="../jsp/dstrDlrUpload.jsp">Upload Distributors / Dealers</a></li>
<li><a href="../servlet/FosUserListServlet">FOS Users</a></li>
<li><a href="../servlet/SubProductListServlet">Sub Products</a></li>
<li><a href="../servlet/ProductListServlet">Products</a></li>
<li><a href="../jsp/creditIndRequest.jsp">Credit Distributor / Dealer</a></li>
<li><a href="../jsp/creditFileUpload.jsp">Credit from a File</a></li>
<li><a href="../jsp/salesOrderAckno.jsp">Acknowledge Sales Orders</a></li>
<li><a href="../jsp/reverseCreditTrans.jsp">Reverse Credit</a></li>
<li><a href="../jsp/reversePaymentTrans.jsp">Reverse Payment</a></li>
<li><a href="../jsp/resetPassword.jsp">Reset Password</a></li>
<% } else if ("Distributor".equals(userType)) { %>
<li><a href="../jsp/creditDealerByDistributor.jsp">Credit Dealer</a></li>
<li><a href="../jsp/creditFosByDistributor.jsp">Credit FOS User</a></li>
<li><a href="../servlet/MerchantListServlet?param=distributorpay">Pay a Merchant</a></li>
<li><a href="../servlet/SalesOrderListServlet">Sales Orders</a></li>
<li><a href="../jsp/changePin.jsp">Change PIN</a></li>
<% } else { %>
<li><a href="../jsp/creditDistributorByDealer.jsp">Credit Distributor</a></li>
<li><a href="../servlet/MerchantListServlet?param=dealerpay">Pay a Merchant</a></li>
<li><a href="../jsp/changePin.jsp">Change PIN</a></li>
<% } %>
</ul>
Reports:
<ul>
<li><a href="../jsp/creditMerchantReport.jsp">Credits</a></li>
<% if (!"Admin".equals(userType)) { %>
<li><a href="../servlet/CommonSearchServlet?search=balance">Balance</a></li>
<li><a href="../jsp/accountStatementReport.jsp">Account Statement</a></li>
<% } %>
<li><a href="../jsp/merchantTransactionReport.jsp">Payments to Merchants</a></li>
<% if ("Admin".equals(userType) || "Merchant".equals(userType)) { %>
<li><a href="../jsp/creditReversalReport.jsp">Credit Reversals</a></li>
<li><a href="../jsp/serviceChargeReport.jsp">Service Charges</a></li>
<% } %>
<% if ("Merchant".equals(userType) || "Distributor".equals(userType)) { %>
<li><a href="../jsp/creditReportDistDlrWise.jsp">Credits by Distributor / Dealer</a></li>
<% } %>
<% if ("Merchant".equals(userType)) { %>
<li><a href="../jsp/commissionReport.jsp">Commissions</a></li>
<li><a href="../jsp/bulkBalanceReport.jsp">Balances</a></li>
<li><a href="../jsp/bulkTransactionReport.jsp">Transactions</a></li>
<% } %>
<% if ("Distributor".equals(userType)) { %>
<li><a href="../jsp/creditReportDistFosWise.jsp">Credits to FOS Users</a></li>
<li><a href="../servlet/CommonSearchServlet?search=distBulkBalReport">Dealer Balances</a></li>
<li><a href="../servlet/CommonSearchServlet?search=dealerListForDist">My Dealers</a></li>
<% } %>
<% if ("Distributor".equals(userType) || "Dealer".equals(userType)) { %>
<li><a href="../servlet/CommonSearchServlet?search=proStockReport">Stock</a></li>
<% } %>
</ul>
<ul>
<li><a href="../jsp/changePassword.jsp">Change Password</a></li>
<li><a href="../jsp/login.jsp">Login again</a></li>
</ul>
</body>
</html>
