package jisp.itzeas;

import static jisp.itzeas.WebApp.balance;
import static jisp.itzeas.WebApp.credit;
import static jisp.itzeas.WebApp.message;
import static jisp.itzeas.WebApp.newDstrDlr;
import static jisp.itzeas.WebApp.newMerchant;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jisp.itzeas.WebApp.Browser;

/** Credits through the web, and the ledger rules they rest on. */
public class CreditJobsTest
{
	@Test
	public void merchantCreditsADistributorCashWithItsCommission() throws Exception
	{
		Browser merchant = newMerchant("CR1", "dstrCommission", "5", "maxCreditAmt", "10000");
		newDstrDlr(merchant, "CR1", "D", "CR1D", "", "9500000001");
		String page = credit(merchant, "CR1D", "type", "C", "amount", "1000");
		assertTrue(message(page), message(page).contains("has been successfully credited Rs.1000.00"));
		assertEquals(1000 / 0.95, balance("CR1D", null), 0.001);
		assertEquals(1000 / 0.95, balance("CR1D", "C"), 0.001);
		assertEquals(-1000, balance("CR1", null), 0.001);
		assertTrue(WebApp.lastSms("9500000001").contains("credited"));
		assertEquals("Amount 20000.00 is greater than Maximum Credit Amount",
			message(credit(merchant, "CR1D", "type", "C", "amount", "20000")).trim());
	}
}
