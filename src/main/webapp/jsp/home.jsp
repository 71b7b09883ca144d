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
<% } %>
<li><a href="../jsp/changePassword.jsp">Change Password</a></li>
<li><a href="../jsp/login.jsp">Login again</a></li>
</ul>
</body>
</html>
