/*
 * Robolectric tests of purchase orders and expenses. list opens a project's purchases from the
 * hub, edit opens one row in PurchasesMain, save clicks its save button, and stored reads the
 * saved record back from StubServer by expense id. The tests cover a new expense and a new
 * numbered PO, the payment and vendor pickers, the split across cost codes with its total checks,
 * and receipt photos taken with the camera or chosen from the library.
 */
package com.valmero.paskr;

import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.valmero.stubs.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // room for PurchasesMain's cost-code rows below its fields
public class PurchasesTest {

	/** Hub → Purchase Orders: the project's list once it has loaded. */
	static PurchasesList list(String project) throws Exception {
		PurchasesList list = open(hub(project), R.id.PurchaseOrders, PurchasesList.class);
		// The rows are awaited here so that callers can read or tap them at once.
		loaded(list, R.id.listPurchases);
		return list;
	}

	/** The list's row opened in PurchasesMain, filled from the stand-in. */
	static PurchasesMain edit(PurchasesList list, int position) {
		tap(list, R.id.listPurchases, position);
		return open(list, PurchasesMain.class);
	}

	static JSONObject stored(String expenseId) {
		// For a newly created purchase, the expense id is taken from the extra on PurchasesMain's
		// intent.
		return StubServer.find("purchases", "expense_id", expenseId);
	}

	static void save(PurchasesMain main) {
		main.findViewById(R.id.buttonSave).performClick();
	}

	@Test
	public void aProjectsPurchasesShowTheirPONumberOrExpense() throws Exception {
		PurchasesList list = list("Maple Street Offices");
		// A row shows the date, then either the PO number or the word Expense, then the amount.
		assertEquals(Arrays.asList("3/04/25 2001-001   $1250.50", "3/06/25 Expense $42.15"), rows(list, R.id.listPurchases));
	}

	@Test
	public void anExpenseIsRecordedWithoutAPONumber() throws Exception {
		PurchasesList list = list("Riverside Clinic");
		PurchasesNeedPO need = open(list, R.id.buttonAdd, PurchasesNeedPO.class);
		assertEquals("Riverside Clinic", text(need, R.id.buttonProject));
		waitUntil(() -> !need.arrayProjects.isEmpty()); // "Please wait..." holds the buttons until then
		// The No answer means no PO, so textPO stays hidden.
		PurchasesMain main = open(need, R.id.buttonNo, PurchasesMain.class);
		assertFalse(main.findViewById(R.id.textPO).isShown());
		type(main, R.id.editAmount, "18.40");
		type(main, R.id.editDescription, "Tape");
		save(main);
		// Saving finishes PurchasesMain and then PurchasesNeedPO. The reloaded list shows the new
		// row second, dated as PurchasesMain showed it.
		back(need, main);
		assertTrue(need.isFinishing());
		reloaded(list, R.id.listPurchases, need);
		assertEquals(text(main, R.id.buttonDate) + " Expense $18.40", rows(list, R.id.listPurchases).get(1));
		JSONObject saved = stored(main.getIntent().getStringExtra("expense_id"));
		// An expense is saved with an empty po_number.
		assertEquals("", saved.getString("po_number"));
		assertEquals("Tape", saved.getString("description"));
	}

