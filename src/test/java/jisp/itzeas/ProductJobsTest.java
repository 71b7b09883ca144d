/*
 * Checks how merchants add and change sub-products, products and the sub-products each product is
 * built from, through the running web app. Each test makes its own merchant, posts forms and reads
 * the list servlets back, opening edit pages by the row index found in a list. A product's listed
 * value follows its details: one detail of a 50 sub-product at quantity 3 lists as 150.0, and at
 * quantity 5 as 250.0. One test checks that saves which fail show a failure message rather than
 * success.
 */
package jisp.itzeas;

import static jisp.itzeas.WebApp.fields;
import static jisp.itzeas.WebApp.message;
import static jisp.itzeas.WebApp.newMerchant;
import static jisp.itzeas.WebApp.rowIndex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jisp.itzeas.WebApp.Browser;

/** Sub-products, products and what each product is made of. */
public class ProductJobsTest
{
	@Test
	public void merchantAddsListsAndModifiesSubProducts() throws Exception
	{
		Browser merchant = newMerchant("SUB1");
		// Adding the same sub-product name again, even with a different value, is refused.
		assertEquals("Sub Product Added Successfully", message(merchant.post("/servlet/AddSubProductServlet",
			"subproductname", "Talk 100", "subproductvalue", "100")));
		assertEquals("Sub Product Already Exist.", message(merchant.post("/servlet/AddSubProductServlet",
			"subproductname", "Talk 100", "subproductvalue", "50")));
		String list = merchant.get("/servlet/SubProductListServlet");
		String page = merchant.get("/jsp/modSubProduct.jsp?index=" + rowIndex(list, "index", "Talk 100"));
		assertEquals("Sub Product Modified Successfully", message(merchant.post("/servlet/ModSubProductServlet",
			fields(page, "subproductname", "Talk 150", "subproductvalue", "150", "subproductstatus", "D"))));
		list = merchant.get("/servlet/SubProductListServlet");
		assertTrue(list, list.contains("<td>Talk 150</td>\n<td>150.0</td><td>D</td>"));
	}

	@Test
	public void merchantAddsAndModifiesAProduct() throws Exception
	{
		Browser merchant = newMerchant("PRO1");
		assertEquals("Product Added Successfully", message(merchant.post("/servlet/AddProductServlet",
			"productname", "Combo", "distributordiscount", "2", "dealerdiscount", "3")));
		assertEquals("Product Already Exist.", message(merchant.post("/servlet/AddProductServlet",
			"productname", "Combo", "distributordiscount", "0", "dealerdiscount", "0")));
		String list = merchant.get("/servlet/ProductListServlet");
		String page = merchant.get("/jsp/modProduct.jsp?index=" + rowIndex(list, "index", "Combo"));
		// Only the name and dealer discount change, so the list keeps value 0.0 and distributor
		// discount 2.0 and shows dealer discount 4.0.
		assertEquals("Product Modified Successfully", message(merchant.post("/servlet/ModProductServlet",
			fields(page, "productname", "Combo Pack", "dealerdiscount", "4"))));
		assertTrue(merchant.get("/servlet/ProductListServlet").contains("<td>Combo Pack</td>\n<td>0.0</td><td>2.0</td><td>4.0</td>"));
	}

	@Test
	public void savesThatFailSaySo() throws Exception
	{
		Browser merchant = newMerchant("PRO3");
		// A 101-character name made of 'x', which each of the saves below rejects.
		String longName = new String(new char[101]).replace('\0', 'x');
		String product = "Sorry, there was a problem with adding Product. Please try again later";
		assertEquals("Sorry, there was a problem with adding SubProduct. Please try again later", message(merchant.post(
			"/servlet/AddSubProductServlet", "subproductname", longName, "subproductvalue", "10")));
		assertEquals(product, message(merchant.post("/servlet/AddProductServlet", "productname", longName,
			"distributordiscount", "0", "dealerdiscount", "0")));
		merchant.post("/servlet/AddProductServlet", "productname", "Kit", "distributordiscount", "0", "dealerdiscount", "0");
		String list = merchant.get("/servlet/ProductListServlet");
		assertEquals(product, message(merchant.post("/servlet/ModProductServlet",
			fields(merchant.get("/jsp/modProduct.jsp?index=" + rowIndex(list, "index", "Kit")), "productname", longName))));
		// The detail list is opened for the product first so that the add-detail form is built for
		// it; an empty sub-product id then makes the add fail.
		merchant.get("/servlet/ProductDetailListServlet?extRec=" + rowIndex(list, "extRec", "Kit"));
		String form = merchant.get("/jsp/addProductDetail.jsp");
		assertEquals(product, message(merchant.post("/servlet/AddProductDetailServlet", fields(form, "subproductid", "", "quantity", "1"))));
		merchant.post("/servlet/AddSubProductServlet", "subproductname", "Card 10", "subproductvalue", "10");
		String page = merchant.get("/jsp/modSubProduct.jsp?index=" + rowIndex(merchant.get("/servlet/SubProductListServlet"), "index", "Card 10"));
		assertEquals("Sorry, there was a problem with updating SubProduct. Please try again later", message(merchant.post(
			"/servlet/ModSubProductServlet", fields(page, "subproductname", longName))));
	}

	@Test
	public void merchantComposesAProductWhoseValueFollows() throws Exception
	{
		Browser merchant = newMerchant("PRO2");
		merchant.post("/servlet/AddSubProductServlet", "subproductname", "Card 50", "subproductvalue", "50");
		merchant.post("/servlet/AddProductServlet", "productname", "Bundle", "distributordiscount", "0", "dealerdiscount", "0");
		String picker = merchant.get("/servlet/CommonSearchServlet?search=subproduct&name=Card");
		// The sub-product id is taken from the first pick('...') call in the picker page.
		String subProductId = picker.split("pick\\('")[1].split("'")[0];
		String list = merchant.get("/servlet/ProductListServlet");
		String details = merchant.get("/servlet/ProductDetailListServlet?extRec=" + rowIndex(list, "extRec", "Bundle"));
		assertTrue(details.contains("Bundle"));
		String form = merchant.get("/jsp/addProductDetail.jsp");
		assertEquals("Product Added Successfully", message(merchant.post("/servlet/AddProductDetailServlet",
			fields(form, "subproductid", subProductId, "quantity", "3"))));
		// A sub-product can appear only once in a product, whatever the quantity.
		assertEquals("Sub Product Already Exist In this Product.", message(merchant.post("/servlet/AddProductDetailServlet",
			fields(form, "subproductid", subProductId, "quantity", "1"))));
		// One line of the 50 sub-product at quantity 3 gives the product a value of 150.
		assertTrue(merchant.get("/servlet/ProductListServlet").contains("<td>Bundle</td>\n<td>150.0</td>"));
		details = merchant.get("/servlet/ProductDetailListServlet");
		// The detail list is fetched again, without extRec, before opening the detail edit page by
		// the row that holds the sub-product id.
		String page = merchant.get("/jsp/modProductDetail.jsp?index=" + rowIndex(details, "index", subProductId));
		assertEquals("Product Modified Successfully", message(merchant.post("/servlet/ModProductDetailServlet",
			fields(page, "quantity", "5"))));
		assertTrue(merchant.get("/servlet/ProductListServlet").contains("<td>Bundle</td>\n<td>250.0</td>"));
	}
}
