package com.valmero.paskr;

import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.valmero.stubs.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // room for PurchasesMain's cost-code rows below its fields
public class PurchasesTest {

	/** Hub → Purchase Orders: the project's list once it has loaded. */
	static PurchasesList list(String project) throws Exception {
		Choose_Project_Work hub = hub(project);
		hub.findViewById(R.id.PurchaseOrders).performClick();
		PurchasesList list = open(hub, PurchasesList.class);
		waitUntil(() -> ((ListView) list.findViewById(R.id.listPurchases)).getAdapter() != null);
		return list;
	}

	static List<String> rows(Activity screen, int id) {
		ListView list = (ListView) screen.findViewById(id);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(String.valueOf(list.getAdapter().getItem(i)));
		return rows;
	}

	static void tap(Activity screen, int id, int position) {
		ListView list = (ListView) screen.findViewById(id);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The list's row opened in PurchasesMain, filled from the stand-in. */
	static PurchasesMain edit(PurchasesList list, int position) {
		tap(list, R.id.listPurchases, position);
		return open(list, PurchasesMain.class);
	}

	static JSONObject stored(String expenseId) {
		return StubServer.find("purchases", "expense_id", expenseId);
	}

	static void save(PurchasesMain main) {
		main.findViewById(R.id.buttonSave).performClick();
	}

	@Test
	public void aProjectsPurchasesShowTheirPONumberOrExpense() throws Exception {
		PurchasesList list = list("Maple Street Offices");
		assertEquals(Arrays.asList("3/04/25 2001-001   $1250.50", "3/06/25 Expense $42.15"), rows(list, R.id.listPurchases));
	}

	@Test
	public void anExpenseIsRecordedWithoutAPONumber() throws Exception {
		PurchasesList list = list("Riverside Clinic");
		list.findViewById(R.id.buttonAdd).performClick();
		PurchasesNeedPO need = open(list, PurchasesNeedPO.class);
		assertEquals("Riverside Clinic", text(need, R.id.buttonProject));
		waitUntil(() -> !need.arrayProjects.isEmpty()); // "Please wait..." holds the buttons until then
		need.findViewById(R.id.buttonNo).performClick();
		PurchasesMain main = open(need, PurchasesMain.class);
		assertFalse(main.findViewById(R.id.textPO).isShown());
		type(main, R.id.editAmount, "18.40");
		type(main, R.id.editDescription, "Tape");
		save(main);
		back(need, main);
		assertTrue(need.isFinishing());
		back(list, need);
		waitUntil(() -> rows(list, R.id.listPurchases).size() == 2);
		assertEquals(text(main, R.id.buttonDate) + " Expense $18.40", rows(list, R.id.listPurchases).get(1));
		JSONObject saved = stored(main.getIntent().getStringExtra("expense_id"));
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
		waitUntil(() -> main.findViewById(R.id.textTotal) != null);
		assertEquals("1250.50", text(main, R.id.textTotal));
		assertEquals(3, ((ListView) main.findViewById(R.id.listCostCodes)).getCount());

		type(main, R.id.editDescription, "Footing and slab pour");
		save(main);
		waitUntil(main::isFinishing);
		JSONObject saved = stored("7001");
		assertEquals("Footing and slab pour", saved.getString("description"));
		assertEquals("1250.50", saved.getString("total"));
		assertEquals("[{\"cost_code_id\":\"03-300\",\"cost_code_price\":\"1000\"},{\"cost_code_id\":\"02-200\",\"cost_code_price\":\"250.50\"}]",
				saved.getJSONArray("cost_items").toString());
	}

	@Test
	public void thePaymentTypeChosenIsSentById() throws Exception {
		PurchasesMain main = edit(list("Maple Street Offices"), 1);
		main.findViewById(R.id.buttonPaid).performClick();
		PurchasesSelectPayment pay = open(main, PurchasesSelectPayment.class);
		waitUntil(() -> ((ListView) pay.findViewById(R.id.listProjects)).getAdapter() != null);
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
		assertEquals("Please enter an amount.", alertMessage());
		assertFalse(main.isFinishing());
	}

	/** The amount fields of the cost-code rows, in order, once the list has laid them out. */
	static List<EditText> amounts(PurchasesMain main, int count) {
		ListView codes = (ListView) main.findViewById(R.id.listCostCodes);
		waitUntil(() -> codes.getChildCount() == count + 1);
		List<EditText> fields = new ArrayList<>();
		for (int i = 0; i < count; i++) fields.add((EditText) ((ViewGroup) codes.getChildAt(i)).getChildAt(1));
		return fields;
	}

	static void enter(EditText field, String amount) {
		field.requestFocus();
		field.setText(amount);
		field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
	}

	@Test
	public void anAmountSplitAcrossCostCodesMustNotExceedItAndAsksWhenItDiffers() throws Exception {
		PurchasesMain main = edit(list("Maple Street Offices"), 1);
		type(main, R.id.editAmount, "1500");
		main.findViewById(R.id.buttonAddCostCode).performClick();
		PurchasesCostCodes picker = open(main, PurchasesCostCodes.class);
		ListView codes = (ListView) picker.findViewById(R.id.po_list);
		waitUntil(() -> codes.getChildCount() > 3);
		for (int i : new int[] { 2, 3 }) ((ViewGroup) codes.getChildAt(i)).getChildAt(1).performClick();
		picker.findViewById(R.id.next_btn).performClick();
		back(main, picker);

		List<EditText> fields = amounts(main, 2);
		enter(fields.get(0), "1000");
		enter(fields.get(1), "600");
		assertEquals("1600", text(main, R.id.textTotal));
		save(main);
		assertEquals("Cannot save. The itemized total cannot exceed the amount.", alertMessage());

		enter(fields.get(1), "400");
		save(main);
		AlertDialog ask = alert();
		assertEquals("Amount and total do not match. Do you still want to save?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		enter(fields.get(1), "500");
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
		main.findViewById(R.id.buttonAddCostCode).performClick();
		PurchasesCostCodes picker = open(main, PurchasesCostCodes.class);
		waitUntil(() -> ((ListView) picker.findViewById(R.id.po_list)).getChildCount() > 3);
		picker.findViewById(R.id.next_btn).performClick();
		back(main, picker);
		assertNull(main.findViewById(R.id.textTotal));
		save(main);
		waitUntil(main::isFinishing);
		assertEquals("42.15", stored("7002").getString("total"));
	}

	@Test
	public void aPurchaseOrderFromHomeGetsTheProjectsNextNumberAndIsListed() throws Exception {
		Choose_Project_Work hub = hub("Maple Street Offices");
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.btn_purchases).performClick();
		PurchasesNeedPO need = open(home, PurchasesNeedPO.class);
		waitUntil(() -> !need.arrayProjects.isEmpty());
		need.findViewById(R.id.buttonProject).performClick();
		PurchasesSelectProject pick = open(need, PurchasesSelectProject.class);
		type(pick, R.id.editSearch, "maple");
		tap(pick, R.id.listProjects, 0);
		back(need, pick);
		need.findViewById(R.id.buttonYes).performClick();
		PurchasesMain main = open(need, PurchasesMain.class);
		assertEquals("2001-002", text(main, R.id.textPO));
		assertEquals("Maple Street Offices", text(main, R.id.labelProjectName));

		main.findViewById(R.id.buttonDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2025, 2, 14);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> text(main, R.id.buttonDate).equals("3/14/25"));
		type(main, R.id.editAmount, "250");
		type(main, R.id.editDescription, "Anchor bolts");
		type(main, R.id.editInvoice, "A-17");
		save(main);
		back(need, main);
		back(home, need);
		JSONObject saved = stored(main.getIntent().getStringExtra("expense_id"));
		assertEquals("2001-002", saved.getString("po_number"));
		assertEquals("A-17", saved.getString("invoice_number"));

		hub.findViewById(R.id.PurchaseOrders).performClick();
		PurchasesList list = open(hub, PurchasesList.class);
		waitUntil(() -> ((ListView) list.findViewById(R.id.listPurchases)).getAdapter() != null);
		assertEquals("3/14/25 2001-002   $250", rows(list, R.id.listPurchases).get(2));
	}

