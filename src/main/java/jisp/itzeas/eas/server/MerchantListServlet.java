/*
 * Loads a merchant list chosen by the "param" request value into the user's web session and
 * forwards to the matching JSP. It forwards to the login page instead when the session lacks login
 * information or a step throws. GET is handled exactly as POST. The report context kept in the
 * servlet context is handed to MerchantHelper for each request.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jisp.base.report.server.IReportContext;
import jisp.itzeas.MerchantInfo;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.MerchantHelper;

public class MerchantListServlet extends HttpServlet {	
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		String strForwardPage = null;
		WebSession objWebSess = null;
		int iErrorCode = 0;
		HttpSession objSession = request.getSession(false);
		// The shared context is stored by the application under the WebContext attribute. It is
		// read before the try block, so a failure here is not turned into a login redirect.
		IReportContext objRepContext = (IReportContext) getServletContext().getAttribute("WebContext");
		objRepContext.getDBDateTime();
		objRepContext.getLogger();
		try {
			if (objSession == null) {
				objSession = request.getSession(true);
			}
			objWebSess = WebSession.getWebSession(objSession);
			String strParam = request.getParameter("param");
			if (objSession.getValue("LOGININFORMATION") != null) {
				MerchantHelper objMerHelper = new MerchantHelper(objRepContext);
				// The three checks are case-insensitive and independent of one another. dealerpay
				// and distributorpay filter by the logged-in user's key and share the payment JSP.
				// list calls getMerchantList without a key and forwards to merchantList.jsp. Each
				// branch clears the stored array before setting the new one.
				if (strParam.equalsIgnoreCase("dealerpay")) {
					MerchantInfo arrMerchInfo[] = objMerHelper.getMerchantListDealerWise(objWebSess.getCommonSess().getUserKey());
					objWebSess.getMerchantSess().removeMerchantInfo();
					objWebSess.getMerchantSess().setMerchantInfo(arrMerchInfo);
					strForwardPage = "/jsp/marchantListPayment.jsp";
				}
				if (strParam.equalsIgnoreCase("distributorpay")) {
					MerchantInfo arrMerchInfo[] = objMerHelper.getMerchantListDistributorWise(objWebSess.getCommonSess().getUserKey());
					objWebSess.getMerchantSess().removeMerchantInfo();
					objWebSess.getMerchantSess().setMerchantInfo(arrMerchInfo);
					strForwardPage = "/jsp/marchantListPayment.jsp";
				}
				if (strParam.equalsIgnoreCase("list")) {
					MerchantInfo arrMerchInfo[] = objMerHelper.getMerchantList();
					objWebSess.getMerchantSess().removeMerchantInfo();
					objWebSess.getMerchantSess().setMerchantInfo(arrMerchInfo);
					strForwardPage = "/jsp/merchantList.jsp";
				}
			} else {
				objWebSess.setException(new Exception("Session has Expired. Please Login Again."));
				strForwardPage = "/jsp/login.jsp";
			}
		} catch (Exception e) {
			objWebSess.setException(new Exception("Error in Server"));
			strForwardPage = "/jsp/login.jsp";
			e.printStackTrace();
		}
		request.getRequestDispatcher(strForwardPage).forward(request, response);
	}
	private void println(ILogger logger, String msg, LogType logtype)
	{
		if(logger != null)
			logger.println(msg, logtype);
		else
			System.out.println(msg);
	}
}
