<%@ page import="jisp.itzeas.common.WebSession" %>
<% WebSession webSession = WebSession.getWebSession(session); %>
<html>
<head><title>ItzEAS - Credit from a File</title></head>
<body>
<h2>Credit from a File</h2>
<%@ include file="message.jspf" %>
<p>Cash: a file without a header, one credit a line: request id, distributor/dealer code, amount.</p>
<form method="post" action="../servlet/CreditFileUploadServlet" enctype="multipart/form-data">
File: <input type="file" name="file"> <input type="submit" value="Upload">
</form>
<p>Products: a file without a header, one credit a line: request id, distributor/dealer code, product id, quantity.</p>
<form method="post" action="../servlet/CreditFileProductUploadServlet" enctype="multipart/form-data">
File: <input type="file" name="file"> <input type="submit" value="Upload">
</form>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
