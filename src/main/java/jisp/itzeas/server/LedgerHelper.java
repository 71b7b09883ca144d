package jisp.itzeas.server;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import eleclipse.util.log.LogType;
import jisp.base.server.IServerContext;
import jisp.base.server.JISPTranHelper;
import jisp.itzeas.AccountInfo;
import jisp.itzeas.LedgerInfo;
import jisp.itzeas.common.ITZEASConstants;

/**
 * The ledger: posts every money and product movement (credits, customer payments, charges) and its
 * reversals. One movement is one transaction: the TBLEALEDGER row, both accounts (TBLEAACCOUNT,
 * TBLEABALANCETYPE, TBLEAACCOUNTTRAIL) and, for products, the stock in TBLEAPRODUCTSTOCK.
 */
public class LedgerHelper extends JISPTranHelper
{
	/** amounts closer than this are taken as equal */
	private static final double EPSILON = 0.000001;

	public LedgerHelper(IServerContext context)
	{
		super(context);
	}

	/**
	 * @desc 		: new request id (TRANSACTIONDID) for a credit
	 * @return 		: REQ followed by a zero-padded number, 15 characters
	 */
	public String getRequestID()
	{
		return nextSequenceKey("REQ");
	}

	/**
	 * @desc 		: new order id (TRANSACTIONDID) for a customer payment
	 * @return 		: ORD followed by a zero-padded number, 15 characters
	 */
	public String getOrderID()
	{
		return nextSequenceKey("ORD");
	}

	/**
	 * @desc 		: whether a ledger row with this order (or request) id exists
	 * @param orderId	: TRANSACTIONDID
	 * @return 		: true if it exists
	 */
	public boolean checkOrderID(String orderId)
	{
		String sql = "SELECT COUNT(*) FROM TBLEALEDGER WHERE TRANSACTIONDID = " + str(orderId);

		return count(sql) > 0;
	}

	/**
	 * @desc 		: whether the user holds some of this product
	 * @param userKey	: distributor or FOS code
	 * @param productId	: product id
	 * @return 		: true if the stock row has a quantity above 0
	 */
	public boolean checkProductEntryExist(String userKey, String productId)
	{
		String sql = "SELECT COUNT(*) FROM TBLEAPRODUCTSTOCK" +
					" WHERE USERID = " + str(userKey) +
					" AND PRODUCTID = " + str(productId) +
					" AND PROQUANTITY > 0";

		return count(sql) > 0;
	}

	/**
	 * @desc 		: whether the user holds some of this sub-product
	 * @param userKey	: dealer code
	 * @param subProductId	: sub-product id
	 * @return 		: true if the stock row has a quantity above 0
	 */
	public boolean checkSubProductEntryExist(String userKey, String subProductId)
	{
		String sql = "SELECT COUNT(*) FROM TBLEAPRODUCTSTOCK" +
					" WHERE USERID = " + str(userKey) +
					" AND SUBPRODUCTID = " + str(subProductId) +
					" AND SUBPROQUANTITY > 0";

		return count(sql) > 0;
	}

	/**
	 * @desc 		: the largest amount the merchant allows in one request
	 * @param dstrDlrKey	: distributor, dealer or FOS code (or the merchant key itself)
	 * @return 		: MAXREQCREDITAMT of the merchant, 0 when none
	 */
	public double getMaxCreditAmtOfMerchant(String dstrDlrKey)
	{
		String sql = "SELECT M.MAXREQCREDITAMT FROM TBLEAMERCHANT M" +
					" WHERE M.MERCHANTKEY = " + merchantKeyOf(dstrDlrKey);

		return firstNumber(sql);
	}

	/**
	 * @desc 		: commission of a cash credit to a dealer: the merchant's dealer commission rate,
	 * 				  grossed up as in CreditFileUploadHelper.calculateCommission
	 * @param distributorKey	: the crediting distributor (or FOS) code
	 * @param amount	: amount credited
	 * @return 		: never null; CommRate = DLRCOMMISSION, CommAmt = commission, Amount = amount
	 */
	public LedgerInfo calculateDealerCommission(String distributorKey, double amount)
	{
		String sql = "SELECT M.DLRCOMMISSION FROM TBLEAMERCHANT M" +
					" WHERE M.MERCHANTKEY = " + merchantKeyOf(distributorKey);

		double rate = firstNumber(sql);
		double commission = 0;
		// A rate of 100 or more would divide by zero or go negative, so the commission then stays
		// 0.
		if (rate < 100)
		{
			// Grossed up on the amount: rate 2, amount 98 gives 98 / 0.98 - 98 = 2, so commission
			// is 2% of amount + commission.
			commission = (amount / ((100 - rate) / 100)) - amount;
		}

		LedgerInfo ledgerInfo = new LedgerInfo();
		ledgerInfo.setAmount(amount);
		ledgerInfo.setCommRate(rate);
		ledgerInfo.setCommAmt(commission);
		return ledgerInfo;
	}

