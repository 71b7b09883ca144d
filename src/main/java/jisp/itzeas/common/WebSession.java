/*
 * Keeps one user's state between requests in a single object, stored in the HTTP session under the
 * attribute name WEBSESSION. Callers reach it through getWebSession, which creates it on first use
 * and reattaches the live HttpSession on every call. setLoginInfo records the logged-in user both
 * here and in the session attribute LOGININFORMATION, and copies the key, name and type into
 * CommonSess. Each screen then reads and writes its own nested holder. A holder keeps a fetched
 * list and usually a selected record, and its remove methods clear them.
 */
package jisp.itzeas.common;

import java.io.Serializable;

import javax.servlet.http.HttpSession;

import jisp.itzeas.ItzEASLoginInfo;
import jisp.itzeas.AccountInfo;
import jisp.itzeas.AdminInfo;
import jisp.itzeas.CreditTransferInfo;
import jisp.itzeas.DstrDlrInfo;
import jisp.itzeas.LedgerInfo;
import jisp.itzeas.MerchantInfo;
import jisp.itzeas.MerchantPaymentInfo;
import jisp.itzeas.ProductInfo;
import jisp.itzeas.SalesOrderDetailsInfo;
import jisp.itzeas.SalesOrderInfo;
import jisp.itzeas.SubProductInfo;

/**
 * What one user's HTTP session holds between requests: the login, the message for the next page,
 * and the lists and selected records of each screen.
 */
public class WebSession implements Serializable
{
	/**
	 * Transient, so it is dropped when the session is serialized and restored. getWebSession sets
	 * it again on every call, and setLoginInfo relies on that having happened first.
	 */
	private transient HttpSession httpSession;
	/**
	 * setLoginInfo also stores this as the session attribute LOGININFORMATION; the two stay equal
	 * only when the login is set through that method.
	 */
	private ItzEASLoginInfo loginInfo;
	/**
	 * Holds whatever exception a caller last stored; nothing here clears it, so it stays until
	 * setException is called again.
	 */
	private Exception exception;
	/**
	 * Each holder is created once with this object and is final, so its getter always returns the
	 * same instance, and screens change state through it rather than replacing it.
	 */
	private final CommonSess commonSess = new CommonSess();
	private final AccountSess accountSess = new AccountSess();
	private final AdminSess adminSess = new AdminSess();
	private final CreditTransferSess creditTransferSess = new CreditTransferSess();
	private final DstrDlrSess dstrDlrSess = new DstrDlrSess();
	private final InvoiceSess invoiceSess = new InvoiceSess();
	private final LedgerSess ledgerSess = new LedgerSess();
	private final MerchantPaymentSess merchantPaymentSess = new MerchantPaymentSess();
	private final MerchantSess merchantSess = new MerchantSess();
	private final ProductSess productSess = new ProductSess();
	private final SalesOrderSess salesOrderSess = new SalesOrderSess();
	private final SubProductSess subProductSess = new SubProductSess();

	/**
	 * Looks up the WEBSESSION attribute and, if it is absent, creates and stores a new WebSession,
	 * so repeated calls on one session return the same object. The cast throws ClassCastException
	 * if some other type was stored under that name.
	 */
	public static WebSession getWebSession(HttpSession httpSession)
	{
		WebSession webSession = (WebSession) httpSession.getAttribute("WEBSESSION");
		if (webSession == null)
		{
			webSession = new WebSession();
			httpSession.setAttribute("WEBSESSION", webSession);
		}
		// Done on every call, not only on creation. After the session is restored from serialized
		// form the transient field is null, and setLoginInfo would then throw
		// NullPointerException.
		webSession.httpSession = httpSession;
		return webSession;
	}

	/**
	 * Requires getWebSession to have run for this object and loginInfo to be non-null, since both
	 * are dereferenced. Overwrites any earlier login's key, name and type in CommonSess.
	 */
	public void setLoginInfo(ItzEASLoginInfo loginInfo)
	{
		this.loginInfo = loginInfo;
		commonSess.userKey = loginInfo.getUserKey();
		commonSess.userName = loginInfo.getUserName();
		commonSess.userType = loginInfo.getUserType();
		// Stores the same object under a second attribute name, so the session holds this login
		// under LOGININFORMATION as well as inside this object.
		httpSession.setAttribute("LOGININFORMATION", loginInfo);
	}

