/*
 * Answers a request for a user's balance and last transactions with one plain-text line of the
 * form "statusCode,message". The mobileno and merchanttypekey parameters are read first. The
 * caller's remote address must then appear in the comma-separated list that init loads into the
 * static ips field. The inputs are validated, the user is looked up by mobile number and merchant
 * key, and the recent transactions are formatted into the message. The status stays at -3004
 * unless the user is found (0) or the address is not listed (-4000).
 */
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
import jisp.itzeas.MerchantPaymentInfo;
import jisp.itzeas.UserInfo;
import jisp.itzeas.common.DateUtil;
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.server.ItzEASLoginHelper;
import jisp.itzeas.server.MerchantPaymentHelper;
import jisp.paymentgw.DataValidation;

public class SMSTransactionDetailsServlet extends HttpServlet {
	Logger ilogger;
	DataValidation dv;
	RequestProcessing rp;
	/**
	 * Static, so every call of init on any instance overwrites the one list that all instances
	 * read in doPost.
	 */
	private static String ips;
	PaymentGatewayMerchantProperties pgmp;
	
	public void init()throws ServletException{
		pgmp=new PaymentGatewayMerchantProperties("SMS");
		dv=new DataValidation();
		rp=new RequestProcessing();
		ips=pgmp.getResource("ItzCashIPList","127.0.0.10");
	}
	protected void doPost(HttpServletRequest request, HttpServletResponse response) 
			throws ServletException,IOException {
		String mobileNo=null;
		String merchantKey=null;
		boolean isAuthorised=false;
		// Stays -3004 when validation fails, when no user matches, or when an exception is thrown.
		int statusCode = -3004;
		String message = "";
		PrintWriter out = response.getWriter();
		HttpSession session=request.getSession(false);
		IReportContext rc = (IReportContext) getServletContext().getAttribute("WebContext");
		if( session == null) {
			session = request.getSession(true);	
			
		}
		try {
			Enumeration enumeration=request.getParameterNames();
			while(enumeration.hasMoreElements()){
				String paramName=(String)enumeration.nextElement();
				String[] paramValues=request.getParameterValues(paramName);
				// Only the first value of a repeated parameter is used.
				if(paramName.equals("mobileno")){
					mobileNo=paramValues[0];
					int numLength=mobileNo.length();
					// A 12-digit number starting with 91 keeps its last ten digits, so
					// "910123456789" becomes "0123456789". Numbers of any other length reach
					// validateData unchanged.
					if(numLength==12){
						if((mobileNo.substring(0,2)).equals("91")){
							mobileNo=mobileNo.substring(numLength-10);
						}else{
							System.err.println("invalid number");
						}
					}
				}else if(paramName.equals("merchanttypekey")){
					merchantKey=paramValues[0];
				}
			}
			
			StringTokenizer st=new StringTokenizer(ips,",");
			String ipaddress=request.getRemoteAddr();
			while(st.hasMoreElements()){
				// Each list entry must equal the remote address exactly, so a space next to a
				// comma in the property stops that entry from matching.
				if(ipaddress.equals(st.nextElement())){
					isAuthorised=true;
					break;
				}
			}
			if(isAuthorised){
				boolean validFlag=validateData(merchantKey, mobileNo);
				if(	validFlag){
					ItzEASLoginHelper loginhelper=new ItzEASLoginHelper(rc);
					UserInfo userinfo=loginhelper.getUserInfoByMobileNo(mobileNo, merchantKey);
					if(userinfo!=null){
						String userkey=userinfo.getUserKey();
						MerchantPaymentHelper mph=new MerchantPaymentHelper(rc);
						// The balance comes from element 0, and the rows are numbered from 1 in
						// the order the helper returns them.
						MerchantPaymentInfo mpinfo[]=mph.getLast3transactions(userkey);
						int len=mpinfo.length;
						if(len>0){
							message="Your Available Balance Rs. "+mpinfo[0].getBalance()+"\n"+
									"Last "+len+" Transactions are \n";
							for(int i=0;i<len;i++){
								message=message+(i+1)+") Order ID :"+mpinfo[i].getOrderId()+
								" Date :"+DateUtil.formatDate(mpinfo[i].getTransactiondate(),"dd/MM/yyyy")+
								" Amount Rs.:"+NumberUtil.getFormattedAmount(mpinfo[i].getAmount(),2)+"\n";
							}
						}else{
							message="You have not done any transaction";
						}
						statusCode=0;
					}else{
						message="Please Insert Valid Mobile Number and Merchant Key";
					}
				}else{
					message="Invalid Input Details";
				}
			}else{
				statusCode=-4000;
				message="You are not authorised to access this page";
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Only negative outcomes are logged.
		if(statusCode<0)
			println(ilogger, "SMS Know Last 3 Transaction  : "+statusCode+","+message,LogType.INFO);
		out.println(statusCode+","+message);
	}
	
	/**
	 * Falls back to standard output when no logger is given.
	 */
	private void println(ILogger logger, String msg,LogType type){		
		if(logger != null){
			logger.println(msg,type);
		}else{				
			System.out.println(msg);
		}
	}

	/**
	 * Both checks always run, and the result is true only when both pass. A local DataValidation
	 * is used here, not the dv field.
	 */
	private boolean validateData(String merchantKey, String mobileNo) {
		DataValidation dv=new DataValidation();
		boolean mkeyFlag=dv.validateMerchantKey(merchantKey);
		boolean mnoFlag=dv.validateMobileNumber(mobileNo);
		return mkeyFlag && mnoFlag;
	}
	
}