	/**
	 * @desc 		: discount on a product credit to a dealer, as in CreditFileUploadHelper.calculateDiscount
	 * @param productId	: product id
	 * @param distributorKey	: the crediting distributor code
	 * @param amount	: value of the products credited
	 * @return 		: never null; CommRate = DEALERDISCOUNT, CommAmt = DEALERDISCOUNT * amount / 100
	 */
	public LedgerInfo calculateDealerDiscount(String productId, String distributorKey, double amount)
	{
		String sql = "SELECT P.DEALERDISCOUNT FROM TBLEAPRODUCT P" +
					" WHERE P.PRODUCTID = " + str(productId) +
					" AND P.MERCHANTKEY = " + merchantKeyOf(distributorKey);

		double rate = firstNumber(sql);

		LedgerInfo ledgerInfo = new LedgerInfo();
		ledgerInfo.setAmount(amount);
		ledgerInfo.setCommRate(rate);
		ledgerInfo.setCommAmt((rate * amount) / 100);
		return ledgerInfo;
	}

	/**
	 * @desc 		: the stock a user holds: products of a distributor (or FOS), sub-products of a dealer
	 * @param userKey	: distributor, dealer or FOS code
	 * @param userType	: "Distributor" or "Dealer" (or the session's user type)
	 * @return 		: never null, empty when the user holds nothing; ProductId, ProductName, ProductQuanity,
	 * 				  ProductValue (one product) or SubProductId, SubProductName, SubProductQuantity,
	 * 				  SubProductValue (one sub-product); Amount = quantity * value
	 */
	public LedgerInfo[] getProductStockReport(String userKey, String userType)
	{
		String type = null;
		// Full names and one-letter codes both map to the TBLEADSTRDLR.TYPE letters used below.
		if ("Distributor".equalsIgnoreCase(userType) || "D".equalsIgnoreCase(userType))
			type = "D";
		else if ("Dealer".equalsIgnoreCase(userType) || "L".equalsIgnoreCase(userType))
			type = "L";
		else if ("FOS".equalsIgnoreCase(userType) || "F".equalsIgnoreCase(userType))
			type = "F";
		else
			type = holderType(userKey);		// session types such as Admin or Merchant: the holder's own type

		// null means a merchant or an unknown code, and neither keeps stock.
		if (type == null)
			return new LedgerInfo[0];

		boolean dealer = type.equals("L");
		String sql = null;
		if (dealer)
		{
			sql = "SELECT PS.SUBPRODUCTID, SP.SUBPRODUCTNAME, PS.SUBPROQUANTITY, SP.VALUE" +
				" FROM TBLEAPRODUCTSTOCK PS, TBLEASUBPRODUCT SP" +
				" WHERE SP.SUBPRODUCTID = PS.SUBPRODUCTID" +
				" AND PS.USERID = " + str(userKey) +
				" AND PS.SUBPROQUANTITY > 0" +
				" ORDER BY SP.SUBPRODUCTNAME, PS.SUBPRODUCTID";
		}
		else
		{
			// One product's value is the sum of its sub-products' quantity * value: 2 of value 10
			// plus 1 of value 5 gives 25. With no details the SUM is null and reads as 0.
			sql = "SELECT PS.PRODUCTID, P.PRODUCTNAME, PS.PROQUANTITY," +
				" (SELECT SUM(PD.QUANTITY * SP.VALUE) FROM TBLEAPRODUCTDETAILS PD, TBLEASUBPRODUCT SP" +
				" WHERE SP.SUBPRODUCTID = PD.SUBPRODUCTID AND PD.PRODUCTID = PS.PRODUCTID)" +
				" FROM TBLEAPRODUCTSTOCK PS, TBLEAPRODUCT P" +
				" WHERE P.PRODUCTID = PS.PRODUCTID" +
				" AND PS.USERID = " + str(userKey) +
				" AND PS.PROQUANTITY > 0" +
				" ORDER BY P.PRODUCTNAME, PS.PRODUCTID";
		}

		Vector rows = fireSqlQuery(sql);
		if (rows == null || rows.isEmpty())
			return new LedgerInfo[0];

		LedgerInfo[] ledgerInfos = new LedgerInfo[rows.size()];
		int index = 0;
		for (Iterator rowIterator = rows.iterator(); rowIterator.hasNext();)
		{
			Iterator columns = ((Collection) rowIterator.next()).iterator();
			LedgerInfo ledgerInfo = new LedgerInfo();
			// Both SELECTs return id, name, quantity, value in this order, so one reader serves
			// both branches.
			String id = (String) columns.next();
			String name = (String) columns.next();
			int quantity = intOf(columns.next());
			double value = doubleOf(columns.next());
			if (dealer)
			{
				ledgerInfo.setSubProductId(id);
				ledgerInfo.setSubProductName(name);
				ledgerInfo.setSubProductQuantity(quantity);
				ledgerInfo.setSubProductValue(value);
			}
			else
			{
				ledgerInfo.setProductId(id);
				ledgerInfo.setProductName(name);
				ledgerInfo.setProductQuanity(quantity);
				ledgerInfo.setProductValue(value);
			}
			// For example, 3 products of value 25 give Amount 75.
			ledgerInfo.setAmount(quantity * value);
			ledgerInfos[index++] = ledgerInfo;
		}
		return ledgerInfos;
	}