	public ItzEASLoginInfo getLoginInfo()
	{
		return loginInfo;
	}

	public Exception getException()
	{
		return exception;
	}

	public void setException(Exception exception)
	{
		this.exception = exception;
	}

	public CommonSess getCommonSess()
	{
		return commonSess;
	}

	public AccountSess getAccountSess()
	{
		return accountSess;
	}

	public AdminSess getAdminSess()
	{
		return adminSess;
	}

	public CreditTransferSess getCreditTransferSess()
	{
		return creditTransferSess;
	}

	public DstrDlrSess getDstrDlrSess()
	{
		return dstrDlrSess;
	}

	public InvoiceSess getInvoiceSess()
	{
		return invoiceSess;
	}

	public LedgerSess getLedgerSess()
	{
		return ledgerSess;
	}

	public MerchantPaymentSess getMerchantPaymentSess()
	{
		return merchantPaymentSess;
	}

	public MerchantSess getMerchantSess()
	{
		return merchantSess;
	}

	public ProductSess getProductSess()
	{
		return productSess;
	}

	public SalesOrderSess getSalesOrderSess()
	{
		return salesOrderSess;
	}

	public SubProductSess getSubProductSess()
	{
		return subProductSess;
	}

	/**
	 * Read-only to other classes: its fields are private and only the enclosing setLoginInfo
	 * writes them, so they stay null until a login is set.
	 */
	public static class CommonSess implements Serializable
	{
		private String userKey;
		private String userName;
		private String userType;

		public String getUserKey()
		{
			return userKey;
		}

		public String getUserName()
		{
			return userName;
		}

		public String getUserType()
		{
			return userType;
		}
	}

	public static class AccountSess implements Serializable
	{
		/**
		 * Unlike the other holders, the selection here is an array, so more than one account can
		 * be selected at once.
		 */
		private AccountInfo[] accountInfo;
		private AccountInfo[] selectedAccountInfo;

		public AccountInfo[] getAccountInfo()
		{
			return accountInfo;
		}

		/**
		 * Stores the array reference itself, so later changes a caller makes to that array show in
		 * the session.
		 */
		public void setAccountInfo(AccountInfo[] accountInfo)
		{
			this.accountInfo = accountInfo;
		}

		public void removeAccountInfo()
		{
			accountInfo = null;
		}

		public AccountInfo[] getSelectedAccountInfo()
		{
			return selectedAccountInfo;
		}

		public void setSelectedAccountInfo(AccountInfo[] selectedAccountInfo)
		{
			this.selectedAccountInfo = selectedAccountInfo;
		}

		public void removeSelectedAccountInfo()
		{
			selectedAccountInfo = null;
		}
	}

	public static class AdminSess implements Serializable
	{
		private AdminInfo[] adminInfo;
		/**
		 * There is no remove method for the selection; passing null to setSelectedAdminInfo clears
		 * it.
		 */
		private AdminInfo selectedAdminInfo;

		public AdminInfo[] getAdminInfo()
		{
			return adminInfo;
		}

		public void setAdminInfo(AdminInfo[] adminInfo)
		{
			this.adminInfo = adminInfo;
		}

		public void removeAdminInfo()
		{
			adminInfo = null;
		}

		public AdminInfo getSelectedAdminInfo()
		{
			return selectedAdminInfo;
		}

		public void setSelectedAdminInfo(AdminInfo selectedAdminInfo)
		{
			this.selectedAdminInfo = selectedAdminInfo;
		}
	}

	public static class CreditTransferSess implements Serializable
	{
		/**
		 * Holds only a list; this screen keeps no selected record.
		 */
		private CreditTransferInfo[] creditInfo;

		public CreditTransferInfo[] getCreditInfo()
		{
			return creditInfo;
		}

		public void setCreditInfo(CreditTransferInfo[] creditInfo)
		{
			this.creditInfo = creditInfo;
		}

		public void removeCreditInfo()
		{
			creditInfo = null;
		}
	}

	public static class DstrDlrSess implements Serializable
	{
		private DstrDlrInfo[] dstrDlrInfo;
		private DstrDlrInfo selectedDstrDlrInfo;

