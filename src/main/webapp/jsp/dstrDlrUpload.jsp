<%@ page import="jisp.itzeas.common.WebSession" %>
<% WebSession webSession = WebSession.getWebSession(session); %>
<html>
<head><title>ItzEAS - Upload Distributors / Dealers</title></head>
<body>
<h2>Upload Distributors / Dealers</h2>
<%@ include file="message.jspf" %>
<p>A CSV file without a header, one distributor or dealer a line, 16 columns: code, distributor code (dealers; may be empty),
name, type (D or L), address 1, address 2, city, state, pincode, email, mobile no, terminal no, PAN no, PIN (4 digits),
PIN required (Y/N), mobile verified (Y/N).</p>
<form method="post" action="../servlet/DstrDlrUploadServlet" enctype="multipart/form-data">
File: <input type="file" name="file"><br>
<input type="submit" value="Upload">
</form>
<a href="../servlet/HomeServlet">Home</a>
</body>
</html>