	/**
	 * @desc 		: posts a cash movement (credit, customer payment, service charge): the ledger row, the
	 * 				  sender debited Amount, the receiver credited Amount + CommAmt, on the Medium balance.
	 * 				  The commission is on top of the amount (callers check the receiver for amount + commission
	 * 				  before reversing, and the credit SMS reads "credited Rs. amount + commission").
	 * @param ledgerInfo	: the movement; its TransactionKey is set on success
	 * @return 		: 1 on success, 0 on failure (nothing written)
	 */
	public int insertLedgerDetails(LedgerInfo ledgerInfo)
	{
		return post(ledgerInfo, false);
	}

	/**
	 * @desc 		: posts a product movement. A product credit (ProductId) moves ProductQuanity products from
	 * 				  sender to receiver and Amount (their value) on the 'P' balance; CommAmt there is the
	 * 				  discount the receiver pays less ("Amount to be collected ... is amount - commAmt"),
	 * 				  so it is only recorded, not credited. A customer payment with a sub-product (SubProductId,
	 * 				  to a merchant) takes SubProductQuantity of it out of the seller's stock.
	 * @param ledgerInfo	: the movement; its TransactionKey is set on success
	 * @return 		: 1 on success, 0 on failure (nothing written)
	 */
	public int insertProductLedgerDetails(LedgerInfo ledgerInfo)
	{
		return post(ledgerInfo, true);
	}

	/**
	 * @desc 		: the credit to reverse, by request id
	 * @param ledgerInfo	: TransactionId (ReversalDate and ReversedBy are kept)
	 * @return 		: never null; Amount 0 when there is no such credit, ReverseAmount = the part already reversed
	 */
	public LedgerInfo getReverseCreditDetails(LedgerInfo ledgerInfo)
	{
		return getReversibleDetails(ledgerInfo, "C");
	}

	/**
	 * @desc 		: the customer payment to reverse, by order id
	 * @param ledgerInfo	: TransactionId (ReversalDate and ReversedBy are kept)
	 * @return 		: never null; Amount 0 when there is no such payment, ReverseAmount = the part already reversed
	 */
	public LedgerInfo getReverseTransDetails(LedgerInfo ledgerInfo)
	{
		return getReversibleDetails(ledgerInfo, "T");
	}

	/**
	 * @desc 		: reverses (all or part of) a cash movement: From (the original receiver) is debited the
	 * 				  amount + CommAmt, To (the original sender) credited the amount, with trail rows 'R'
	 * 				  on the original transaction; the reversal is added to TBLEAREVERSETRAIL and the original
	 * 				  row is marked 'R'. More than what is left to reverse is cut down to what is left.
	 * @param ledgerInfo	: as returned by getReverse*Details with From and To swapped, ReverseAmount (or Amount)
	 * 				  = amount to reverse, CommAmt, ReversedBy, ReversalDate
	 * @return 		: 1 on success, 0 on failure (nothing written)
	 */
	public int updateLedgerReversal(LedgerInfo ledgerInfo)
	{
		return reverse(ledgerInfo, false);
	}

	/**
	 * @desc 		: reverses a product movement like updateLedgerReversal, on the 'P' balance and with the
	 * 				  stock moved back. The receiver of a product credit gives back only the value (Amount),
	 * 				  since a product credit never credited the discount; the receiver of a sub-product
	 * 				  payment gives back Amount + CommAmt, as it was credited.
	 * @param ledgerInfo	: as for updateLedgerReversal
	 * @return 		: 1 on success, 0 on failure (nothing written)
	 */
	public int updateProductLedgerReversal(LedgerInfo ledgerInfo)
	{
		return reverse(ledgerInfo, true);
	}