		public DstrDlrInfo[] getDstrDlrInfo()
		{
			return dstrDlrInfo;
		}

		public void setDstrDlrInfo(DstrDlrInfo[] dstrDlrInfo)
		{
			this.dstrDlrInfo = dstrDlrInfo;
		}

		public void removeDstrDlrInfo()
		{
			dstrDlrInfo = null;
		}

		public DstrDlrInfo getSelectedDstrDlrInfo()
		{
			return selectedDstrDlrInfo;
		}

		public void setSelectedDstrDlrInfo(DstrDlrInfo selectedDstrDlrInfo)
		{
			this.selectedDstrDlrInfo = selectedDstrDlrInfo;
		}

		public void removeSelectedDstrDlrInfo()
		{
			selectedDstrDlrInfo = null;
		}
	}

	public static class InvoiceSess implements Serializable
	{
		/**
		 * The selected invoice is a LedgerInfo, the same type as the LedgerSess entries, but it is
		 * kept in a separate field, so clearing one does not clear the other.
		 */
		private LedgerInfo selectedInvoiceInfo;

		public LedgerInfo getSelectedInvoiceInfo()
		{
			return selectedInvoiceInfo;
		}

		public void setSelectedInvoiceInfo(LedgerInfo selectedInvoiceInfo)
		{
			this.selectedInvoiceInfo = selectedInvoiceInfo;
		}

		public void removeSelectedInvoiceInfo()
		{
			selectedInvoiceInfo = null;
		}
	}

	public static class LedgerSess implements Serializable
	{
		private LedgerInfo[] ledgerInfo;
		private LedgerInfo selectedLedgerInfo;

		public LedgerInfo[] getLedgerInfo()
		{
			return ledgerInfo;
		}

		public void setLedgerInfo(LedgerInfo[] ledgerInfo)
		{
			this.ledgerInfo = ledgerInfo;
		}

		public void removeLedgerInfo()
		{
			ledgerInfo = null;
		}

		public LedgerInfo getSelectedLedgerInfo()
		{
			return selectedLedgerInfo;
		}

		public void setSelectedLedgerInfo(LedgerInfo selectedLedgerInfo)
		{
			this.selectedLedgerInfo = selectedLedgerInfo;
		}

		public void removeSelectedLedgerInfo()
		{
			selectedLedgerInfo = null;
		}
	}

	public static class MerchantPaymentSess implements Serializable
	{
		private MerchantPaymentInfo[] merchantPayInfo;

		public MerchantPaymentInfo[] getMerchantPayInfo()
		{
			return merchantPayInfo;
		}

		public void setMerchantPayInfo(MerchantPaymentInfo[] merchantPayInfo)
		{
			this.merchantPayInfo = merchantPayInfo;
		}

		/**
		 * Sets the payment list to null, so getMerchantPayInfo returns null until a new array is
		 * set.
		 */
		public void removeMerhcantPayInfo()
		{
			merchantPayInfo = null;
		}
	}

	public static class MerchantSess implements Serializable
	{
		private MerchantInfo[] merchantInfo;
		/**
		 * Cleared by passing null to the setter, as there is no remove method for it.
		 */
		private MerchantInfo selectedMerchantInfo;

		public MerchantInfo[] getMerchantInfo()
		{
			return merchantInfo;
		}

		public void setMerchantInfo(MerchantInfo[] merchantInfo)
		{
			this.merchantInfo = merchantInfo;
		}

		public void removeMerchantInfo()
		{
			merchantInfo = null;
		}

		public MerchantInfo getSelectedMerchantInfo()
		{
			return selectedMerchantInfo;
		}

		public void setSelectedMerchantInfo(MerchantInfo selectedMerchantInfo)
		{
			this.selectedMerchantInfo = selectedMerchantInfo;
		}
	}

	public static class ProductSess implements Serializable
	{
		/**
		 * Two independent list and selection pairs of the same ProductInfo type: productInfo with
		 * selectedProductInfo, and productDetailInfo with selectedProductDetailInfo. Removing a
		 * list leaves its selection in place.
		 */
		private ProductInfo[] productInfo;
		private ProductInfo selectedProductInfo;
		private ProductInfo[] productDetailInfo;
		private ProductInfo selectedProductDetailInfo;

		public ProductInfo[] getProductInfo()
		{
			return productInfo;
		}