	@Test
	public void aVendorIsFoundBySearchOrAddedAsANewContact() throws Exception {
		PurchasesMain main = edit(list("Maple Street Offices"), 1);
		main.findViewById(R.id.buttonVendor).performClick();
		PurchasesSelectVendor vendors = open(main, PurchasesSelectVendor.class);
		type(vendors, R.id.editVendor, "apex");
		ListView found = (ListView) vendors.findViewById(R.id.listVendor);
		waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		found.getAdapter().getView(0, null, found).performClick();
		back(main, vendors);
		assertEquals("Apex Concrete", text(main, R.id.buttonVendor));

		main.findViewById(R.id.buttonVendor).performClick();
		vendors = open(main, PurchasesSelectVendor.class);
		vendors.findViewById(R.id.buttonAdd).performClick();
		AddContact add = open(vendors, AddContact.class);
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
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
		main.findViewById(R.id.buttonCamera).performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
	}

	static byte[] jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	@Test
	public void aReceiptFromTheCameraIsViewedUploadedAndServed() throws Exception {
		PurchasesList list = list("Maple Street Offices");
		PurchasesMain main = edit(list, 1);
		photoMenu(main, R.id.item_new);
		Intent camera = nextStarted(main);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri asked = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // the FileProvider's "appimages" path
		Files.write(new File(new File(main.getFilesDir(), "appimages"), asked.getLastPathSegment()).toPath(), jpeg());
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		photoMenu(main, R.id.item_view);
		DisplayFullScreenImage local = open(main, DisplayFullScreenImage.class);
		assertTrue(new File(local.getIntent().getStringExtra("path")).length() > 0);

		ListView purchases = (ListView) list.findViewById(R.id.listPurchases);
		Object shown = purchases.getAdapter();
		save(main);
		back(list, main);
		assertEquals("receipt-7002.jpg", stored("7002").getString("photo"));
		waitUntil(() -> purchases.getAdapter() != shown); // reloaded: "Please wait..." holds the list until then
		PurchasesMain again = edit(list, 1);
		photoMenu(again, R.id.item_view);
		DisplayVideoUrl web = open(again, DisplayVideoUrl.class);
		HttpURLConnection photo = (HttpURLConnection) new URL(web.getIntent().getStringExtra("video")).openConnection();
		assertEquals("image/jpeg", photo.getContentType());
	}

	@Test
	public void aReceiptFromTheLibraryIsUploadedOnSave() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.jpg");
		Files.write(picture.toPath(), jpeg());
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor gallery = new MatrixCursor(columns);
				gallery.addRow(new Object[] { picture.getPath(), 1 });
				return gallery;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String where, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		});
		PurchasesMain main = edit(list("Maple Street Offices"), 0);
		photoMenu(main, R.id.item_library);
		DailyLog_Exist_Photos_New library = open(main, DailyLog_Exist_Photos_New.class);
		GridView grid = (GridView) library.findViewById(R.id.gridview);
		waitUntil(() -> grid.getChildCount() == 1);
		grid.getChildAt(0).findViewById(R.id.checkBox1).performClick();
		((ViewGroup) grid.getParent()).getChildAt(1).performClick();
		back(main, library);
		save(main);
		waitUntil(main::isFinishing);
		assertEquals("receipt-7001.jpg", stored("7001").getString("photo"));
	}
}