	@Test
	public void aPurchaseOpensWithItsCostCodesAndTotalAndSavesChanges() throws Exception {
		PurchasesList list = list("Maple Street Offices");
		PurchasesMain main = edit(list, 0);
		assertEquals("2001-001", text(main, R.id.textPO));
		assertEquals("1250.50", text(main, R.id.editAmount));
		assertEquals("Apex Concrete", text(main, R.id.buttonVendor));
		assertEquals("On Account", text(main, R.id.buttonPaid));
		assertEquals("INV-88", text(main, R.id.editInvoice));
		// textTotal only exists once the cost-code rows are in place, hence the wait. Its 1250.50
		// matches the amount, and it is the sum of the 1000 and 250.50 saved below.
		waitUntil(() -> main.findViewById(R.id.textTotal) != null);
		assertEquals("1250.50", text(main, R.id.textTotal));
		assertEquals(3, ((ListView) main.findViewById(R.id.listCostCodes)).getCount());

		type(main, R.id.editDescription, "Footing and slab pour");
		save(main);
		waitUntil(main::isFinishing);
		// Saving an unchanged split sends the same cost items back, in their order, together with
		// the total.
		JSONObject saved = stored("7001");
		assertEquals("Footing and slab pour", saved.getString("description"));
		assertEquals("1250.50", saved.getString("total"));
		assertEquals("[{\"cost_code_id\":\"03-300\",\"cost_code_price\":\"1000\"},{\"cost_code_id\":\"02-200\",\"cost_code_price\":\"250.50\"}]",
				saved.getJSONArray("cost_items").toString());
	}

	@Test
	public void thePaymentTypeChosenIsSentById() throws Exception {
		PurchasesMain main = edit(list("Maple Street Offices"), 1);
		PurchasesSelectPayment pay = open(main, R.id.buttonPaid, PurchasesSelectPayment.class);
		// The picker lists four payment types. Row 2, Check, shows by name on the button, while
		// the record gets payment_type 3.
		assertEquals(Arrays.asList("Cash", "Company Card", "Check", "On Account"), rows(pay, R.id.listProjects));
		tap(pay, R.id.listProjects, 2);
		back(main, pay);
		assertEquals("Check", text(main, R.id.buttonPaid));
		save(main);
		waitUntil(main::isFinishing);
		assertEquals("3", stored("7002").getString("payment_type"));
	}

	@Test
	public void aPurchaseWithoutAnAmountIsNotSaved() throws Exception {
		PurchasesMain main = edit(list("Maple Street Offices"), 1);
		type(main, R.id.editAmount, "");
		save(main);
		// Clearing the amount blocks the save with an alert and keeps the screen open.
		assertEquals("Please enter an amount.", alertMessage());
		assertFalse(main.isFinishing());
	}

	/** The amount fields of the cost-code rows, in order, once the list has laid them out. */
	static List<EditText> amounts(PurchasesMain main, int count) {
		ListView codes = (ListView) main.findViewById(R.id.listCostCodes);
		List<EditText> fields = new ArrayList<>();
		// Each cost-code row's second child is its amount field.
		for (int i = 0; i < count; i++) fields.add((EditText) ((ViewGroup) shown(codes, i)).getChildAt(1));
		return fields;
	}

	/** Opens the cost-code picker once its rows are shown, taps the rows' boxes and comes back with Next. */
	static void costCodes(PurchasesMain main, int... rows) {
		PurchasesCostCodes picker = open(main, R.id.buttonAddCostCode, PurchasesCostCodes.class);
		ListView codes = (ListView) picker.findViewById(R.id.po_list);
		// Waiting on row 3 ensures at least four rows are laid out before any box is tapped. With
		// no rows given, nothing is tapped and Next simply returns.
		shown(codes, 3);
		for (int i : rows) ((ViewGroup) shown(codes, i)).getChildAt(1).performClick();
		picker.findViewById(R.id.next_btn).performClick();
		back(main, picker);
	}

