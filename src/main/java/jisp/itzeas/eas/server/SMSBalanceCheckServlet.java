package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;
import eleclipse.util.log.Logger;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jisp.base.report.server.IReportContext;
import jisp.base.server.PaymentGatewayMerchantProperties;
import jisp.cvms.RequestProcessing;
import jisp.itzeas.AccountInfo;
import jisp.itzeas.UserInfo;
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.server.BalanceHelper;
import jisp.itzeas.server.ItzEASLoginHelper;
import jisp.paymentgw.DataValidation;

/**
 * This class returns a user's account balance for SMS requests from allowed IPs.
 */
public class SMSBalanceCheckServlet extends HttpServlet {

	
	Logger ilogger;
	DataValidation dv;
	RequestProcessing rp;
	private static String ips;
	PaymentGatewayMerchantProperties pgmp = null;

	/**
	    *init method used to fetch resource for SMS Facility.
	    */
	public void init() throws ServletException {
		pgmp = new PaymentGatewayMerchantProperties("SMS");
		dv = new DataValidation();
		rp = new RequestProcessing();
		ips = pgmp.getResource("ItzCashIPList", "127.0.0.10");

	}

	protected void doPost(HttpServletRequest request,HttpServletResponse response)throws ServletException,IOException{

		HttpSession session = null;


		String mobileno = null;
		String merchantKey = null;
		boolean flag = false ;
		int statusCode = -3004;
		String statusMessage = "";
		PrintWriter out = response.getWriter();
		session = request.getSession(false);
		IReportContext reportContex = (IReportContext)getServletContext().getAttribute("WebContext");
		if (session == null)
		session = request.getSession(true);


		try
		{

			Enumeration paramNames = request.getParameterNames();

			while (paramNames.hasMoreElements()) 
			{
				String paramName = (String) paramNames.nextElement();
				String value[] = request.getParameterValues(paramName);

				// Mobile number, with a leading "91" country code stripped
				if (paramName.equals("mobileno")) {

					mobileno = value[0];
					int j=mobileno.length();
					if(j==12)
					{
						if((mobileno.substring(0,2)).equals("91"))
						{
							mobileno=mobileno.substring(j-10);
						}
						else
							System.err.println("invalid number");

					}

				}
				if(paramName.equals("merchanttypekey")){
					merchantKey = value[0];
				}


			}

			StringTokenizer stk = new StringTokenizer (ips, ",");

			String clientIP = request.getRemoteAddr();
			String valIP = null;

			while (stk.hasMoreElements()) {
				valIP = (String) stk.nextElement();
				if (clientIP.equals(valIP)) {
					flag = true;
					break;
				}
			}
			println(ilogger,"SMS Balance Check : "+merchantKey+","+mobileno+","+clientIP,LogType.INFO);

			if (flag) {

			//Validate Data 
			if(validateData(merchantKey,mobileno)){
				
			//Fetch UserInfo By MobileNo and MerchantKey
			UserInfo info = new ItzEASLoginHelper(reportContex).getUserInfoByMobileNo(mobileno,merchantKey);

				if(info != null){
					String userKey = info.getUserKey();
					
			//Fetch Balance for particular User
			BalanceHelper bHelper=new BalanceHelper(reportContex);
			AccountInfo accInfo = null;
			accInfo = bHelper.getSMSInformation(userKey);

			double balance = accInfo.getBalance();
			String merchantName = accInfo.getMerchantName();
			
			//Return the balance and statusCode
			statusCode = 0;			
			statusMessage = "Your Account Balance with "+merchantName+" is Rs."+NumberUtil.getFormattedAmount(balance,2)+"";
				
			}else{
				
				//Response to Client if incoming MobileNo and MerchantKey is Invalid
				statusMessage = "Please Insert Valid Mobile Number and Merchant Key";
				}

			}else{

					//Response to Client if incoming Data is Invalid
					statusMessage = "Invalid Input Details";
				}
			}else{
	
					//Response to Client if IP is Not Valid
					statusCode = -4000;	
					statusMessage = "You are not authorised to access this page";
				}
			
		}catch (Exception e) {
			e.printStackTrace();
			}
		
			//will be printed if statusCode is Negative
			if(statusCode<0){
		println(ilogger,"SMS Balance Check Password  : "+statusCode+","+statusMessage,LogType.INFO);
			}
			//Response to Client For Success and Error with either Balance or Error
				out.println(statusCode+","+statusMessage);
		}
	
	private void println(ILogger logger,String message,LogType type)
	{
		if(logger != null)
			logger.println(message,type);
		else
			System.out.println(message);
	}	
	
		
	//Validate Data for MobileNumber and MerchantKey
	private boolean validateData(String merchantKey, String mobileNumber){
		DataValidation validationBean = new DataValidation();
		return validationBean.validateMerchantKey(merchantKey) &&  validationBean.validateMobileNumber(mobileNumber);
	}
}
