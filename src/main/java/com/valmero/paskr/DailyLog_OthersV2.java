/*
 * Lets the user edit the "Others" entries of a daily log, one row each, with a head count, a
 * contact picked from another screen and a remove toggle. On start the entries are copied from
 * ConstantClass.arraySavedOthers into arrayOthers, which backs the list adapter; every edit goes
 * to arrayOthers first. The footer button appends an empty entry, and the contact button opens
 * DailyLog_VendorSelect, whose result fills the row recorded in selectedPosition. Submit copies
 * arrayOthers back into the shared list, validates it, and ends with RESULT_OK. Removal only marks
 * an entry "delete"; it stays in the list.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class DailyLog_OthersV2 extends Activity {

	/**
	 * Built again on every loadListView call, so this field always points at the adapter currently
	 * attached to theList.
	 */
	AdapterOthers adapterOthers;
	ArrayList<Others> arrayOthers = new ArrayList<Others>();
	ListView theList;

	/**
	 * Read from ConstantClass once, at creation; here they only feed the header label.
	 */
	String daily_year, daily_month, daily_day;

	private DatePickerDialog datePickerDialog;
	private Calendar dateSelected = Calendar.getInstance();

	/**
	 * Index of the row whose contact button was last tapped. The vendor result carries no row
	 * index, so onActivityResult uses this value to know which entry to fill.
	 */
	int selectedPosition=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_logs_equipment);

		daily_year = ConstantClass.DAILY_LOGS_YEAR;
		daily_month = ConstantClass.DAILY_LOGS_MONTH;
		daily_day = ConstantClass.DAILY_LOGS_DAY;


		Button submitBtn = (Button) findViewById(R.id.submit_btn);

		TextView theProject = (TextView) findViewById(R.id.labelTop);
		theProject.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);

		TextView theName = (TextView) findViewById(R.id.labelNameDate);
		// The header reads "Others " followed by month, day and year joined with hyphens.
		theName.setText("Others " + daily_month + "-" + daily_day + "-" + daily_year);


		// ******************** loading ******************** //
		arrayOthers.addAll(ConstantClass.arraySavedOthers);


		theList = (ListView) findViewById(R.id.list_equipment);

		adapterOthers = new AdapterOthers(this);
		theList.setAdapter(adapterOthers);


		// Add Footer button
		Button addButton = new Button(this);
		addButton.setText("Tap to Add More");
		addButton.setBackgroundColor(getResources().getColor(R.color.paskr_lightgrey));
		addButton.setTypeface(null, Typeface.BOLD);
		addButton.setTextSize(18);
		// The footer is added to the ListView itself, so it stays in place when loadListView swaps
		// in a new adapter.
		theList.addFooterView(addButton);

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Appends an entry built from empty strings, "0" and "new". loadListView then
				// rebuilds the adapter and scrolls to the end so the new row is visible.
				arrayOthers.add(new Others("", "", "", "", "", "0", "new"));
				loadListView();
			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				PaskrLog.addText("DailyLog_Others v2 pressed submit", getApplicationContext());

				// Clearing focus fires the count field's focus-lost listener, which stores the
				// value still being typed. This must happen before arrayOthers is copied, or the
				// last edit would be lost.
				hideKeyboard();

				// moves items in arraylist so they are not going away when submit gets pressed
				ConstantClass.arraySavedOthers.clear();
				// Copied before validation because validateData and removeBlankItems read the
				// shared list, not arrayOthers.
				ConstantClass.arraySavedOthers.addAll(arrayOthers);

				validateData();
			}
		});
	}

	/**
	 * Entries marked "delete" are ignored. An entry with no company and no contact blocks saving.
	 * A blank head count only asks for confirmation. The contact check wins because it is tested
	 * first, and the loop stops at the first missing contact since nothing later can change the
	 * outcome. Example: entry 0 has a blank count and entry 1 has no contact; both flags end up
	 * true and the blocking dialog is shown.
	 */
	public void validateData() {

		// used to see if all blank and alert
		boolean existsOthersBlank = false;

		boolean existsContactBlank = false;

		int i;

		for(i=0; i < ConstantClass.arraySavedOthers.size(); i++){

			Others oth = ConstantClass.arraySavedOthers.get(i);

			if (oth.getNumberOfEmployees().equals("")) {
				if (!oth.getActionType().equals("delete")) {
					existsOthersBlank = true;
				}
			}

			if (oth.getCompanyName().equals("") && oth.getContactName().equals("")) {

				if (!oth.getActionType().equals("delete")) {
					existsContactBlank = true;
					break;
				}
			}
		}

		if (existsContactBlank) {

			// ******************** validation alerts ********************//
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

			// Setting Dialog Title
			alertDialog.setTitle("Can't Save Without Contact");

			// Setting Dialog Message
			alertDialog.setMessage("All Others must have a company contact to save.");

			// Setting Negative "OK" Btn
			alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			// Showing Alert Dialog
			alertDialog.show();

		} else if (existsOthersBlank) {

			// ******************** validation alerts ********************//
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

			// Setting Dialog Message
			alertDialog.setMessage("Some information is blank; save anyway?");

			// Setting Negative "Yes" Btn
			alertDialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
				// Choosing "Yes" saves with the blank counts left in place.
				public void onClick(DialogInterface dialog, int which) {
					saveItems();

				}
			});

			// Setting Positive "Cancel" Btn
			alertDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			// Showing Alert Dialog
			alertDialog.show();

		} else {
			saveItems();
		}
	}


	/**
	 * After each remove, i is stepped back so the entry that shifts into slot i is also checked.
	 * Example: for [blank, blank, filled], index 0 is removed twice and the filled entry stays.
	 * Unlike validateData, this pass does not skip entries marked "delete". It ends by calling
	 * saveItems.
	 */
	public void removeBlankItems() {

		int i;

		// now goes through and deletes the blank values from list
		for(i=0; i < ConstantClass.arraySavedOthers.size(); i++){

			Others oth = ConstantClass.arraySavedOthers.get(i);

			if (oth.getNumberOfEmployees().equals("")) {
				// deletes the blank item
				ConstantClass.arraySavedOthers.remove(i);
				i--;
			} else if (oth.getContactName().equals("") && oth.getCompanyName().equals("")) {
				// deletes blank contact and name item
				ConstantClass.arraySavedOthers.remove(i);
				i--;
			}
		}

		saveItems();

	}

	/**
	 * Writes nothing itself. On submit the entries are already in ConstantClass.arraySavedOthers,
	 * and the caller only receives RESULT_OK.
	 */
	public void saveItems() {
		// save all the values

		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
		finish();

	}


	// ************************** Adapter stuff **************************//
	public class AdapterOthers extends BaseAdapter{

		private Context mContext;

		public AdapterOthers(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return arrayOthers.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns the position, not the entry. Rows read arrayOthers directly.
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {


			View row = convertView;

			// Rows are recycled, so every listener and enabled state below is reset on each bind
			// to match the entry at position.
			if (row == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				row = inflater.inflate(R.layout.list_item_others_v2, parent, false);
			}

			// Alternates two grey shades by even and odd position.
			if (position % 2 == 0) {
				row.setBackgroundColor(mContext.getResources().getColor(R.color.paskr_gray94));
			} else {
				row.setBackgroundColor(mContext.getResources().getColor(R.color.paskr_gray96));
			}

			final Others currentItem = arrayOthers.get(position);

			TextView theCompanyName = (TextView) row.findViewById(R.id.textName);
			theCompanyName.setText(currentItem.getCompanyName());

			// sets "Number Present" EditText field
			final EditText editNumPresent = (EditText) row.findViewById(R.id.editNumberPresent);
			editNumPresent.setText(currentItem.getNumberOfEmployees());

			// The typed count is stored only when the field loses focus, into the entry at the
			// position captured at bind time.
			editNumPresent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean b) {

					EditText theEditText = (EditText) view;

					if (!b) {

						// get the stored item
						Others currentItem = arrayOthers.get(position);

						// update and save new value
						currentItem.setNumberOfEmployees(theEditText.getText().toString());
						arrayOthers.set(position, currentItem);

					}


				}
			});


			final Button buttonContact = (Button) row.findViewById(R.id.buttonContact);
			buttonContact.setText(currentItem.getContactName());

			buttonContact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {


					hideKeyboard();
					// Remembered so onActivityResult can fill the right row.
					selectedPosition = position;

					Intent theIntent = new Intent(view.getContext(), DailyLog_VendorSelect.class);
					// Request code 1 is the one onActivityResult checks.
					startActivityForResult(theIntent, 1);
				}
			});

			// Button remove
			final Button buttonRemove = (Button) row.findViewById(R.id.button_remove);

			// check if item is supposed to be deleted
			if (currentItem.getActionType().equals("delete")) {
				// A row marked "delete" is greyed and locked: contact not clickable, count not
				// focusable. The else branch has to unlock both, because a recycled row may still
				// carry a locked state.
				buttonRemove.setText("Removed");
				buttonRemove.setBackgroundColor(mContext.getResources().getColor(R.color.paskr_gray60));
				buttonContact.setClickable(false);
				editNumPresent.setFocusable(false);
			} else {
				buttonRemove.setText("Remove");
				buttonRemove.setBackgroundColor(mContext.getResources().getColor(R.color.paskr_blue));
				buttonContact.setClickable(true);
				editNumPresent.setFocusableInTouchMode(true);
				editNumPresent.setFocusable(true);
			}

			buttonRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Toggles the soft delete and updates this row's views in place, without
					// rebuilding the adapter. A marked entry stays in the list and is skipped by
					// validateData.
					Others currentItem = arrayOthers.get(position);

					// if already marked for deletion
					if (currentItem.getActionType().equals("delete")) {

						// assign back the "new" value
						currentItem.setActionType("new");
						arrayOthers.set(position, currentItem);

						buttonRemove.setBackgroundColor(getResources().getColor(R.color.paskr_blue));
						buttonRemove.setText("Remove");

						// restore clickable
						buttonContact.setClickable(true);
						editNumPresent.setFocusableInTouchMode(true);
						editNumPresent.setFocusable(true);

					} else {

						currentItem.setActionType("delete");
						arrayOthers.set(position, currentItem);

						buttonRemove.setBackgroundColor(getResources().getColor(R.color.paskr_gray60));
						buttonRemove.setText("Removed");

						// setting contact button not clickable
						buttonContact.setClickable(false);
						editNumPresent.setFocusable(false);
					}
				}
			});

			return row;  // return row to the screen
		}
	}

	// ************************** End Adapter stuff **************************//



	public void loadListView() {

		// A fresh adapter makes the list bind every row again. The scroll is posted so it runs
		// after layout. getCount includes the footer, so the last index selects the footer row.
		adapterOthers = new AdapterOthers(this);
		theList.setAdapter(adapterOthers);

		theList.post(new Runnable() {
			@Override
			public void run() {
				// scrolls to end of list
				theList.setSelection(theList.getCount() - 1);
			}
		});

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 1) {

			if (resultCode == RESULT_OK) {

				// now do stuff with selected vendor
				HashMap selectedVendor;
				// Reads the keys companyId, companyName, contactId and name from the serialized
				// map returned by the vendor screen.
				selectedVendor = (HashMap) data.getSerializableExtra("vendor");

				// old item we change
				Others currentItem = arrayOthers.get(selectedPosition);
				currentItem.setCompanyID((String) selectedVendor.get("companyId"));
				currentItem.setCompanyName((String) selectedVendor.get("companyName"));
				currentItem.setContactID((String) selectedVendor.get("contactId"));
				currentItem.setContactName((String) selectedVendor.get("name"));

				// put it back to array
				arrayOthers.set(selectedPosition, currentItem);

				// reload the item list
				loadListView();

			}


		}

	}


	/**
	 * Does nothing when no view has focus. Clearing focus also commits a pending count edit
	 * through the row's focus listener.
	 */
	private void hideKeyboard()
	{
		View view = getCurrentFocus();

		if (view != null) {
			view.clearFocus();
			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}


}
