/*
 * Builds credit-transfer reports for a logged-in user. The "action" request parameter picks one of
 * three report queries. Date, type and key parameters are copied into a CreditTransferInfo and
 * sent to CreditTransferHelper, and the resulting array is stored in the web session's
 * credit-transfer area. The request is then forwarded to the matching JSP. In the default branch,
 * mode "export" also streams the rows as an XLS attachment through exporttoExcel, and any error
 * sends the user to the login page with a message stored on the WebSession.
 */
package jisp.itzeas.eas.server;

import eleclipse.util.log.ILogger;
import eleclipse.util.log.LogType;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import jisp.base.report.server.IReportContext;
import jisp.itzeas.CreditTransferInfo;
import jisp.itzeas.common.DateUtil;
import jisp.itzeas.common.WebSession;
import jisp.itzeas.server.CreditTransferHelper;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class CommonCreditReportServlet extends HttpServlet {
	  ILogger ilogger;
	  
	public CommonCreditReportServlet() {
  }

  protected void doGet(HttpServletRequest request,
                       HttpServletResponse response) throws
      ServletException, IOException {
    // GET is delegated to doPost, so both verbs build the same report and end in the same forward.
    doPost(request, response);
  }

  protected void doPost(HttpServletRequest request,
                        HttpServletResponse response) throws
      ServletException, IOException {
    // Every branch below, including the expired-session and catch paths, assigns this before the
    // single forward at the end.
    String forwardPath="";
    // Declared outside the branches because the default branch uses whether it is still null to
    // choose the merchant-wise or dealer-wise query.
    String dealerCode=null;
    WebSession USER_SESSION = null;
    // getSession(false) returns null instead of creating a session; the check inside the try then
    // creates one, so WebSession.getWebSession always receives a session.
    HttpSession session=request.getSession(false);
     // Getting Web Context
    IReportContext webContext = (IReportContext)getServletContext().
        getAttribute(
            "WebContext");
    try{
      if (session == null) {
        session = request.getSession(true);
      }
      USER_SESSION = WebSession.getWebSession(session);
      // A session without the "LOGININFORMATION" attribute, including one just created above, is
      // treated as expired and falls to the else branch.
      if (session.getValue("LOGININFORMATION") != null) {
        String action = request.getParameter("action");
        String mode = request.getParameter("mode");
        webContext.getDBDateTime();
        Date from = null, to = null;
        String merchantKey = null;
        String merchantName=null;
        String fosKey=null;
        // Incoming dates are parsed as day/month/year and later re-rendered as "dd-MMM-yyyy", a
        // three-letter month abbreviation taken from the default locale, for the query object.
        SimpleDateFormat dtfmt = new SimpleDateFormat("dd/MM/yyyy");
        String type="";
        String user = USER_SESSION.getCommonSess().getUserKey();
        // Action names are compared ignoring case; "commissionRPT" builds the commission report
        // for the logged-in user.
        if (action.equalsIgnoreCase("commissionRPT")) {

            // Getting Request Parameter Value
            for (Enumeration e = request.getParameterNames();
                     e.hasMoreElements(); ) {

                  String name = (String)e.nextElement();
                  String[] values = request.getParameterValues(name);
                  if (name.equals("fromDate")) {
                      from = dtfmt.parse(values[0]);
                      // The parsed date is formatted again and set as a request attribute so the
                      // JSP can redisplay the filter in the same form.
                      request.setAttribute("fromDate", DateUtil.formatDate(from, "dd/MM/yyyy"));
                  }
                  else if (name.equals("toDate")) {
                      to = dtfmt.parse(values[0]);
                      request.setAttribute("toDate", DateUtil.formatDate(to, "dd/MM/yyyy"));
                  }
                    else if (name.equals("type")) {
                    type = values[0];
                }
              }
              CreditTransferInfo ctinfo=new CreditTransferInfo();
              CreditTransferHelper cthealper=new CreditTransferHelper(webContext);
              CreditTransferInfo[] ctinfoarr=null;
              ctinfo.setUser(USER_SESSION.getCommonSess().getUserKey());
              ctinfo.setFromDate(DateUtil.formatDate(from, "dd-MMM-yyyy"));
              ctinfo.setToDate(DateUtil.formatDate(to, "dd-MMM-yyyy"));
              // The merchant key is the logged-in user's own key rather than a request parameter,
              // so this report covers only the caller's data.
              ctinfo.setMerchantKey(user);
              ctinfo.setMedium(type);
              ctinfoarr=cthealper.getCommissionReportForMerchant(ctinfo);
                // The previous result is removed before the new array is stored, so the JSP reads
                // only rows from this query.
                USER_SESSION.getCreditTransferSess().removeCreditInfo();
              USER_SESSION.getCreditTransferSess().setCreditInfo(ctinfoarr);
              forwardPath="/jsp/commissionReport.jsp?processingStep=" +
                       "processingStep";
        }
        else if (action.equalsIgnoreCase("distrCrdRepFos")) {
            // Getting Request Parameter Value
            for (Enumeration e = request.getParameterNames();
                     e.hasMoreElements(); ) {

                  String name = (String)e.nextElement();
                  String[] values = request.getParameterValues(name);
                  if (name.equals("fromDate")) {
                      from = dtfmt.parse(values[0]);
                      request.setAttribute("fromDate", DateUtil.formatDate(from, "dd/MM/yyyy"));
                  }
                  else if (name.equals("toDate")) {
                      to = dtfmt.parse(values[0]);
                      request.setAttribute("toDate", DateUtil.formatDate(to, "dd/MM/yyyy"));
                  }
                    else if (name.equals("fosKey")) {
                        fosKey = values[0];
                  }
                    else if (name.equals("type")) {
                    type = values[0];
                }
              }
              CreditTransferInfo ctinfo=new CreditTransferInfo();
              CreditTransferHelper cthealper=new CreditTransferHelper(webContext);
              CreditTransferInfo[] ctinfoarr=null;
              ctinfo.setUser(USER_SESSION.getCommonSess().getUserKey());
              ctinfo.setFromDate(DateUtil.formatDate(from, "dd-MMM-yyyy"));
              ctinfo.setToDate(DateUtil.formatDate(to, "dd-MMM-yyyy"));
              ctinfo.setDstrDlrCode(fosKey);
              ctinfo.setMedium(type);
              ctinfoarr=cthealper.getDistCreditRptForFos(ctinfo);
                USER_SESSION.getCreditTransferSess().removeCreditInfo();
              USER_SESSION.getCreditTransferSess().setCreditInfo(ctinfoarr);
              forwardPath="/jsp/creditReportDistFosWise.jsp?processingStep=" +
                       "processingStep";
        }
        else
          {
            // Getting Request Parameter Value
            for (Enumeration e = request.getParameterNames();
                     e.hasMoreElements(); ) {

                  String name = (String)e.nextElement();
                  String[] values = request.getParameterValues(name);
                  if (name.equals("fromDate")) {
                      from = dtfmt.parse(values[0]);
                      request.setAttribute("fromDate", DateUtil.formatDate(from, "dd/MM/yyyy"));
                  }
                  else if (name.equals("toDate")) {
                      to = dtfmt.parse(values[0]);
                      request.setAttribute("toDate", DateUtil.formatDate(to, "dd/MM/yyyy"));
                  }
                  else if (name.equals("merchantKey")) {
                      merchantKey = values[0];
                  }
                  else if (name.equals("merchantName")) {
                       merchantName = values[0];
                  }
                    else if (name.equals("dstrdlrCode")) {
                        dealerCode = values[0];
                  }
                    else if (name.equals("dealerKey")) {
                      dealerCode = values[0];
                }
                else if (name.equals("type")) {
                    type = values[0];
                }

              }

              CreditTransferInfo ctinfo=new CreditTransferInfo();
              CreditTransferHelper cthealper=new CreditTransferHelper(webContext);
              CreditTransferInfo[] ctinfoarr=null;
              ctinfo.setUser(USER_SESSION.getCommonSess().getUserKey());
              ctinfo.setReportType(action);
              ctinfo.setMedium(type);
                // With no dealer code, the merchant-wise query runs with the dates and merchant
                // key. Otherwise the dealer-wise query runs, and this branch sets no dates for it.
                if(dealerCode==null)
                {
                   ctinfo.setFromDate(DateUtil.formatDate(from, "dd-MMM-yyyy"));
                   ctinfo.setToDate(DateUtil.formatDate(to, "dd-MMM-yyyy"));
                   ctinfo.setMerchantKey(merchantKey);
                   ctinfoarr=cthealper.getCreditReport(ctinfo);
                    USER_SESSION.getCreditTransferSess().removeCreditInfo();
                   USER_SESSION.getCreditTransferSess().setCreditInfo(ctinfoarr);
                   forwardPath="/jsp/creditMerchantReport.jsp?" +
                            "processingStep=list&action=" + action;
                    String header[]=null;
                    // Medium "C" gives 8 header columns. Any other medium gives 11, adding the
                    // product columns that exporttoExcel fills at cells 8 to 10.
                    if(ctinfo.getMedium().equalsIgnoreCase("C"))
                    {
                       header=new String[]{"Sr.No.","RequestID","Transfer Status","Transfer Mode/Type","From","To","Transfer Amount","Transfer Date & Time"};
                    }
                    else
                    {
                       header=new String[]{"Sr.No.","RequestID","Transfer Status","Transfer Mode/Type","From","To","Transfer Amount","Transfer Date & Time","Product Id", "Product Name","Quantity"};
                    }
                    // Export writes the workbook directly to the response; the method still
                    // reaches the forward at the end afterwards.
                    if(mode.equalsIgnoreCase("export"))
                    {
                        exporttoExcel(header,ctinfo,ctinfoarr,response,USER_SESSION);
                    }
                }
                else
                {
                   ctinfo.setDstrDlrCode(dealerCode);
                   ctinfoarr=cthealper.getCreditReportDistDlrWise(ctinfo);
                    USER_SESSION.getCreditTransferSess().removeCreditInfo();
                   USER_SESSION.getCreditTransferSess().setCreditInfo(ctinfoarr);
                   forwardPath="/jsp/creditReportDistDlrWise.jsp?processingStep=list&action=" + action;
                    String header[]=null;
                    if(ctinfo.getMedium().equalsIgnoreCase("C"))
                    {
                       header=new String[]{"Sr.No.","RequestID","Transfer Status","Transfer Mode/Type","From","To","Transfer Amount","Transfer Date & Time"};
                    }
                    else
                    {
                       header=new String[]{"Sr.No.","RequestID","Transfer Status","Transfer Mode/Type","From","To","Transfer Amount","Transfer Date & Time","Product Id", "Product Name","Quantity"};
                    }

                   if(mode.equalsIgnoreCase("export"))
                        {
                            exporttoExcel(header,ctinfo,ctinfoarr,response,USER_SESSION);
                        }
                }
         }
       }
      else  {
        // The message stored on the WebSession is what the login page is expected to show after
        // the forward.
        USER_SESSION.setException(new Exception(
            "Session has Expired. Please Login Again."));
        forwardPath = "/jsp/login.jsp";
        }
    }
    catch(Exception e){
      e.printStackTrace();
      // Any exception in the branches, such as a bad date or a failed query, is printed and
      // replaced with a generic message before forwarding to login.
      USER_SESSION.setException(new Exception("Error in Server"));
      forwardPath = "/jsp/login.jsp";
    }
    // This is the single exit point: whichever path ran, the request is forwarded to the chosen
    // path.
    request.getRequestDispatcher(forwardPath).
    forward(request, response);

  }


  /**
   * Builds a one-sheet .xls workbook with the filter on row 1, medium and key on row 2, headers on
   * row 4, and data from row 5 on. It does nothing when ctinfoarr is null. Exceptions inside are
   * printed and swallowed, so doPost carries on to its forward.
   */
  public void exporttoExcel(String[] headers,CreditTransferInfo creditReportQueryInfo,CreditTransferInfo[] ctinfoarr,HttpServletResponse response,WebSession USER_SESSION)throws Exception
    {
      try{      
        if (ctinfoarr!=null) 
        {
        HSSFWorkbook wb=new HSSFWorkbook();
        HSSFSheet sheet=wb.createSheet("Credit Report");
        HSSFRow row = null;
         HSSFCell cell=null;
         HSSFCellStyle csHeaders = wb.createCellStyle();
        HSSFCellStyle csDateformat = wb.createCellStyle();
         // Date-time style for the transfer date column; it is also applied to the filter value
         // cells on rows 1 and 2.
         csDateformat.setDataFormat(wb.createDataFormat().getFormat("dd/MM/yyyy H:mm:ss"));
          HSSFCellStyle csDouble = wb.createCellStyle();
          // The "00.00" format shows at least two integer digits and two decimals; for example, an
          // amount of 5.5 displays as 05.50.
          csDouble.setDataFormat(wb.createDataFormat().getFormat("00.00"));

        HSSFFont font = wb.createFont();
        
        font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        csHeaders.setFont(font);
        // Row and cell indexes are zero-based; rows 0 and 3 are left empty as spacing.
        row = sheet.createRow((short) 1);
        cell = row.createCell((short) 0);
        cell.setCellValue("From Date: ");
        cell.setCellStyle(csHeaders);
        cell = row.createCell((short) 1);
        if (creditReportQueryInfo.getFromDate() != null)
            cell.setCellValue(creditReportQueryInfo.getFromDate());
        cell.setCellStyle(csDateformat);
        
        cell =row.createCell((short) 3);
        cell.setCellValue("To Date: ");
        cell.setCellStyle(csHeaders);
        cell = row.createCell((short) 4);
        if (creditReportQueryInfo.getToDate() != null)
            cell.setCellValue(creditReportQueryInfo.getToDate());
        cell.setCellStyle(csDateformat);
          
          
          row = sheet.createRow((short) 2);
          cell = row.createCell((short) 0);
          cell.setCellValue("Medium: ");
          cell.setCellStyle(csHeaders);
          cell = row.createCell((short) 1);
          // Medium "C" is labelled "Cash"; any other value is labelled "Product".
          cell.setCellValue(creditReportQueryInfo.getMedium().equalsIgnoreCase("C")?"Cash":"Product");
          cell.setCellStyle(csDateformat);
             
          
          
        cell =row.createCell((short) 3);
        // Admin and Merchant users see the label "Merchant Key" and others see "User Key". Only
        // Admin gets the queried merchant key as the value; everyone else sees their own user key.
        if(USER_SESSION.getCommonSess().getUserType().equalsIgnoreCase("Admin") || USER_SESSION.getCommonSess().getUserType().equalsIgnoreCase("Merchant") )
          cell.setCellValue("Merchant Key: ");
          else
      cell.setCellValue("User Key: ");
        cell.setCellStyle(csHeaders);
        cell = row.createCell((short) 4);
        if(USER_SESSION.getCommonSess().getUserType().equalsIgnoreCase("Admin") )
          cell.setCellValue(creditReportQueryInfo.getMerchantKey());
        else
          cell.setCellValue(USER_SESSION.getCommonSess().getUserKey());
          
        cell.setCellStyle(csDateformat);
          
        row=sheet.createRow((short)4);

        // The header count must match the data cells written per row; the arrays built in doPost
        // have 8 or 11 entries.
        for (int i=0;i<headers.length;i++) {
          cell=row.createCell((short)i);
          cell.setCellValue(headers[i].toString());
          cell.setCellStyle(csHeaders);
        }
        // x is the sheet row index, starting just below the header row, and j is the 1-based
        // serial number, so sheet row 5 shows Sr.No. 1.
        int x=5;
        int j=0;
        for (int i=0;i < ctinfoarr.length;i++) {
          j++;
          row=sheet.createRow((short)x);
          cell=row.createCell((short)0);
          cell.setCellValue(j);
          
          cell = row.createCell((short) 1);
          cell.setCellValue(ctinfoarr[i].getRequestID());
          
          cell = row.createCell((short) 2);
          // Status "S" shows as "Success"; any other status shows as "Reverse".
          cell.setCellValue(ctinfoarr[i].getStatus().equalsIgnoreCase("S")?"Success":"Reverse");
          
            cell = row.createCell((short) 3);
            // Mode "I" maps to "Web" and "S" to "SMS"; every other mode is labelled "POS".
            cell.setCellValue(ctinfoarr[i].getMode().equalsIgnoreCase("I")?"Web":ctinfoarr[i].getMode().equalsIgnoreCase("S")?"SMS":"POS");
            cell = row.createCell((short) 4);
            cell.setCellValue(ctinfoarr[i].getFrom());
            
            cell = row.createCell((short) 5);
            cell.setCellValue(ctinfoarr[i].getTo());

            cell = row.createCell((short) 6);
          cell.setCellValue(ctinfoarr[i].getAmount());
            cell.setCellStyle(csDouble);

            cell = row.createCell((short) 7);
          cell.setCellValue(ctinfoarr[i].getTransferDate());
            cell.setCellStyle(csDateformat);
            
          // Product cells are written only for medium "P". With any medium other than "C" or "P",
          // the header row has product columns but these cells stay empty.
          if(creditReportQueryInfo.getMedium().equalsIgnoreCase("P"))
          {
            cell = row.createCell((short) 8);
            cell.setCellValue(ctinfoarr[i].getProductID());
            cell = row.createCell((short) 9);
            cell.setCellValue(ctinfoarr[i].getProductName());
            cell = row.createCell((short) 10);
            cell.setCellValue(ctinfoarr[i].getQuantity());
          }

            x++;
            
          
        }
               // The content type and attachment header are set before the output stream is taken,
               // so the browser receives the file as CreditReport.xls.
               response.setContentType("application/vnd.ms-excel");
             response.setHeader("Content-Disposition","attachment; filename=CreditReport.xls");
             OutputStream out = response.getOutputStream();
            wb.write(out);
            // Closing the stream commits the workbook bytes to the client before returning.
            out.close();
            return;
    }
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Writes to the given logger with the log type when one is supplied, and to standard output
   * otherwise.
   */
  private void println(ILogger ilogger1, String s, LogType logtype) {
    if (ilogger1 != null)
      ilogger1.println(s, logtype);
    else
      System.out.println(s);
  } 

}