		public void setProductInfo(ProductInfo[] productInfo)
		{
			this.productInfo = productInfo;
		}

		public void removeProductInfo()
		{
			productInfo = null;
		}

		public ProductInfo getSelectedProductInfo()
		{
			return selectedProductInfo;
		}

		public void setSelectedProductInfo(ProductInfo selectedProductInfo)
		{
			this.selectedProductInfo = selectedProductInfo;
		}

		public ProductInfo[] getProductDetailInfo()
		{
			return productDetailInfo;
		}

		public void setProductDetailInfo(ProductInfo[] productDetailInfo)
		{
			this.productDetailInfo = productDetailInfo;
		}

		public void removeProductDetailInfo()
		{
			productDetailInfo = null;
		}

		public ProductInfo getSelectedProductDetailInfo()
		{
			return selectedProductDetailInfo;
		}

		public void setSelectedProductDetailInfo(ProductInfo selectedProductDetailInfo)
		{
			this.selectedProductDetailInfo = selectedProductDetailInfo;
		}
	}

	public static class SalesOrderSess implements Serializable
	{
		/**
		 * Orders and their detail lines are held separately. Removing or replacing the order list
		 * leaves the detail list and both selections as they were, so old details stay until
		 * removeSalesOrderDetailsInfo is called.
		 */
		private SalesOrderInfo[] salesOrderInfo;
		private SalesOrderInfo selectedSalesOrderInfo;
		private SalesOrderDetailsInfo[] salesOrderDetailsInfo;
		private SalesOrderDetailsInfo selectedSalesOrderDetailsInfo;

		public SalesOrderInfo[] getSalesOrderInfo()
		{
			return salesOrderInfo;
		}

		public void setSalesOrderInfo(SalesOrderInfo[] salesOrderInfo)
		{
			this.salesOrderInfo = salesOrderInfo;
		}

		public void removeSalesOrderInfo()
		{
			salesOrderInfo = null;
		}

		public SalesOrderInfo getSelectedSalesOrderInfo()
		{
			return selectedSalesOrderInfo;
		}

		public void setSelectedSalesOrderInfo(SalesOrderInfo selectedSalesOrderInfo)
		{
			this.selectedSalesOrderInfo = selectedSalesOrderInfo;
		}

		public void removeSelectedSalesOrderInfo()
		{
			selectedSalesOrderInfo = null;
		}

		public SalesOrderDetailsInfo[] getSalesOrderDetailsInfo()
		{
			return salesOrderDetailsInfo;
		}

		public void setSalesOrderDetailsInfo(SalesOrderDetailsInfo[] salesOrderDetailsInfo)
		{
			this.salesOrderDetailsInfo = salesOrderDetailsInfo;
		}

		public void removeSalesOrderDetailsInfo()
		{
			salesOrderDetailsInfo = null;
		}

		public SalesOrderDetailsInfo getSelectedSalesOrderDetailsInfo()
		{
			return selectedSalesOrderDetailsInfo;
		}

		public void setSelectedSalesOrderDetailsInfo(SalesOrderDetailsInfo selectedSalesOrderDetailsInfo)
		{
			this.selectedSalesOrderDetailsInfo = selectedSalesOrderDetailsInfo;
		}

		public void removeSelectedSalesOrderDetailsInfo()
		{
			selectedSalesOrderDetailsInfo = null;
		}
	}

	public static class SubProductSess implements Serializable
	{
		private SubProductInfo[] subProductInfo;
		/**
		 * Cleared by passing null to setSelectedSubProductInfo, as there is no remove method for
		 * it.
		 */
		private SubProductInfo selectedSubProductInfo;

		public SubProductInfo[] getSubProductInfo()
		{
			return subProductInfo;
		}

		public void setSubProductInfo(SubProductInfo[] subProductInfo)
		{
			this.subProductInfo = subProductInfo;
		}

		public void removeSubProductInfo()
		{
			subProductInfo = null;
		}

		public SubProductInfo getSelectedSubProductInfo()
		{
			return selectedSubProductInfo;
		}

		public void setSelectedSubProductInfo(SubProductInfo selectedSubProductInfo)
		{
			this.selectedSubProductInfo = selectedSubProductInfo;
		}
	}
}
