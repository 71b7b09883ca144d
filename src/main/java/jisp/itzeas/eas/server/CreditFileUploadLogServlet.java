/*
 * Sends a file from the configured upload location to the client as a plain-text attachment,
 * choosing the file by the "Param" request parameter. Only the base name of that parameter is
 * used, and the response's attachment name is that base name.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jisp.base.server.PaymentGatewayMerchantProperties;

import org.apache.commons.io.FilenameUtils;

public class CreditFileUploadLogServlet extends HttpServlet{

	ILogger ilogger;

	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException
	{
    	
    	String filename = req.getParameter("Param");
    	String location = new PaymentGatewayMerchantProperties("ItzBillPayURL").getResource("ItzBillPayUploadLocation", "");
    	// FilenameUtils.getName keeps only the last path segment, e.g. "a/b/req.log" becomes
    	// "req.log", so the file always resolves inside the configured location.
    	File downloadFile = new File(location + FilenameUtils.getName(filename));
    	String dd = req.getParameter("loge4rfile");
    	filename = filename.replace(':', '$');
    	
    	resp.setContentType("text/plain");
    	resp.setHeader("Content-Disposition","attachment;filename="+downloadFile.getName());
		
    	FileInputStream fis = new FileInputStream(downloadFile);
		ServletOutputStream out = resp.getOutputStream();
		try{
		
	    	byte[] buffer = new byte[40000096];
	    	int len;
	    	int Sizelen=0;
	    	// read returns -1 at the end of the file, which ends the copy; both streams are closed
	    	// in finally even if writing fails.
	    	while ((len = fis.read(buffer)) >= 0)
	    	{
	    		Sizelen+=len;
	    		out.write(buffer, 0, len);
	    	}
	    	out.flush();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			out.close();
	    	fis.close();
		}
	
    }
	/**
	 * Uses the logger when set, otherwise standard output.
	 */
	private void println(ILogger ilogger,String msg,LogType logType)
	{
		if(ilogger!=null)
		{
			ilogger.println(msg,logType);
		}
		else
		{
			System.out.println(msg);
		}
	}

}
