/*
 * Handles a merchant-edit form post. It checks the session for a login marker, copies the posted
 * fields into a MerchantInfo, and asks MerchantHelper to update the record. The modifier name and
 * modification time come from the WebSession user and the database clock, and the same two values
 * are stamped on an AuditLogInfo that AuditLogHelper records only once the update succeeds. Every
 * outcome message is placed on the WebSession through setException. The request then goes to
 * either the merchant edit page or the login page.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jisp.base.report.server.IReportContext;
import jisp.itzeas.AuditLogInfo;
import jisp.itzeas.MerchantInfo;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.AuditLogHelper;
import jisp.itzeas.server.MerchantHelper;

public class ModMerchantServlet extends HttpServlet {

	/**
	 * Logger passed to println, which writes to standard output instead whenever this is null.
	 */
	ILogger ilogger;
	
	/**
	 * Every path through the try block sets forwardName, and the single forward at the end serves
	 * success, failure, expired-session and exception cases alike.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {

        String forwardName = null;
        HttpSession session = null;
        IReportContext rctx = null;
        WebSession ea = null ;
        String merchantKey = null;
        String merchantName = null;
        String addr1 = null;
        String addr2 = null;
        String city = null;
        String state = null;
        String pincode = null;
        String creditDstr = null;
        String creditDlr = null;
        double dstrCommission = 0.0;
        double dlrCommission = 0.0;
        String dlrToDstr = null;
        String dstrToCustomer = null;
        String enbMobile = null;
        String enbTerminal = null;
        String enbInternet = null;
        String notify = null;
        double maxCreditAmt = 0;
        String merchantURL = null;
        int noCustom = 0;
        String custField1 = null;
        String custField2 = null;
        String custField3 = null;
        String verifyCustomField = null;
        String verifyURL = null;
        String type = null;
        String dateText = "";
        String status="";
        String userNameTxt=null;
        String selectOptionText = "";
        int ackCode = -3004;
        
        try {
            // The existing session is asked for first and a new one is created only if none
            // exists, so a session is always present afterwards. A freshly created one has no
            // login marker and therefore falls to the expired-session branch.
            session = request.getSession(false);
            if (session == null) {
                session = request.getSession(true);
            }

            // The report context comes from the servlet-context attribute "WebContext". It
            // supplies the database clock and is passed to both helpers.
            rctx = (IReportContext) getServletContext().getAttribute("WebContext");
            
            ea = WebSession.getWebSession(session);

            // The database time is used so that the record's last-modified stamp and the audit
            // entry's system date carry exactly the same value.
            Date currentDate = rctx.getDBDateTime();

            // Only the presence of LOGININFORMATION is checked; its contents are not read.
            if (session.getValue("LOGININFORMATION") != null) {

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            	
                // Each posted name is matched against the known field names. Unknown names are
                // ignored, and for a repeated name only its first value is kept.
                Enumeration e = request.getParameterNames();
                while (e.hasMoreElements()) {

                    String parameter = (String) e.nextElement();
                    String[] valueArr = request.getParameterValues(parameter);
                    if (parameter.equals("merchantKey")) {
                    	merchantKey = valueArr[0];
                    } else if (parameter.equals("merchantName")) {
                    	merchantName = valueArr[0];
                    } else if (parameter.equals("addr1")) {
                    	addr1 = valueArr[0];
                    } else if (parameter.equals("addr2")) {
                    	addr2 = valueArr[0];
                    } else if (parameter.equals("city")) {
                    	city = valueArr[0];
                    }else if (parameter.equals("state")) {
                    	state = valueArr[0];
                    } else if (parameter.equals("pincode")) {
                    	pincode = valueArr[0];
                    } else if (parameter.equals("creditDstr")) {
                    	creditDstr = valueArr[0];
                    } else if (parameter.equals("creditDlr")) {
                    	creditDlr = valueArr[0];
                    } else if (parameter.equals("dstrCommission")) {
                    	// A blank commission is skipped, so the 0.0 default stands. A non-numeric
                    	// value such as "5%" throws NumberFormatException and lands in the catch
                    	// block.
                    	if(!valueArr[0].equalsIgnoreCase(""))
                    		dstrCommission = Double.parseDouble(valueArr[0]);
                    } else if (parameter.equals("dlrCommission")) {
                    	if(!valueArr[0].equalsIgnoreCase(""))
                    		dlrCommission = Double.parseDouble(valueArr[0]);
                    } else if (parameter.equals("dlrTodstr")) {
                    	dlrToDstr = valueArr[0];
                    } else if (parameter.equals("dstrTocust")) {
                    	dstrToCustomer = valueArr[0];
                    }else if (parameter.equals("enbMobile")) {
                    	enbMobile = valueArr[0];
                    }else if (parameter.equals("enbTerminal")) {
                    	enbTerminal = valueArr[0];
                    }else if (parameter.equals("enbInternet")) {
                    	enbInternet = valueArr[0];
                    }else if (parameter.equals("notify")) {
                    	notify = valueArr[0];
                    }else if (parameter.equals("maxCreditAmt")) {
                    	// maxCreditAmt is parsed with no blank check, so "" throws
                    	// NumberFormatException and the user ends on the login page with the
                    	// server error message.
                    	maxCreditAmt = Double.parseDouble(valueArr[0]);
                    } else if (parameter.equals("merchantURL")) {
                    	merchantURL = valueArr[0];
                    } else if (parameter.equals("noCustom")) {
                    	// noCustom must be an integer string; "2.5" or "" throws and goes to the
                    	// catch block.
                    	noCustom = Integer.parseInt(valueArr[0]);
                    } else if (parameter.equals("custField1")) {
                    	custField1 = valueArr[0];
                    } else if (parameter.equals("custField2")) {
                    	custField2 = valueArr[0];
                    } else if (parameter.equals("custField3")) {
                    	custField3 = valueArr[0];
                    } else if (parameter.equals("verifyCustomField")) {
                    	verifyCustomField = valueArr[0];
                    } else if (parameter.equals("verifyURL")) {
                    	verifyURL = valueArr[0];
                    } else if (parameter.equals("type")) {
                    	type = valueArr[0];
                    } else if (parameter.equals("status")) {
                    	status = valueArr[0];
                    }
                    else if (parameter.equals("merchantusername")) {
                    	userNameTxt = valueArr[0];
                    }
                }
                
                MerchantInfo mi = new MerchantInfo();
                MerchantHelper merchHelper = new MerchantHelper(rctx);
                
                mi.setMerchantKey(merchantKey);
                mi.setMerchantName(merchantName);
                mi.setAddr1(addr1);
                mi.setAddr2(addr2);
                mi.setCity(city);
                mi.setState(state);
                mi.setPincode(pincode);
                mi.setCreditDstr(creditDstr);
                mi.setCreditDlr(creditDlr);
                mi.setDstrCommission(dstrCommission);
                mi.setDlrCommission(dlrCommission);
                mi.setDlrToDstr(dlrToDstr);
                mi.setDstrToCustomer(dstrToCustomer);
                mi.setMobileTrans(enbMobile);
                mi.setTerminalTrans(enbTerminal);
                mi.setInternetTrans(enbInternet);
                mi.setNotifySMS(notify);
                mi.setMaxCreditAmount(maxCreditAmt);
                mi.setMerchantURL(merchantURL);
                mi.setNoFields(noCustom);
                mi.setCustomField1(custField1);
                mi.setCustomField2(custField2);
                mi.setCustomField3(custField3);
                mi.setVerifyCustomField(verifyCustomField);
                mi.setVerifyURL(verifyURL);
                mi.setType(type);
                // The modifier comes from the logged-in session user, while the posted
                // merchantusername only sets the merchant's own username below.
                mi.setModifiedBy(ea.getCommonSess().getUserName());
                mi.setLastModified(currentDate);
                mi.setStatus(status);
                mi.setUsername(userNameTxt);
                
                AuditLogInfo ali1 = new AuditLogInfo();
                AuditLogHelper alh = new AuditLogHelper(rctx);
                
                // The audit text lists a subset of the fields, e.g. "values(MerchantKey=M1,
                // MerchantName=Shop, ..., DistCommis=2.5, ...)", leaving out the address, custom
                // fields and verify settings. The doubles appear in Double.toString form.
                String activity = "values(MerchantKey="+mi.getMerchantKey()+", MerchantName="+mi.getMerchantName()
                					+", CreditDstr="+mi.getCreditDstr()+", CreditDlr="+mi.getCreditDlr()
                					+", DistCommis="+mi.getDstrCommission()+", DlrCommis="+mi.getDlrCommission()
                					+", DltToDstr="+mi.getDlrToDstr()+", TerminalTrans="+mi.getTerminalTrans()
                					+", MobileTrans="+mi.getMobileTrans()+", InternetTrans="+mi.getInternetTrans()
                					+", NotifySMS="+mi.getNotifySMS()+", MaxCreditAmt="+mi.getMaxCreditAmount()
                					+", MerchantURl="+mi.getMerchantURL()+", Status="+mi.getStatus()+")";
                ali1.setTableName("TBLEAMERCHANT");
                ali1.setSystemDate(currentDate);
                ali1.setUserId(ea.getCommonSess().getUserName());
                ali1.setActivity(activity);
                // The client address reported by the container is recorded as the machine id.
                ali1.setMachineId(request.getRemoteAddr());
                
                // The audit entry is written only after update reports no error, so a failed
                // update leaves no audit record.
                if (!merchHelper.update(mi).isError()) {
                    
                    alh.insertAuditLogUpdate(ali1);
                    ea.setException(new Exception("Merchant Modified Successfully"));
                    // The saved MerchantInfo becomes the session's selected merchant, replacing
                    // the previous selection.
                    ea.getMerchantSess().setSelectedMerchantInfo(mi);
                    forwardName = "/jsp/modMerchant.jsp";                    
                    
                } else {

                    // On failure the user stays on the same edit page with an error message, and
                    // the session's selected merchant is left unchanged.
                    selectOptionText = "Error in  Updating Merchant Record";
                    ea.setException(new Exception(selectOptionText));
                    forwardName = "/jsp/modMerchant.jsp";
                }
            	
            } else {
                // Without the login marker nothing is parsed or saved.
                ea.setException(new Exception("Session has Expired. Please Login Again."));
                forwardName = "/jsp/login.jsp";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a malformed number in the form, ends at the login page rather
            // than the edit page.
            ea.setException(new Exception("Error in Server"));
            forwardName = "/jsp/login.jsp";
        }

        RequestDispatcher rd = request.getRequestDispatcher(forwardName);
        rd.forward(request, response);
    }
    
    /**
     * Sends the message to the supplied logger at the given level, or to standard output when the
     * logger is null.
     */
    private void println(ILogger log, String msg, LogType level) {
        if (log != null) {
            log.println(msg, level);
        } else {
            System.out.println(msg);
        }
    }
}