	/**
	 * Posts one movement in one transaction.
	 */
	private int post(LedgerInfo ledgerInfo, boolean product)
	{
		// Kept so a failed post leaves the caller's TransactionKey as it was.
		String oldKey = ledgerInfo.getTransactionKey();
		String from = ledgerInfo.getFrom();
		String to = ledgerInfo.getTo();
		double amount = ledgerInfo.getAmount();
		// Without a Medium, a product movement goes on the 'P' balance and cash on 'C'.
		String medium = ledgerInfo.getMedium() != null ? ledgerInfo.getMedium() : (product ? "P" : "C");
		// A sub-product counts as a sale only when no product is named; with both set, the
		// movement is a product credit.
		boolean subProductSale = isStock(ledgerInfo.getSubProductId()) && !isStock(ledgerInfo.getProductId());
		boolean productCredit = product && !subProductSale;

		boolean ok = false;
		beginTransaction();
		try
		{
			// The key is set on ledgerInfo before the writes and put back below if any of them
			// fails.
			String key = getNextPrimaryKey("TBLEALEDGER", "TRANSACTIONKEY", "TRN", 15);
			ledgerInfo.setTransactionKey(key);
			// One date serves the ledger row and both trail rows.
			Date date = ledgerInfo.getTransactionDate() != null ? ledgerInfo.getTransactionDate()
				: getServerContext().getDBDateTime();

			// Every later step runs only while ok is still true, so the first failure stops the
			// rest and the transaction ends with false.
			ok = insertLedgerRow(ledgerInfo, key, date);

			// stock: the sub-product sold to the customer leaves the seller; products go from sender to receiver
			if (ok && subProductSale)
			{
				// A quantity of 0 or less counts as 1 sold.
				int quantity = ledgerInfo.getSubProductQuantity() > 0 ? ledgerInfo.getSubProductQuantity() : 1;
				ok = moveSubProductStock(from, ledgerInfo.getSubProductId(), -quantity);
			}
			else if (ok && productCredit)
			{
				// Not defaulted: a quantity of 0 makes changeStock a no-op, so the credit posts
				// with no stock moved.
				int quantity = ledgerInfo.getProductQuanity();
				// The sender is taken from first; if it holds too few, no row is updated and the
				// whole post ends with false.
				ok = moveProductStock(from, ledgerInfo.getProductId(), -quantity)
					&& moveProductStock(to, ledgerInfo.getProductId(), quantity);
			}

			// money: a product credit gives the receiver the value only, anything else amount + commission
			double credit = productCredit ? amount : amount + ledgerInfo.getCommAmt();
			String trailType = ledgerInfo.getTrailType();
			if (ok)
			{
				AccountHelper accountHelper = new AccountHelper(getServerContext());
				AccountTrailHelper trailHelper = new AccountTrailHelper(getServerContext());
				// The sender never pays the commission. Cash 100 with commission 2: sender -100,
				// receiver +102. A product credit of value 100 with discount 5: sender -100,
				// receiver +100.
				ok = postAccount(accountHelper, trailHelper, key, from, amount, 0, medium, date, trailType)
					&& postAccount(accountHelper, trailHelper, key, to, 0, credit, medium, date, trailType);
			}
		}
		catch (RuntimeException e)
		{
			println("LedgerHelper: " + e + " posting " + ledgerInfo.getTransactionId(), LogType.ERROR);
			ok = false;
		}
		finally
		{
			// Given ok, so the ledger row, stock and both accounts end together, never some of
			// them.
			endTransaction(ok);
		}

		if (!ok)
			ledgerInfo.setTransactionKey(oldKey);
		return ok ? 1 : 0;
	}

	/**
	 * The TBLEALEDGER row of a movement.
	 */
	private boolean insertLedgerRow(LedgerInfo ledgerInfo, String key, Date date)
	{
		// TRANSACTIONSTATUS defaults to 'S' when the caller gives none.
		String insertQry = " INSERT INTO TBLEALEDGER " +
							"( " +
								"TRANSACTIONKEY," +
								"TRANSACTIONDID," +
								"TRANSFROM," +
								"TRANSTO," +
								"TRANSFERTYPE," +
								"TRANSACTIONTYPE," +
								"TRANSACTIONSTATUS," +
								"TRANSMODE," +
								"AMOUNT," +
								"COMMISSION," +
								"COMMISSIONAMT," +
								"TRANSACTIONDATE," +
								"PRODUCTID," +
								"PROQUANTITY," +
								"SUBPRODUCTID," +
								"SUBPROQUANTITY," +
								"CUSTOMFIELD1," +
								"CUSTOMFIELD2," +
								"CUSTOMFIELD3," +
								"TRANSVIA," +
								"NARRATION," +
								"USERTYPE," +
								"CREATEDBY" +
							") " +
							" VALUES ( " +
							str(key) + "," +
							str(ledgerInfo.getTransactionId()) + "," +
							str(ledgerInfo.getFrom()) + "," +
							str(ledgerInfo.getTo()) + "," +
							str(ledgerInfo.getTransferType()) + "," +
							str(ledgerInfo.getTransactionType()) + "," +
							str(ledgerInfo.getTransactionStatus() != null ? ledgerInfo.getTransactionStatus() : "S") + "," +
							str(ledgerInfo.getTransactionMode()) + "," +
							str(ledgerInfo.getAmount()) + "," +
							str(ledgerInfo.getCommRate()) + "," +
							str(ledgerInfo.getCommAmt()) + "," +
							str(date) + "," +
							str(ledgerInfo.getProductId()) + "," +
							str(ledgerInfo.getProductQuanity()) + "," +
							str(ledgerInfo.getSubProductId()) + "," +
							str(ledgerInfo.getSubProductQuantity()) + "," +
							str(ledgerInfo.getCustfield1()) + "," +
							str(ledgerInfo.getCustfield2()) + "," +
							str(ledgerInfo.getCustfield3()) + "," +
							str(ledgerInfo.getTransVia()) + "," +
							str(ledgerInfo.getNarration()) + "," +
							str(ledgerInfo.getUserType()) + "," +
							str(ledgerInfo.getCreatedBy()) +
							")";

		// Exactly one row must be inserted.
		return fireUpdate(insertQry) == 1;
	}

