/*
 * Robolectric tests that drive one project's filing cabinet: from the hub the cabinet lists
 * drawers, a tapped drawer starts the screen class chosen for it, and that screen lists its
 * documents flat, in expandable groups or in a photo grid before a tap starts a PDF, image or
 * document viewer. The static helpers chain this path: cabinet and tapDrawer reach a drawer,
 * drawer opens its screen, groups waits for an expandable adapter, children and tapChild read and
 * click rows through that adapter, and opens checks the link the started viewer received.
 * Documents and saved changes come from StubServer, which one test queries after re-filing a
 * drawing.
 */
package com.valmero.paskr;

import static com.valmero.paskr.TestFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.valmero.stubs.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilingCabinetTest {

	/** Maple Street Offices' hub → Filing Cabinet. */
	static Filing_List cabinet(Choose_Project_Work hub) {
		// Clicks the hub's FilingCabinet button and returns the Filing_List activity that the
		// click starts.
		return open(hub, R.id.FilingCabinet, Filing_List.class);
	}

	/** Taps a drawer of the cabinet by its name. */
	static void tapDrawer(Filing_List cabinet, String name) {
		// The drawer is located by the position of its label among the rows shown. A name that is
		// not listed gives -1 from indexOf, and that -1 is passed on to tap unchanged.
		tap(cabinet, R.id.filing_list, rows(cabinet, R.id.filing_list).indexOf(name));
	}

	/**
	 * Each call builds a fresh hub and a fresh cabinet for the same project, so screens from
	 * separate calls never share a cabinet.
	 */
	static <T extends Activity> T drawer(String name, Class<T> screen) throws Exception {
		Filing_List cabinet = cabinet(hub("Maple Street Offices"));
		tapDrawer(cabinet, name);
		return open(cabinet, screen);
	}

	static ExpandableListView groups(Activity screen) {
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.filing_expandable);
		// The adapter can still be null right after the screen opens. Every later read of groups,
		// children or clicks goes through it, so it is awaited here once.
		waitUntil(() -> list.getExpandableListAdapter() != null);
		return list;
	}

	/**
	 * Child rows are built through the adapter with no convertView rather than read from the
	 * screen, so a collapsed group can be read too. Each row's text comes from its
	 * filing_child_text view.
	 */
	static List<String> children(ExpandableListView list, int group) {
		List<String> rows = new ArrayList<>();
		ExpandableListAdapter a = list.getExpandableListAdapter();
		for (int c = 0; c < a.getChildrenCount(group); c++)
			rows.add(((TextView) a.getChildView(group, c, false, null, list).findViewById(R.id.filing_child_text)).getText().toString());
		return rows;
	}

	static void tapChild(ExpandableListView list, int group, int child) {
		// A collapsed group's children have no flat position, so without the expand
		// getFlatListPosition would give -1 and the click would miss the child.
		list.expandGroup(group);
		// Converts the packed group/child pair into the flat index that list clicks use. For
		// example, with group 0 collapsed, child 0 of group 1 sits at flat 2 (header 0, header 1,
		// then the child).
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// ExpandableListView turns an item click at a child's flat position into a child click for
		// the screen's listener. The view passed in is freshly built, not the one on screen.
		list.performItemClick(list.getExpandableListAdapter().getChildView(group, child, false, null, list), flat, 0);
	}

	/** Waits for the screen to open the viewer on the document. */
	static <T extends Activity> T opens(Activity from, Class<T> viewer, String end) {
		T screen = open(from, viewer);
		String link = screen.getIntent().getStringExtra("link");
		// Only the ending of the link is checked, so the same helper serves full URLs and query
		// paths alike. A failed check reports the link itself.
		assertTrue(link, link.endsWith(end));
		return screen;
	}

	@Test
	public void theCabinetListsTheDrawersAndEachOpensItsScreenWithItsType() throws Exception {
		Filing_List cabinet = cabinet(hub("Maple Street Offices"));
		// Each row holds a drawer label, the simple class name of the screen it must start, and
		// the "type" extra it must pass.
		String[][] drawers = { { "Addenda", "Filing_Display", "0" }, { "ASIs", "Filing_Display", "1" },
				{ "Permits", "Filing_Display", "13" }, { "Safety Reports", "Filing_Display", "20" },
				{ "Schedules", "Filing_Display", "21" }, { "Specifications", "Filing_Display", "22" },
				{ "Testing Reports", "Filing_Display", "24" }, { "Change Orders", "Filing_DisplayChangeOrders", "3" },
				{ "Contracts", "Filing_DisplayContracts", "4" }, { "Daily Logs", "Filing_Display", "5" },
				{ "Drawings", "Filing_DisplayDrawing", "6" }, { "Meeting Minutes", "Filing_DisplayMeeting", "9" },
				{ "Pay Applications", "Filing_DisplayPayApps", "12" }, { "Photos", "Filing_DisplayPhotos", "14" },
				{ "Purchase Orders", "Filing_DisplayPurchaseOrders", "15" }, { "RFIs", "Filing_Display", "18" },
				{ "Submittals", "Filing_DisplaySubmittal", "23" } };
		// The count check fails on an extra or a missing drawer even when every listed drawer
		// works.
		assertEquals(drawers.length, rows(cabinet, R.id.filing_list).size());
		for (String[] d : drawers) {
			tapDrawer(cabinet, d[0]);
			// Each tap is followed by one nextStarted read, so each check sees the intent that its
			// own tap started.
			Intent started = nextStarted(cabinet);
			assertEquals(d[0], "com.valmero.paskr." + d[1], started.getComponent().getClassName());
			assertEquals(d[2], started.getStringExtra("type"));
		}
	}

	@Test
	public void generalDocumentsOpenAsPictureOrPdf() throws Exception {
		Filing_Display addenda = drawer("Addenda", Filing_Display.class);
		assertEquals("[Addendum 1, Site sketch]", rows(addenda, R.id.filing_list).toString());
		assertEquals("Addenda", text(addenda, R.id.filing_list_name));
		// Row 1 ends in .png and opens the image viewer, while row 0 ends in .pdf and opens the
		// PDF viewer. The viewer is chosen per document, not per drawer.
		tap(addenda, R.id.filing_list, 1);
		opens(addenda, Filing_Image_Viewer.class, "site-sketch.png");
		tap(addenda, R.id.filing_list, 0);
		opens(addenda, Filing_PDF_Viewer.class, "addendum-1.pdf");
	}

	@Test
	public void anEmptyDrawerSaysSoAndGoesBack() throws Exception {
		Filing_Display permits = drawer("Permits", Filing_Display.class);
		// An empty drawer shows an alert instead of a list, and the alert's neutral button
		// finishes the screen.
		assertEquals("No Permits. Tap OK to return to the previous screen.", alertMessage());
		alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitUntil(permits::isFinishing);
	}

	@Test
	public void changeOrdersAreGroupedWithImportedOnesMarked() throws Exception {
		Filing_DisplayChangeOrders screen = drawer("Change Orders", Filing_DisplayChangeOrders.class);
		ExpandableListView list = groups(screen);
		// Group 0 and group 1 are separate parties. Only the first child of group 1 shows
		// imported_text, so its visibility is compared in the first child of each group.
		assertEquals("Maple Street Holdings", list.getExpandableListAdapter().getGroup(0));
		assertEquals("Apex Concrete", list.getExpandableListAdapter().getGroup(1));
		assertEquals("[2 Thicker slab]", children(list, 1).toString());
		ExpandableListAdapter a = list.getExpandableListAdapter();
		assertEquals(View.GONE, a.getChildView(0, 0, false, null, list).findViewById(R.id.imported_text).getVisibility());
		assertEquals(View.VISIBLE, a.getChildView(1, 0, false, null, list).findViewById(R.id.imported_text).getVisibility());
		tapChild(list, 1, 0);
		opens(screen, Filing_PDF_Viewer.class, "co-2.pdf");
	}

	@Test
	public void contractsOpenAsPdfPictureOrOtherDocument() throws Exception {
		Filing_DisplayContracts screen = drawer("Contracts", Filing_DisplayContracts.class);
		ExpandableListView list = groups(screen);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		// The children of group 1 end in .pdf, .png and .doc in turn, and each starts a different
		// viewer class.
		assertEquals("[Contract, Scope sheet, Insurance certificate]", children(list, 1).toString());
		tapChild(list, 0, 0);
		opens(screen, Filing_PDF_Viewer.class, "owner-contract.pdf");
		tapChild(list, 1, 1);
		opens(screen, Filing_Image_Viewer.class, "scope.png");
		tapChild(list, 1, 2);
		Filing_Doc_Viewer doc = opens(screen, Filing_Doc_Viewer.class, "insurance.doc");
		// A .doc link is not passed bare: it is prefixed with a hosted web viewer address that
		// embeds the file's URL.
		assertTrue(doc.getIntent().getStringExtra("link").startsWith("http://docs.google.com/gview?embedded=true&url="));
	}

	@Test
	public void drawingsAreListedByCategoryAndOpen() throws Exception {
		Filing_DisplayDrawing screen = drawer("Drawings", Filing_DisplayDrawing.class);
		ExpandableListView list = groups(screen);
		assertEquals("Electrical", list.getExpandableListAdapter().getGroup(1));
		assertEquals("[E-201 Lighting plan]", children(list, 1).toString());
		tapChild(list, 1, 0);
		Filing_PDF_Viewer viewer = opens(screen, Filing_PDF_Viewer.class, "e-201.pdf");
		// A drawing differs from other PDFs by its "drawing" extra. The default of false makes a
		// missing extra fail.
		assertTrue(viewer.getIntent().getBooleanExtra("drawing", false));
	}

	@Test
	public void aDrawingFiledAgainIsStoredAsItsNewFileAndListed() throws Exception {
		// The navigation is written out instead of calling drawer() because the same cabinet is
		// reused after the re-filing.
		Filing_List cabinet = cabinet(hub("Maple Street Offices"));
		tapDrawer(cabinet, "Drawings");
		Filing_DisplayDrawing screen = open(cabinet, Filing_DisplayDrawing.class);
		tapChild(groups(screen), 0, 0);
		// Storage write access is granted before the viewer opens. The file button is then awaited
		// because it is not visible at first.
		shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Filing_PDF_Viewer viewer = opens(screen, Filing_PDF_Viewer.class, "a-101.pdf");
		View file = viewer.findViewById(R.id.file_btn);
		waitUntil(() -> file.getVisibility() == View.VISIBLE);
		file.performClick();
		back(screen, viewer);
		// Going back from the viewer must leave RESULT_OK, after which the drawing screen asks
		// whether to publish.
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());

		assertEquals("Do you want to publish this PDF?", alertMessage());
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(screen::isFinishing);
		// StubServer's record for drawing 55 must now be published and hold a file name other than
		// a-101.pdf, so the stored name is a new one.
		JSONObject drawing = StubServer.find("filing", "drawing_id", "55");
		assertTrue(drawing.getBoolean("published"));
		String stored = drawing.getString("file");
		assertNotEquals("a-101.pdf", stored);

		// Reopening the same drawer from the same cabinet must open the stored name, so the list
		// is read again rather than kept.
		tapDrawer(cabinet, "Drawings");
		Filing_DisplayDrawing again = open(cabinet, Filing_DisplayDrawing.class);
		tapChild(groups(again), 0, 0);
		opens(again, Filing_PDF_Viewer.class, stored);
	}

	@Test
	public void meetingMinutesOpen() throws Exception {
		Filing_DisplayMeeting screen = drawer("Meeting Minutes", Filing_DisplayMeeting.class);
		// Meeting minutes are listed by their date and open as PDFs.
		assertEquals("[01/08/2025]", rows(screen, R.id.filing_list).toString());
		tap(screen, R.id.filing_list, 0);
		opens(screen, Filing_PDF_Viewer.class, "minutes-0108.pdf");
	}

	@Test
	public void payApplicationsOfOwnersThenSubcontractorsOpen() throws Exception {
		Filing_DisplayPayApps screen = drawer("Pay Applications", Filing_DisplayPayApps.class);
		ExpandableListView list = groups(screen);
		// Group 0 holds the owner's pay applications and group 1 the subcontractor's. The first
		// child of each opens a different PDF.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("Maple Street Holdings", list.getExpandableListAdapter().getGroup(0));
		assertEquals("Apex Concrete", list.getExpandableListAdapter().getGroup(1));
		tapChild(list, 0, 0);
		opens(screen, Filing_PDF_Viewer.class, "payapp-1.pdf");
		tapChild(list, 1, 0);
		opens(screen, Filing_PDF_Viewer.class, "bill-2.pdf");
	}

	@Test
	public void photoAlbumsShowTheirFirstPhotoAndOpenToEachPhoto() throws Exception {
		Filing_DisplayPhotos screen = drawer("Photos", Filing_DisplayPhotos.class);
		GridView grid = loaded(screen, R.id.filing_gridview);
		// The album cell is built through the grid's adapter. Its label joins the album name and
		// the photo count on two lines.
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("Foundation\n2 Photos", text(cell, R.id.grid_text));
		RemoteImageView first = (RemoteImageView) cell.findViewById(R.id.remote_image_view);
		// The first photo loads later, so the wait holds until the image view shows a bitmap 16
		// pixels wide.
		waitUntil(() -> ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth() == 16);

		tap(screen, R.id.filing_gridview, 0);
		Filing_DisplayAlbum album = open(screen, Filing_DisplayAlbum.class);
		assertEquals("Foundation", text(album, R.id.album_name));
		GridView photos = (GridView) album.findViewById(R.id.filing_gridview);
		// The album grid's cell 1 is labelled with its photo's caption, and tapping it opens that
		// photo in the image viewer.
		assertEquals("Footing", ((TextView) photos.getAdapter().getView(1, null, photos).findViewById(R.id.grid_text)).getText().toString());
		tap(album, R.id.filing_gridview, 1);
		opens(album, Filing_Image_Viewer.class, "footing.jpg");
	}

	@Test
	public void purchaseOrdersAreListedAndOpen() throws Exception {
		Filing_DisplayPurchaseOrders screen = drawer("Purchase Orders", Filing_DisplayPurchaseOrders.class);
		assertEquals("[Clearwater Plumbing PO-1001]", rows(screen, R.id.filing_list).toString());
		tap(screen, R.id.filing_list, 0);
		opens(screen, Filing_PDF_Viewer.class, "po-1001.pdf");
	}

	@Test
	public void aSubmittalItemOpensItsCurrentDocumentAndAttachments() throws Exception {
		Filing_DisplaySubmittal screen = drawer("Submittals", Filing_DisplaySubmittal.class);
		ExpandableListView list = groups(screen);
		assertEquals("12 Doors(1)", list.getExpandableListAdapter().getGroup(0));
		tapChild(list, 0, 0);
		Filing_SubmittalAttachments attachments = open(screen, Filing_SubmittalAttachments.class);
		// An attachments screen lists the submittal's current document first, then its
		// attachments, each with its status.
		assertEquals("[1 Door hardware - Approved, Cut sheet Approved]", rows(attachments, R.id.filing_list).toString());
		tap(attachments, R.id.filing_list, 0);
		opens(attachments, Filing_PDF_Viewer.class, "doors-hardware.pdf");
		tap(attachments, R.id.filing_list, 1);
		opens(attachments, Filing_PDF_Viewer.class, "cut-sheet.pdf");
	}

	@Test
	public void filedDailyLogsAreListedAndOneOpens() throws Exception {
		Filing_Display screen = drawer("Daily Logs", Filing_Display.class);
		assertEquals("[2026-03-02]", rows(screen, R.id.filing_list).toString());
		tap(screen, R.id.filing_list, 0);
		// A filed daily log opens by a query link that carries the log's id.
		opens(screen, Filing_PDF_Viewer.class, "/dailylogdocument/?daily_log_id=3001");
	}

	@Test
	public void theProjectsRfisAreListedAndOneOpens() throws Exception {
		Filing_Display screen = drawer("RFIs", Filing_Display.class);
		// Of the three RFIs listed, row 1 is checked by its number and subject, and it opens a PDF
		// under /files/.
		assertEquals("RFI 002 Footing depth at grid C", rows(screen, R.id.filing_list).get(1));
		assertEquals(3, rows(screen, R.id.filing_list).size());
		tap(screen, R.id.filing_list, 1);
		opens(screen, Filing_PDF_Viewer.class, "/files/rfi.pdf");
	}
}