	@Test
	public void anAmountSplitAcrossCostCodesMustNotExceedItAndAsksWhenItDiffers() throws Exception {
		PurchasesMain main = edit(list("Maple Street Offices"), 1);
		// With an amount of 1500 and picker rows 2 and 3 ticked, the split 1000 + 600 = 1600 is
		// over the amount and is refused outright.
		type(main, R.id.editAmount, "1500");
		costCodes(main, 2, 3);

		List<EditText> fields = amounts(main, 2);
		type(fields.get(0), "1000");
		type(fields.get(1), "600");
		assertEquals("1600", text(main, R.id.textTotal));
		save(main);
		assertEquals("Cannot save. The itemized total cannot exceed the amount.", alertMessage());

		// The split 1000 + 400 = 1400 is under the amount, so the screen asks. The negative answer
		// keeps the screen open without saving.
		type(fields.get(1), "400");
		save(main);
		AlertDialog ask = alert();
		assertEquals("Amount and total do not match. Do you still want to save?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		// The split 1000 + 500 = 1500 matches the amount and saves. Rows 2 and 3 come out as cost
		// codes 03-300 and 04-400.
		type(fields.get(1), "500");
		assertEquals("1500", text(main, R.id.textTotal));
		save(main);
		waitUntil(main::isFinishing);
		JSONObject saved = stored("7002");
		assertEquals("1500", saved.getString("total"));
		assertEquals("[{\"cost_code_id\":\"03-300\",\"cost_code_price\":\"1000\"},{\"cost_code_id\":\"04-400\",\"cost_code_price\":\"500\"}]",
				saved.getJSONArray("cost_items").toString());
	}

	@Test
	public void comingBackWithNoCostCodesLeavesThePurchaseUnitemized() throws Exception {
		PurchasesMain main = edit(list("Maple Street Offices"), 1);
		// Returning with no rows ticked leaves no textTotal view, and the saved total falls back
		// to the amount, 42.15.
		costCodes(main);
		assertNull(main.findViewById(R.id.textTotal));
		save(main);
		waitUntil(main::isFinishing);
		assertEquals("42.15", stored("7002").getString("total"));
	}

	@Test
	public void removingACostCodeRecomputesTheTotal() throws Exception {
		PurchasesMain main = edit(list("Maple Street Offices"), 0);
		waitUntil(() -> main.findViewById(R.id.textTotal) != null);
		// Purchase 7001 starts with 03-300 and 02-200.
		costCodes(main, 1); // 02-200 unticked
		// Only 1000 remains against the 1250.50 amount, so the save asks for confirmation.
		assertEquals("1000", text(main, R.id.textTotal));
		save(main);
		assertEquals("Amount and total do not match. Do you still want to save?", alertMessage());
	}

	@Test
	public void aPurchaseOrderFromHomeGetsTheProjectsNextNumberAndIsListed() throws Exception {
		Choose_Project_Work hub = hub("Maple Street Offices");
		// This purchase starts from Home rather than the hub, so the project is chosen by search.
		Home home = open(hub, R.id.home_btn, Home.class);
		PurchasesNeedPO need = open(home, R.id.btn_purchases, PurchasesNeedPO.class);
		waitUntil(() -> !need.arrayProjects.isEmpty());
		PurchasesSelectProject pick = open(need, R.id.buttonProject, PurchasesSelectProject.class);
		type(pick, R.id.editSearch, "maple");
		tap(pick, R.id.listProjects, 0);
		back(need, pick);
		// Yes asks for a PO number: the one after the project's existing 2001-001, which is
		// 2001-002.
		PurchasesMain main = open(need, R.id.buttonYes, PurchasesMain.class);
		assertEquals("2001-002", text(main, R.id.textPO));
		assertEquals("Maple Street Offices", text(main, R.id.labelProjectName));

		main.findViewById(R.id.buttonDate).performClick();
		pickDate(2025, 3, 14);
		// The date picked, given as 2025, 3, 14, shows on the button as 3/14/25.
		waitUntil(() -> text(main, R.id.buttonDate).equals("3/14/25"));
		type(main, R.id.editAmount, "250");
		type(main, R.id.editDescription, "Anchor bolts");
		type(main, R.id.editInvoice, "A-17");
		save(main);
		// Saving finishes PurchasesMain and then PurchasesNeedPO. The new purchase is listed
		// third, after the project's two existing ones.
		back(need, main);
		back(home, need);
		JSONObject saved = stored(main.getIntent().getStringExtra("expense_id"));
		assertEquals("2001-002", saved.getString("po_number"));
		assertEquals("A-17", saved.getString("invoice_number"));

		PurchasesList list = open(hub, R.id.PurchaseOrders, PurchasesList.class);
		assertEquals("3/14/25 2001-002   $250", rows(list, R.id.listPurchases).get(2));
	}

	@Test
	public void aVendorIsFoundBySearchOrAddedAsANewContact() throws Exception {
		PurchasesMain main = edit(list("Maple Street Offices"), 1);
		PurchasesSelectVendor vendors = open(main, R.id.buttonVendor, PurchasesSelectVendor.class);
		type(vendors, R.id.editVendor, "apex");
		// The search narrows the vendors to one row, and choosing it fills the vendor button.
		row(waitRows(vendors, R.id.listVendor, 1), 0).performClick();
		back(main, vendors);
		assertEquals("Apex Concrete", text(main, R.id.buttonVendor));

		vendors = open(main, R.id.buttonVendor, PurchasesSelectVendor.class);
		// AddContact creates a new company. Its name fills the vendor, and its company_id in
		// StubServer's companies is saved as vendor_id.
		AddContact add = open(vendors, R.id.buttonAdd, AddContact.class);
		type(add, R.id.editCompany, "Birch Supply");
		type(add, R.id.editFirstName, "Nora");
		add.findViewById(R.id.submit_btn).performClick();
		back(vendors, add);
		back(main, vendors);
		assertEquals("Birch Supply", text(main, R.id.buttonVendor));
		save(main);
		waitUntil(main::isFinishing);
		JSONObject saved = stored("7002");
		assertEquals("Birch Supply", saved.getString("vendor"));
		assertEquals(StubServer.find("companies", "company_name", "Birch Supply").getString("company_id"), saved.getString("vendor_id"));
	}

	/** Grants the camera, taps the camera button and picks the popup's item. */
	static void photoMenu(PurchasesMain main, int item) {
		// Camera and library access are both granted up front because the popup's items need one
		// or the other.
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
		main.findViewById(R.id.buttonCamera).performClick();
		popupItem(item);
	}

	@Test
	public void aReceiptFromTheCameraIsViewedUploadedAndServed() throws Exception {
		PurchasesList list = list("Maple Street Offices");
		PurchasesMain main = edit(list, 1);
		// item_new takes a camera photo. Before any save, item_view opens the local file in
		// DisplayFullScreenImage, and that file must not be empty.
		photoMenu(main, R.id.item_new);
		answerCamera(main);
		photoMenu(main, R.id.item_view);
		DisplayFullScreenImage local = open(main, DisplayFullScreenImage.class);
		assertTrue(new File(local.getIntent().getStringExtra("path")).length() > 0);

		save(main);
		reloaded(list, R.id.listPurchases, main); // "Please wait..." holds the list until then
		// Once saved, the receipt is stored under a name built from the expense id. On the
		// reopened purchase, item_view hands the served URL to DisplayVideoUrl as its video extra.
		assertEquals("receipt-7002.jpg", stored("7002").getString("photo"));
		PurchasesMain again = edit(list, 1);
		photoMenu(again, R.id.item_view);
		DisplayVideoUrl web = open(again, DisplayVideoUrl.class);
		assertEquals(StubServer.start().fileUrl("receipt-7002.jpg"), web.getIntent().getStringExtra("video"));
	}

	@Test
	public void aReceiptFromTheLibraryIsUploadedOnSave() throws Exception {
		PurchasesMain main = edit(list("Maple Street Offices"), 0);
		photoMenu(main, R.id.item_library);
		// A receipt chosen from the library is uploaded when the purchase is saved, and it is
		// stored as receipt-7001.jpg.
		choosePhotos(main, new File(main.getCacheDir(), "receipt.jpg"));
		save(main);
		waitUntil(main::isFinishing);
		assertEquals("receipt-7001.jpg", stored("7001").getString("photo"));
	}
}