	/**
	 * Reverses (part of) a movement in one transaction.
	 */
	private int reverse(LedgerInfo ledgerInfo, boolean product)
	{
		boolean ok = false;
		// A ReverseAmount above 0 asks for a partial reversal; otherwise the whole Amount is
		// reversed.
		double amount = ledgerInfo.getReverseAmount() > 0 ? ledgerInfo.getReverseAmount() : ledgerInfo.getAmount();
		// A product credit never credited its discount, so reversing it takes no commission back.
		double commission = product && isStock(ledgerInfo.getProductId()) ? 0 : ledgerInfo.getCommAmt();
		String medium = product ? "P" : "C";

		beginTransaction();
		try
		{
			// A missing key is looked up by TransactionId; when none is found either, ok stays
			// false and nothing is written. The row is marked 'R' even when only part of it is
			// reversed.
			String key = ledgerInfo.getTransactionKey();
			if (key == null)
				key = findLedgerKey(ledgerInfo.getTransactionId());

			// marking the original row first locks it, so two reversals of one row follow each other
			ok = key != null && fireUpdate("UPDATE TBLEALEDGER SET TRANSACTIONSTATUS = " + str("R") +
				" WHERE TRANSACTIONKEY = " + str(key)) == 1;

			Vector rows = null;
			if (ok)
			{
				// The second column is what is left: the original amount less every earlier
				// reversal of this row.
				String sql = "SELECT L.AMOUNT," +
							" L.AMOUNT - (SELECT NVL(SUM(R.REVERSEAMOUNT),0) FROM TBLEAREVERSETRAIL R" +
							" WHERE R.TRANSACTIONKEY = L.TRANSACTIONKEY)," +
							" L.PRODUCTID, L.PROQUANTITY, L.SUBPRODUCTID, L.SUBPROQUANTITY" +
							" FROM TBLEALEDGER L WHERE L.TRANSACTIONKEY = " + str(key);
				rows = fireSqlQuery(sql);
				// Exactly one ledger row must match the key.
				ok = rows != null && rows.size() == 1;
			}

			if (ok)
			{
				Iterator columns = ((Collection) rows.firstElement()).iterator();
				double originalAmount = doubleOf(columns.next());
				double remaining = doubleOf(columns.next());
				String productId = (String) columns.next();
				int productQuantity = intOf(columns.next());
				String subProductId = (String) columns.next();
				int subProductQuantity = intOf(columns.next());

				// more than is left is cut down to what is left (with its share of the commission)
				if (ok && amount > remaining + EPSILON && amount > 0)
				{
					// The commission shrinks in the same ratio: 100 asked with commission 5, only
					// 40 left, gives commission 2 and amount 40. The amount > 0 test keeps this
					// division away from zero.
					commission = commission * remaining / amount;
					amount = remaining;
					ledgerInfo.setAmount(amount);
					ledgerInfo.setReverseAmount(amount);
					ledgerInfo.setCommAmt(commission);
				}
				// Nothing left to reverse (within EPSILON) fails the reversal, so a fully reversed
				// row cannot be reversed again.
				ok = ok && amount > EPSILON;

				// stock back: the products of a credit, or the sub-products of a payment, in proportion
				if (ok && product)
				{
					// The product of a credit comes back when it has one; otherwise the
					// sub-product of a payment, counted as 1 when its quantity is 0, as in post.
					boolean productMoved = isStock(productId);
					String stockId = productMoved ? productId : subProductId;
					int originalQuantity = productMoved ? productQuantity : (subProductQuantity > 0 ? subProductQuantity : 1);
					// Stock comes back in proportion to the amount: 10 products for 250, reversing
					// 75, gives 3. Reversing 80 gives 3.2, which is not whole, so the reversal
					// fails.
					double exact = originalQuantity * amount / originalAmount;
					int quantity = (int) Math.round(exact);
					ok = isStock(stockId) && quantity > 0 && Math.abs(exact - quantity) < EPSILON;
					// From is the original receiver, so its stock is taken out first and must hold
					// enough.
					if (ok && productMoved)
						ok = moveProductStock(ledgerInfo.getFrom(), stockId, -quantity)
							&& moveProductStock(ledgerInfo.getTo(), stockId, quantity);
					else if (ok)
						ok = moveSubProductStock(ledgerInfo.getFrom(), stockId, -quantity)
							&& moveSubProductStock(ledgerInfo.getTo(), stockId, quantity);
					if (!ok)
						println("LedgerHelper: stock of " + key + " cannot be moved back", LogType.ERROR);
				}

				// The caller's reversal date wins, then the original transaction's date, then the
				// database time.
				Date date = ledgerInfo.getReversalDate() != null ? ledgerInfo.getReversalDate()
					: ledgerInfo.getTransactionDate() != null ? ledgerInfo.getTransactionDate()
					: getServerContext().getDBDateTime();

				if (ok)
				{
					String insertQry = " INSERT INTO TBLEAREVERSETRAIL " +
										"( " +
											"TRANSACTIONKEY," +
											"REVERSEAMOUNT," +
											"REVERSEBY," +
											"REVERSEDATE" +
										") " +
										" VALUES ( " +
										str(key) + "," +
										str(amount) + "," +
										str(ledgerInfo.getReversedBy()) + "," +
										str(date) +
										")";
					ok = fireUpdate(insertQry) == 1;
				}

				if (ok)
				{
					// Trail rows default to 'R', tied to the original transaction key.
					String trailType = ledgerInfo.getTrailType() != null ? ledgerInfo.getTrailType() : "R";
					AccountHelper accountHelper = new AccountHelper(getServerContext());
					AccountTrailHelper trailHelper = new AccountTrailHelper(getServerContext());
					// The original receiver gives back amount + commission and the original sender
					// gets back the amount. Reversing 40 with commission 2 gives -42 and +40.
					ok = postAccount(accountHelper, trailHelper, key, ledgerInfo.getFrom(), amount + commission, 0, medium, date, trailType)
						&& postAccount(accountHelper, trailHelper, key, ledgerInfo.getTo(), 0, amount, medium, date, trailType);
				}
				// The key is set only after a full success.
				if (ok)
					ledgerInfo.setTransactionKey(key);
			}
		}
		catch (RuntimeException e)
		{
			println("LedgerHelper: " + e + " reversing " + ledgerInfo.getTransactionId(), LogType.ERROR);
			ok = false;
		}
		finally
		{
			endTransaction(ok);
		}
		return ok ? 1 : 0;
	}

