/*
 * Handles the form post for one credit request to a distributor or dealer. It first checks that
 * the user is logged in and that the form's random token differs from the last accepted one. It
 * then reads the posted fields, runs the CreditFileUploadHelper checks and picks a JSP. On success
 * a LedgerInfo is left in the session under "record" for the confirmation page, and the token is
 * saved under "oldCount", so a second post of the same form is sent home instead. Errors are
 * reported through the WebSession, and each path ends by forwarding to the page held in nextJSP.
 */
package jisp.itzeas.eas.server;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jisp.base.report.server.IReportContext;
import jisp.itzeas.LedgerInfo;
import jisp.itzeas.MerchantInfo;
import jisp.itzeas.common.NumberUtil;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.CreditFileUploadHelper;
import jisp.itzeas.server.LedgerHelper;

public class CreditIndRequestServlet extends HttpServlet {

	/**
	 * Local defaults such as productvalue 0.00 and quantity 0 remain in effect when a field is
	 * missing or posted empty.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		HttpSession session = null;
		session = request.getSession(false);
		String nextJSP = null;
		
		WebSession websession = null;
		IReportContext wcontext = (IReportContext) getServletContext()
				.getAttribute("WebContext");

		LedgerInfo ledgerinfo;

		String dstrdlrCode = null;
		double productvalue = 0.00;
		String toname = null;
		String productid = null;
		double amount = 0.00;
		String productname = null;
		int productquantity = 0;
		String medium = "";
		String validateRequestId = "";
		String name = null;
		int companyid = -3004;

		// A missing session is replaced by a new one so a WebSession can be attached. A new
		// session has no LOGININFORMATION, so it ends at the expired-session branch.
		if (session == null) {
			session = request.getSession(true);
		}
		String type = "";
		double total = 0.00;
		websession = WebSession.getWebSession(session);
		try {
			String puser = "";
			String oldCount = "";

			if (session.getValue("LOGININFORMATION") != null) {

				// compare the oldCount
				String newCount = request.getParameter("random");

				if (session.getAttribute("oldCount") == null)
					oldCount = "";
				else
					oldCount = (String) session.getAttribute("oldCount");

				// A missing random parameter never matches, since equalsIgnoreCase(null) is false.
				// A repeated token is sent home and the pending record is dropped.
				if (oldCount.equalsIgnoreCase(newCount)) {

					nextJSP = "/jsp/home.jsp";
					session.removeAttribute("record");
					websession.setException(new Exception(
							"You are not allowed to click Refresh or Back."));

				} else {

					try {
						Enumeration pnames;
						puser = websession.getCommonSess().getUserKey();
						wcontext.getDBDateTime();

						ledgerinfo = new LedgerInfo();
						CreditFileUploadHelper cuf = new CreditFileUploadHelper(
								wcontext);

						LedgerHelper ledgerhelper = new LedgerHelper(wcontext);
						pnames = request.getParameterNames();
						// Only the first value of each parameter is read. A non-numeric amount,
						// productvalue or quantity throws NumberFormatException, which the catch
						// below turns into the login page.
						while (pnames.hasMoreElements()) {
							String pname = (String) pnames.nextElement();
							String pvalues[] = request.getParameterValues(pname);
							if (pname.equals("amount")) {
								amount = Double.parseDouble(pvalues[0]);
							} else if (pname.equals("dstrdlrCode")) {
								dstrdlrCode = pvalues[0];
							} else if (pname.equals("dstrdlrName")) {
								name = pvalues[0];
							} else if (pname.equals("productid")) {
								productid = pvalues[0];
							} else if (pname.equals("productvalue")) {
								if (!pvalues[0].equalsIgnoreCase("")) {
									productvalue = Double
											.parseDouble(pvalues[0]);
								}
							} else if (pname.equals("productname")) {
								productname = pvalues[0];
							} else if (pname.equals("quantity")) {
								if (!pvalues[0].equalsIgnoreCase("")) {
									productquantity = Integer
											.parseInt(pvalues[0]);
								}
							} else if (pname.equals("type")) {
								medium = pvalues[0];

							}

						}
						// a product credit records its value times quantity, so the checks below weigh that
						if (!medium.equalsIgnoreCase("C")) {
							// For example, quantity 3 and productvalue 50.0 give an amount of
							// 150.0, replacing any posted amount, while medium "C" keeps the
							// posted amount.
							amount = productquantity * productvalue;
						}

						// The id from LedgerHelper is checked for duplicates and then becomes the
						// transaction id.
						String retrievedid = ledgerhelper.getRequestID();
						validateRequestId = retrievedid;
						
						boolean validateDstrDlrActive = cuf.checkDstrDlrActive(dstrdlrCode);
						
						boolean duplicateRequestId = cuf.checkRequestID(validateRequestId);
						
						boolean validateMaxReqAmount = cuf.checkMaxRequestAmount(
								puser, amount);
							
						// creditAllowed stays 0 when no MerchantInfo comes back or its type is
						// neither D nor L. In that case partyName stays empty and the message
						// reads "Crediting  is not allowed".
						int creditAllowed=0;String partyName = "";
						MerchantInfo merchantInfoObj
						    =cuf.checkMerchantCreditFlag(puser,dstrdlrCode);
						if(merchantInfoObj !=null){
							String creditDstr = merchantInfoObj.getCreditDstr();
							String creditDlr = merchantInfoObj.getCreditDlr();
							String pType = merchantInfoObj.getType();
							// Type D is judged by the distributor flag and type L by the dealer
							// flag. The trim calls let padded values such as "Y " count.
							if(pType.trim().equalsIgnoreCase("D")){
								if(creditDstr.trim().equalsIgnoreCase("Y")){
									creditAllowed =1;
								}else{
									creditAllowed =0;
									partyName = "Distributor";
								}
							}else if(pType.trim().equalsIgnoreCase("L")){
								if(creditDlr.trim().equalsIgnoreCase("Y")){
									creditAllowed =1;
								}else{
									creditAllowed =0;
									partyName = "Dealer";
								}
							}
						}

						// Negative numbers parse without error, so this check is what rejects, for
						// example, a quantity of -2.
						boolean validAmount = amount >= 0 && productvalue >= 0 && productquantity >= 0;

						// All five checks must pass before anything is written to the session.
						if (validateDstrDlrActive && !duplicateRequestId && 
								validateMaxReqAmount && creditAllowed !=0 && validAmount) {

							ledgerinfo.setTransactionId(retrievedid);
							ledgerinfo.setTo(dstrdlrCode);
							ledgerinfo.setToName(name);
							ledgerinfo.setProductId(productid);
							ledgerinfo.setProductName(productname);
							ledgerinfo.setProductQuanity(productquantity);
							ledgerinfo.setMedium(medium);
							ledgerinfo.setProductValue(productvalue);
							// For a medium other than C, amount already equals quantity times
							// value from the earlier step, so both branches store the same figure.
							if (medium.equalsIgnoreCase("C")) {
								ledgerinfo.setAmount(amount);
							} else {
								ledgerinfo.setAmount(productquantity * productvalue);
							}
							session.setAttribute("record", ledgerinfo);
							// The token is saved only on success, so a rejected form can be
							// corrected and posted again with the same token.
							session.setAttribute("oldCount", newCount);

							nextJSP = "/jsp/confirmCreditIndRequest.jsp";
						} else {
							// Each failed check calls setException in turn, so one post can raise
							// several messages before the user returns to the request form.
							if(!validateDstrDlrActive)
								websession.setException(new Exception("Dealer/Distributor not Active"));
							if(duplicateRequestId)
							    websession.setException(new Exception("Duplicate Request ID"));
							if(!validateMaxReqAmount)
							    websession.setException(new Exception("Amount "
										+ NumberUtil.getFormattedAmount(amount, 2)
										+ " is greater than Maximum Credit Amount"));
							if(creditAllowed==0)
							    websession.setException(new Exception("Crediting "+partyName+" is not allowed"));
							if(!validAmount)
							    websession.setException(new Exception("Invalid Amount."));
							
							
							nextJSP = "/jsp/creditIndRequest.jsp";
						}
						
						
						
					} catch (Exception e) {
						// Any failure in parsing or in the helpers inside this block sends the
						// user to the login page with a generic message.
						e.printStackTrace();
						websession.setException(new Exception("Error in Server"));
						nextJSP = "/jsp/login.jsp";
					}
				}// oldCount
			} else {
				websession
						.setException(new Exception(
								"Session has Expired. Please Login Again."));
				nextJSP = "/jsp/login.jsp";
			}// websession
		} catch (Exception e) {
			// The outer catch covers failures outside the inner block, such as reading the session
			// attributes.
			e.printStackTrace();
			websession.setException(new Exception("Error in Server"));
			nextJSP = "/jsp/login.jsp";
		}

		// Every branch above sets nextJSP before this forward.
		RequestDispatcher rd = request.getRequestDispatcher(
				nextJSP);
		rd.forward(request, response);
	}
}