	/**
	 * One side of a movement on one account: totals, the medium's balance and a trail row with the
	 * running balance. debit and credit are the changes; the balance changes by credit - debit.
	 */
	private boolean postAccount(AccountHelper accountHelper, AccountTrailHelper trailHelper, String transactionKey,
		String accountId, double debit, double credit, String medium, Date date, String trailType)
	{
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.setTransactionKey(transactionKey);
		accountInfo.setAccountID(accountId);
		accountInfo.setDebit(debit);
		accountInfo.setCredit(credit);
		// Balance and SeparateBalance carry the change, not the new total: a debit of 100 gives
		// -100.
		accountInfo.setBalance(credit - debit);
		accountInfo.setSeparateBalance(credit - debit);
		accountInfo.setMedium(medium);
		accountInfo.setBalanceChangeDate(date);
		accountInfo.setTransactionType(trailType);

		// All three writes must each touch exactly one row; the first that fails stops the rest.
		return accountHelper.updateAccount(accountInfo) == 1
			&& accountHelper.updateBalanceType(accountInfo) == 1
			&& trailHelper.insertAccountTrailDetails(accountInfo) == 1;
	}

	/**
	 * Moves a product in or out of a holder's stock. Distributors and FOS keep products; a dealer keeps
	 * sub-products (SubProductHelper.getDealerSubProducts), so a product is expanded through
	 * TBLEAPRODUCTDETAILS.QUANTITY. A merchant keeps no stock.
	 */
	private boolean moveProductStock(String userId, String productId, int quantity)
	{
		// A merchant or an unknown code keeps no stock, so there is nothing to move and the step
		// succeeds.
		String type = holderType(userId);
		if (type == null)
			return true;
		if (!type.equals("L"))
			return changeStock(userId, type, false, productId, quantity);

		// A dealer receives a product as its sub-products: 3 products with 2 of sub-product A each
		// give 6 of A.
		String sql = "SELECT PD.SUBPRODUCTID, PD.QUANTITY FROM TBLEAPRODUCTDETAILS PD" +
					" WHERE PD.PRODUCTID = " + str(productId) +
					" ORDER BY PD.SUBPRODUCTID";
		Vector rows = fireSqlQuery(sql);
		// For a dealer, a product with no details cannot be moved and fails.
		boolean ok = rows != null && !rows.isEmpty();
		for (Iterator rowIterator = ok ? rows.iterator() : null; ok && rowIterator.hasNext();)
		{
			Iterator columns = ((Collection) rowIterator.next()).iterator();
			String subProductId = (String) columns.next();
			int perProduct = intOf(columns.next());
			// The loop stops at the first sub-product that fails; the changes made before it are
			// undone only by the caller's transaction.
			ok = changeStock(userId, type, true, subProductId, quantity * perProduct);
		}
		return ok;
	}

	/**
	 * Moves a sub-product in or out of a holder's stock (a merchant keeps none).
	 */
	private boolean moveSubProductStock(String userId, String subProductId, int quantity)
	{
		String type = holderType(userId);
		if (type == null)
			return true;
		return changeStock(userId, type, true, subProductId, quantity);
	}

	/**
	 * Adds quantity to one stock row (PRODUCTID/PROQUANTITY or SUBPRODUCTID/SUBPROQUANTITY), inserting the
	 * row when it is missing. Taking out needs the row to hold enough.
	 */
	private boolean changeStock(String userId, String userType, boolean subProduct, String id, int quantity)
	{
		String idColumn = subProduct ? "SUBPRODUCTID" : "PRODUCTID";
		String quantityColumn = subProduct ? "SUBPROQUANTITY" : "PROQUANTITY";
		String where = " WHERE USERID = " + str(userId) + " AND " + idColumn + " = " + str(id);

		// A zero change touches no row and succeeds.
		if (quantity == 0)
			return true;
		if (quantity < 0)
		{
			// Taken out only when the row holds enough, a null quantity counting as 0; otherwise
			// no row matches and the result is false, never a negative stock.
			String updateQry = "UPDATE TBLEAPRODUCTSTOCK SET " + quantityColumn + " = NVL(" + quantityColumn + ",0) - "
				+ str(-quantity) + where + " AND NVL(" + quantityColumn + ",0) >= " + str(-quantity);
			return fireUpdate(updateQry) == 1;
		}

		// Adding to a missing row updates 0 rows, so it is inserted below.
		String updateQry = "UPDATE TBLEAPRODUCTSTOCK SET " + quantityColumn + " = NVL(" + quantityColumn + ",0) + "
			+ str(quantity) + where;
		int rows = fireUpdate(updateQry);
		if (rows == 0)
		{
			// Only one of the two id columns is filled; the other is NULL with quantity 0.
			String insertQry = " INSERT INTO TBLEAPRODUCTSTOCK " +
								"( " +
									"USERID," +
									"USERTYPE," +
									"PRODUCTID," +
									"PROQUANTITY," +
									"SUBPRODUCTID," +
									"SUBPROQUANTITY" +
								") " +
								" VALUES ( " +
								str(userId) + "," +
								str(userType) + "," +
								(subProduct ? "NULL," + str(0) : str(id) + "," + str(quantity)) + "," +
								(subProduct ? str(id) + "," + str(quantity) : "NULL," + str(0)) +
								")";
			rows = fireUpdate(insertQry);
		}
		return rows == 1;
	}

	/**
	 * The credit ('C') or payment ('T') with the caller's TransactionId, for a reversal.
	 */
	private LedgerInfo getReversibleDetails(LedgerInfo criteria, String transactionType)
	{
		LedgerInfo ledgerInfo = new LedgerInfo();
		ledgerInfo.setTransactionId(criteria.getTransactionId());
		ledgerInfo.setReversalDate(criteria.getReversalDate());
		ledgerInfo.setReversedBy(criteria.getReversedBy());
		// not found: Amount 0 and no null where the callers compare right away
		ledgerInfo.setProductId("");
		ledgerInfo.setSubProductId("");
		ledgerInfo.setTransferType("");

		// A cash row reads PRODUCT_CASH instead of null. Left joins keep the row when a party has
		// no name, and a party's name comes from TBLEADSTRDLR before TBLEAMERCHANT. The last
		// column is the amount already reversed.
		String sql = "SELECT L.TRANSACTIONKEY, L.TRANSFROM, NVL(FD.NAME, FM.MERCHANTNAME)," +
					" L.TRANSTO, NVL(TD.NAME, TM.MERCHANTNAME), L.TRANSFERTYPE, L.TRANSACTIONTYPE," +
					" L.TRANSACTIONSTATUS, L.TRANSMODE, L.TRANSACTIONDATE, L.AMOUNT, L.COMMISSION, L.COMMISSIONAMT," +
					" NVL(L.PRODUCTID," + str(ITZEASConstants.PRODUCT_CASH) + "), P.PRODUCTNAME, L.PROQUANTITY," +
					" NVL(L.SUBPRODUCTID," + str(ITZEASConstants.PRODUCT_CASH) + "), SP.SUBPRODUCTNAME, L.SUBPROQUANTITY," +
					" L.CUSTOMFIELD1, L.CUSTOMFIELD2, L.CUSTOMFIELD3," +
					" (SELECT NVL(SUM(R.REVERSEAMOUNT),0) FROM TBLEAREVERSETRAIL R WHERE R.TRANSACTIONKEY = L.TRANSACTIONKEY)" +
					" FROM TBLEALEDGER L" +
					" LEFT JOIN TBLEADSTRDLR FD ON FD.DSTRDLRCODE = L.TRANSFROM" +
					" LEFT JOIN TBLEAMERCHANT FM ON FM.MERCHANTKEY = L.TRANSFROM" +
					" LEFT JOIN TBLEADSTRDLR TD ON TD.DSTRDLRCODE = L.TRANSTO" +
					" LEFT JOIN TBLEAMERCHANT TM ON TM.MERCHANTKEY = L.TRANSTO" +
					" LEFT JOIN TBLEAPRODUCT P ON P.PRODUCTID = L.PRODUCTID" +
					" LEFT JOIN TBLEASUBPRODUCT SP ON SP.SUBPRODUCTID = L.SUBPRODUCTID" +
					" WHERE L.TRANSACTIONDID = " + str(criteria.getTransactionId()) +
					" AND L.TRANSACTIONTYPE = " + str(transactionType) +
					" ORDER BY L.TRANSACTIONKEY";

		Vector rows = fireSqlQuery(sql);
		if (rows == null || rows.isEmpty())
			return ledgerInfo;

		// When several rows share the id, the lowest key is used.
		Iterator columns = ((Collection) rows.firstElement()).iterator();
		ledgerInfo.setTransactionKey((String) columns.next());
		ledgerInfo.setFrom((String) columns.next());
		ledgerInfo.setFromName((String) columns.next());
		ledgerInfo.setTo((String) columns.next());
		ledgerInfo.setToName((String) columns.next());
		ledgerInfo.setTransferType((String) columns.next());
		ledgerInfo.setTransactionType((String) columns.next());
		ledgerInfo.setTransactionStatus((String) columns.next());
		ledgerInfo.setTransactionMode((String) columns.next());
		ledgerInfo.setTransactionDate((Date) columns.next());
		ledgerInfo.setAmount(doubleOf(columns.next()));
		ledgerInfo.setCommRate(doubleOf(columns.next()));
		ledgerInfo.setCommAmt(doubleOf(columns.next()));
		ledgerInfo.setProductId((String) columns.next());
		ledgerInfo.setProductName((String) columns.next());
		ledgerInfo.setProductQuanity(intOf(columns.next()));
		ledgerInfo.setSubProductId((String) columns.next());
		ledgerInfo.setSubProductName((String) columns.next());
		ledgerInfo.setSubProductQuantity(intOf(columns.next()));
		ledgerInfo.setCustfield1((String) columns.next());
		ledgerInfo.setCustfield2((String) columns.next());
		ledgerInfo.setCustfield3((String) columns.next());
		ledgerInfo.setReverseAmount(doubleOf(columns.next()));
		if (ledgerInfo.getTransferType() == null)
			ledgerInfo.setTransferType("");

		// A payment ('T') carries its stock as a sub-product and a credit ('C') as a product. That
		// stock decides the medium the reversal posts on.
		String stockId = transactionType.equals("T") ? ledgerInfo.getSubProductId() : ledgerInfo.getProductId();
		ledgerInfo.setMedium(isStock(stockId) ? "P" : "C");
		return ledgerInfo;
	}

	/**
	 * The key of the credit or payment with this request/order id, or null.
	 */
	private String findLedgerKey(String transactionId)
	{
		// Both credits and payments match, and the lowest key wins, as in getReversibleDetails.
		String sql = "SELECT TRANSACTIONKEY FROM TBLEALEDGER" +
					" WHERE TRANSACTIONDID = " + str(transactionId) +
					" AND TRANSACTIONTYPE IN (" + str("C") + "," + str("T") + ")" +
					" ORDER BY TRANSACTIONKEY";
		Vector rows = fireSqlQuery(sql);
		if (rows == null || rows.isEmpty())
			return null;
		return (String) ((Collection) rows.firstElement()).iterator().next();
	}

	/**
	 * TBLEADSTRDLR.TYPE of a distributor ('D'), dealer ('L') or FOS ('F'); null for a merchant.
	 */
	private String holderType(String userId)
	{
		Vector rows = fireSqlQuery("SELECT TYPE FROM TBLEADSTRDLR WHERE DSTRDLRCODE = " + str(userId));
		if (rows == null || rows.isEmpty())
			return null;
		String type = (String) ((Collection) rows.firstElement()).iterator().next();
		// Trimmed and upper-cased, so ' l' compares as 'L'.
		return type == null ? null : type.trim().toUpperCase();
	}

	/**
	 * SQL for the merchant key of a distributor/dealer/FOS code, or the key itself when it is a merchant's.
	 */
	private String merchantKeyOf(String key)
	{
		// This returns a SQL expression, not a value: a code that is not in TBLEADSTRDLR is taken
		// to be a merchant key itself.
		return "NVL((SELECT D.MERCHANTKEY FROM TBLEADSTRDLR D WHERE D.DSTRDLRCODE = " + str(key) + "), " + str(key) + ")";
	}

	/**
	 * A new request or order id from the sequence of its prefix (REQSEQ, ORDSEQ): prefix and a zero-padded number,
	 * 15 characters. Each call takes its own number, so two users in step 1 at once never share an id.
	 */
	private String nextSequenceKey(String prefix)
	{
		// 12 digits after the 3-letter prefix make 15 characters: 42 gives REQ000000000042. A
		// number longer than 12 digits makes the id longer.
		return prefix + String.format("%012d", (long) firstNumber("SELECT " + prefix + "SEQ.NEXTVAL FROM DUAL"));
	}

	/**
	 * Whether an id names a product or sub-product (not cash, not empty).
	 */
	private boolean isStock(String id)
	{
		// Compared trimmed, so a padded cash id still counts as cash.
		return id != null && id.trim().length() > 0 && !id.trim().equals(ITZEASConstants.PRODUCT_CASH);
	}

	/**
	 * The first column of the first row as a count, 0 when there is none.
	 */
	private int count(String sql)
	{
		// Any fraction of the number is dropped.
		return (int) firstNumber(sql);
	}

	/**
	 * The first column of the first row as a number, 0 when there is none.
	 */
	private double firstNumber(String sql)
	{
		Vector rows = fireSqlQuery(sql);
		if (rows == null || rows.isEmpty())
			return 0;
		Collection row = (Collection) rows.firstElement();
		if (row == null || row.isEmpty())
			return 0;
		// A null first column also gives 0.
		return doubleOf(row.iterator().next());
	}

	private double doubleOf(Object value)
	{
		// A null reads as 0; a value that is not a Number throws ClassCastException.
		return value == null ? 0 : ((Number) value).doubleValue();
	}

	private int intOf(Object value)
	{
		// The fraction is dropped: 2.9 gives 2.
		return value == null ? 0 : ((Number) value).intValue();
	}
}
