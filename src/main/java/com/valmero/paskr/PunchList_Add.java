/*
 * Runs the form for creating a punch list item: a location with room suggestions, a description, a
 * contractor picked on another screen, open and due dates, and optional photos. Submit validates
 * the three text fields, then a worker thread posts the item as form-encoded JSON and handler_send
 * parses the reply on the main thread. If the reply is "ok" and photos are queued, a second worker
 * thread uploads each photo under the returned item id, and handler reports the result. The item
 * must be created before its photos are sent, because every upload carries that id. After success
 * the form is cleared for the next item, keeping the location.
 */
package com.valmero.paskr;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PunchList_Add extends Activity
{
	/**
	 * Authority handed to FileProvider.getUriForFile in takePicture; it has to match a provider
	 * declared for this app, or the camera URI cannot be built.
	 */
	private static final String CAPTURE_IMAGE_FILE_PROVIDER = "com.valmero.paskr.fileprovider";
	/**
	 * Open date parts, with the month zero-based as in Calendar (0 is January); updateDisplay adds
	 * 1 before formatting.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Keys passed to showDialog and matched in onCreateDialog to choose which date the picker
	 * edits.
	 */
	private static final int DATE_DIALOG_ID = 2;
	private static final int DUE_DATE_DIALOG_ID = 3;
	AutoCompleteTextView editext_location;
	EditText edit_description;
	TextView mDateDisplay;
	TextView Text_contract;
	/**
	 * Shared by both response handlers and overwritten by whichever reply was parsed last; the
	 * alert runnables read message when they run.
	 */
	String status,message;
	ProgressDialog progressDialog;
	/**
	 * Raw reply bodies written by the worker threads and read by the handlers after their message
	 * arrives; null means the request threw.
	 */
	String ResponseSendJson,response_photo;
	/**
	 * Target file of the latest camera capture; onActivityResult reads it for request code 3, so
	 * it is saved across activity recreation.
	 */
	File photoFile;
	/**
	 * Paths of every photo queued for this item, in the order added from the camera or the picker;
	 * photo upload walks it and the ok alert after upload empties it.
	 */
	ArrayList<String> arrayImagePaths = new ArrayList<>();
	int Recordcount;
	/**
	 * Item id from the create reply, sent as PL_Item_Id with each photo upload.
	 */
	String Getpl_item_id;
	TextView mDueDate;
	private int dueYear;
	private int dueMonth;
	private int dueDay;
	int smonth;
	int onclickone;
	/**
	 * Location sent with the last item, written back into the field when the form resets so the
	 * next item stays in the same room.
	 */
	String location_set = "";

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.punchlist_add);
		// Restores the pending capture path so a camera result that arrives after recreation can
		// still be added.
		if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
			photoFile = new File(savedInstanceState.getString("photoFile"));
		}
		
		// start both dates at today
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		dueYear = c.get(Calendar.YEAR);
		dueMonth = c.get(Calendar.MONTH);
		dueDay = c.get(Calendar.DAY_OF_MONTH);

		// photo file array empty
		ConstantClass.pu_photo_Add_file_array.clear();
		
		RelativeLayout Constructor_rel = (RelativeLayout) findViewById(R.id.rel_constructor);
		RelativeLayout date_open_rel = (RelativeLayout) findViewById(R.id.rel_date_open);
		editext_location = (AutoCompleteTextView) findViewById(R.id.editext_location);
		edit_description = (EditText) findViewById(R.id.edit_description);
		RelativeLayout addphoto_rel = (RelativeLayout) findViewById(R.id.rel_addphoto);
		mDateDisplay = (TextView) findViewById(R.id.text_dateshow);
		Text_contract = (TextView) findViewById(R.id.Text_contract);
		mDueDate = (TextView) findViewById(R.id.text_due_date);
		RelativeLayout rl_due_date = (RelativeLayout) findViewById(R.id.rel_due_date);
		Button submit_btn = (Button) findViewById(R.id.submit_btn);

		arrayImagePaths.clear();

		// Copies the shared room list into an array for the dropdown adapter; an empty list gives
		// an empty array and no suggestions.
		String[] array = new String[ConstantClass.pu_room_no_id.size()];
		array = ConstantClass.pu_room_no_id.toArray(array);

		if(array == null){
			array = new String[] {""};
		}

		// room suggestions for the location field
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_dropdown_item_1line, array);
		editext_location.setAdapter(adapter);

		// show current dates
		updateDisplay();
		
		// due date select
		rl_due_date.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DUE_DATE_DIALOG_ID);
			}
		});

		// select contractor
		Constructor_rel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), Punchlist_Subcontract_select.class);
				// Request code 1; onActivityResult fills the contractor text from the shared list
				// when this screen returns RESULT_OK.
				startActivityForResult(intent,1);
				
			}
		});
		// date open click
		date_open_rel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});

		// add photo click shows photo options
		addphoto_rel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displayAddPhotoOptions();
			}
		});

		// submit click
		submit_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// FormValidate checks every field before returning, so all empty ones get an error
				// at once, and nothing is sent while any is empty.
				if (FormValidate()) {
					Send_all();
				}
			}
		});

	}

	public void displayAddPhotoOptions(){
		// The click index matches this array order: 0 views, 1 camera, 2 gallery; 3 (Cancel)
		// matches no branch and the dialog just closes.
		CharSequence[] addPhotoOptions = {"View Photos", "Add Photo from Camera", "Add Existing Photo", "Cancel"};
		AlertDialog.Builder addPhotoBuilder = new AlertDialog.Builder(this);
		addPhotoBuilder.setTitle("");
		addPhotoBuilder.setItems(addPhotoOptions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int option) {
				if(option == 0){
					if(arrayImagePaths.size() > 0) {
						Intent addPhotoIntent = new Intent(getApplicationContext(), RFI_Add_Photos.class);
						addPhotoIntent.putStringArrayListExtra("array", arrayImagePaths);
						startActivity(addPhotoIntent);
					}else{
						displayMessage("No photos have been added.");
					}
				}if(option == 1){
					// Camera needs the CAMERA permission; request code 2 lets
					// onRequestPermissionsResult resume with takePicture once it is granted.
					if (ContextCompat.checkSelfPermission(PunchList_Add.this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(PunchList_Add.this, new String[]{Manifest.permission.CAMERA}, 2);
					}else {
						takePicture();
					}
				}if(option == 2){
					// Gallery needs READ_EXTERNAL_STORAGE; request code 1 resumes by opening the
					// picker with request code 4.
					if (ContextCompat.checkSelfPermission(PunchList_Add.this,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(PunchList_Add.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
					}else{
						Intent intent = new Intent(PunchList_Add.this, DailyLog_Exist_Photos_New.class);
						startActivityForResult(intent,4);
					}
				}
			}
		});
		addPhotoBuilder.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A denial, or an empty result when the request was interrupted, does nothing; the user
		// has to tap the option again.
		if (requestCode == 1) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(this, DailyLog_Exist_Photos_New.class);
				startActivityForResult(intent,4);
			}
		}
		if (requestCode == 2) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				takePicture();
			}
		}
	}



	public void takePicture(){
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// resolveActivity is null when no app handles ACTION_IMAGE_CAPTURE, which gives the camera
		// error instead of a crash.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			String timeStamp = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss").format(new Date());
			String imageFileName = "IMG_" + timeStamp;
			File storageDir = new File(getFilesDir(), "appimages/");
			if (!storageDir.exists()) {
				storageDir.mkdirs();
			}
			// photoFile is set before launching so the result handler knows which file the camera
			// wrote; the camera app writes through the FileProvider URI because the folder is
			// app-private.
			photoFile = new File(storageDir, imageFileName);
			// Continue only if the File was successfully created
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					FileProvider.getUriForFile(this, CAPTURE_IMAGE_FILE_PROVIDER, photoFile));
			if (photoFile != null) {
				// Request code 3; on RESULT_OK onActivityResult queues photoFile's path.
				startActivityForResult(takePictureIntent, 3);
			} else {
				displayMessage("Can't find directory for storage.");
			}
		} else {
			displayMessage("Error accessing camera.");
		}
	}
	       
	
	/**
	 * Builds a timestamped .png path under DCIM on external storage; it only forms the File object
	 * and creates nothing on disk.
	 */
	private File createImageFileInExternalDir()throws IOException {
    	String timeStamp = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss").format(new Date());
		String imageFileName = timeStamp ;
    	File String_path = new File(Environment.getExternalStorageDirectory().getPath(),"DCIM/" + imageFileName + ".png");
		return String_path;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only while a capture path exists; onCreate reads the same "photoFile" key.
		if (photoFile != null) {
			outState.putString("photoFile", photoFile.getAbsolutePath());
		}
	}

	private void displayMessage(String toastString)
	{
        // Modal alert titled "Error" whose OK button only closes it.
        AlertDialog photoProblem = new AlertDialog.Builder(this).create();
		photoProblem.setTitle("Error");
		photoProblem.setMessage(toastString);
		photoProblem.setButton(DialogInterface.BUTTON_POSITIVE,"OK",
		new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int which){
					}
		});
		photoProblem.show();
	}
    // updates the date we display in the TextView
	private void updateDisplay() {
		// Builds "day/month/year" text from the fields and reformats it; day 5 with month index 2
		// becomes "5/3/yyyy", parsed and shown as "03-05-yyyy". A parse failure is only logged,
		// leaving the old text.
		try {
			DateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy");
			DateFormat targetFormat = new SimpleDateFormat("MM-dd-yyyy");
			smonth = mMonth + 1;
			Date dt_open = originalFormat.parse(mDay + "/" + smonth + "/" + mYear);

			int dueMonthNumber = dueMonth + 1;
			Date dt_due = originalFormat.parse(dueDay + "/" + dueMonthNumber + "/" + dueYear);
			String formattedDate = targetFormat.format(dt_open);
			String dueDate = targetFormat.format(dt_due);
			mDateDisplay.setText(formattedDate);
			mDueDate.setText(dueDate);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {

				// Stores the picked open date, publishes it 1-based on ConstantClass, sets the
				// flag on DailyLog_Edit to 1, and refreshes both date views.
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					mYear = year;
					mMonth = monthOfYear;
					mDay = dayOfMonth;
					System.out.println("all method call++++++++++++");
					DailyLog_Edit.allmethod_Varible = 1;
					ConstantClass.PUNCHLIST_MONTH = String.valueOf(mMonth+1);
					ConstantClass.PUNCHLIST_DAY = String.valueOf(mDay);
					ConstantClass.PUNCHLIST_YEAR = String.valueOf(mYear);
					updateDisplay();
				}
			};

	// the callback received when the user "sets" the due date in the dialog
	private DatePickerDialog.OnDateSetListener mDueDateSetListener =
			new DatePickerDialog.OnDateSetListener() {

				// Stores the picked due date, publishes it 1-based on ConstantClass, and refreshes
				// both date views.
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					dueYear = year;
					dueMonth = monthOfYear;
					dueDay = dayOfMonth;
					ConstantClass.PUNCHLIST_DUE_MONTH = String.valueOf(dueMonth+1);
					ConstantClass.PUNCHLIST_DUE_DAY = String.valueOf(dueDay);
					ConstantClass.PUNCHLIST_DUE_YEAR = String.valueOf(dueYear);
					updateDisplay();
				}
			};

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog builds each id's dialog once through this method and reuses it, so the picker
		// opens on the values held at first use and then keeps the user's last pick.
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		case DUE_DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDueDateSetListener, dueYear, dueMonth, dueDay);
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 sets the contractor only when exactly one name is in the shared list;
		// otherwise the text is left as it was.
		if(requestCode == 1) {
			if(resultCode == RESULT_OK){
				String select = data.getStringExtra("Select_subconstructor_back");
			if(ConstantClass.pu_subcontractorName_array.size() == 1)
				{
					Text_contract.setText(ConstantClass.pu_subcontractorName_array.get(0));
				}
			}
		}
		if(requestCode == 2){
			if(resultCode == RESULT_OK){
				arrayImagePaths.add(photoFile.getAbsolutePath());
			}
		}
		if(requestCode == 3){
			if(resultCode == RESULT_OK){
				// Camera result: the file at photoFile is queued only when the capture was
				// confirmed.
				arrayImagePaths.add(photoFile.getAbsolutePath());
			}
		}
		if(requestCode == 4){
			if(resultCode == RESULT_OK){
				if(data != null) {
					Bundle bundle = data.getExtras();
					// The picker returns its selected paths as a serialized list under
					// "RESULT_LOAD_IMAGE", appended after any already queued.
					ArrayList<String> stringArrayList = (ArrayList<String>) bundle.getSerializable("RESULT_LOAD_IMAGE");
					arrayImagePaths.addAll(stringArrayList);
				}
			}
		}
	}

	public void Send_all(){

		// The progress dialog stays up until handler_send dismisses it; the network call runs off
		// the main thread and then posts message 0.
		progressDialog = ProgressDialog.show(this, "", "Please wait...");
		new Thread() {
			public void run() {
				getHttpResponse_send();
				handler_send.sendEmptyMessage(0);
			}
		}.start();

	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views after the worker
	 * finishes.
	 */
	private Handler handler_send = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg); 
			progressDialog.dismiss();
			try
			{
				JSONObject jObj = new JSONObject(ResponseSendJson);
				// The create reply keeps Type inside "Payload" and Message at the top level,
				// unlike the photo reply, which has both at the top level.
				JSONObject Payload_object=jObj.getJSONObject("Payload");
				status = Payload_object.getString("Type");
				message = jObj.getString("Message");

				System.out.println("Type +++++++++++"+status);
				System.out.println("message +++++++++++"+message);

				// Matches are case-sensitive; any Type other than "Failed", "error" or "ok" only
				// dismisses the progress dialog and shows nothing.
				if(status.equals("Failed") || status.equals("error"))
				{
					progressDialog.dismiss();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							final AlertDialog alertDialog = new AlertDialog.Builder(PunchList_Add.this).create();
							alertDialog.setMessage(message);
							alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							alertDialog.show();
						}
					});
				}
				else if(status.equals("ok"))
				{

					// A non-numeric recordcount or a missing pl_item_id throws into the catch
					// below, so no photos are sent.
					Recordcount = Integer.parseInt(Payload_object.getString("recordcount"));
					Getpl_item_id = Payload_object.getString("pl_item_id");
					System.out.print("pl Item id++"+Getpl_item_id);
				
					// With photos queued the upload chain shows the success alert; without them it
					// is shown here.
					if (arrayImagePaths.size() != 0) {
						SendPhoto_all();
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								final AlertDialog alert = new AlertDialog.Builder(PunchList_Add.this).create();
								alert.setMessage(message + " Continue adding another item under same room");
								alert.setButton("OK", new DialogInterface.OnClickListener() {
									// The reset keeps both dates and the room, clearing
									// description and contractor for the next item.
									public void onClick(DialogInterface dialog, int which) {
										updateDisplay();
										editext_location.setText(location_set);
										edit_description.setText("");
										Text_contract.setText("");
									}
								});
								alert.show();
							}
						});
					}
				}

			}
	        catch (Exception e) {
	        	// Reached when the reply is null, not JSON, or missing a field.
	        	progressDialog.dismiss();
    	    	AlertDialog alertDialog = new AlertDialog.Builder(PunchList_Add.this).create();
    			alertDialog.setCanceledOnTouchOutside(false);
	        	alertDialog.setMessage("Server not found. Please try again");
    			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    				}
    			});
    			alertDialog.show();
			}
		}
	};

	
	public void getHttpResponse_send(){		 
	        URL url;
	        try { 
	        	url = new URL(ConstantClass.PunchListAddItem_url);
	        	System.out.println("------ Calling send_all in punchlist_add -------");				
				// setDoOutput makes this a request with a body, which HttpURLConnection sends as
				// POST.
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoOutput(true); 
				
				OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
		        List<Pair> params = new ArrayList<Pair>(2);
		         
		        JSONObject Main_mainObj = new JSONObject(); 
		         
		        JSONObject mainObj = new JSONObject();
		        
				PrefrenceData prefobj = new PrefrenceData();
				// Bid id comes from stored preferences.
				String select = prefobj.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());
				String select1 = prefobj.getPrefrenceData(ConstantClass.PREF_RFID, getApplicationContext());
				mainObj.put("bid_id", select);
				mainObj.put("pl_item_id","");
		        // The first entry of the shared contractor list; an empty list throws and the
		        // request is reported as failed.
		        mainObj.put("contact_id", ConstantClass.pu_subcontractor_array.get(0));
		        // Dates go as the displayed "MM-dd-yyyy" text.
		        mainObj.put("date_opened",mDateDisplay.getText().toString());
		        mainObj.put("location",editext_location.getText().toString());
		        mainObj.put("Description",edit_description.getText().toString());
		        mainObj.put("due_date",mDueDate.getText().toString());
				// Captured here, before the reply, so the reset alert can restore the room.
				location_set = editext_location.getText().toString();

	        
				Main_mainObj.put("punchlist", mainObj);
		        
		        String prefrenceData = prefobj.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
		        params.add(new Pair("gc_login_id", prefrenceData));
		        // The item travels as one JSON string in the "Data" field, wrapped under
		        // "punchlist".
		        params.add(new Pair("Data", Main_mainObj.toString()));

				Log.e("Prefuserid", prefrenceData+", data : "+mainObj);

		        wr.write(getQuery(params));
		        wr.flush();
	        
	        StringBuffer answer = new StringBuffer();
	        // Opening the input stream sends the written body and blocks this worker thread until
	        // the server answers; lines are joined without their line breaks.
	        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	        String line = "";
	        while ((line = reader.readLine()) != null)
	        {
	            answer.append(line);
	            
	        }
	        wr.close();
	        reader.close();
	         
	        ResponseSendJson = answer.toString();
			Log.e("http_response", ResponseSendJson);


	        System.out.println("Response+++++++++++++"+ResponseSendJson);
	         
	        
	    } catch (Exception e) {
	        // Any failure in building, sending or reading leaves null, which the handler's parse
	        // turns into the "Server not found" alert.
	        ResponseSendJson = null;
	        e.printStackTrace();
	         
	    }     
	     
	    } 
	/**
	 * Joins pairs as a URL-encoded query; (gc_login_id, 7) and (Data, {"a":1}) give
	 * "gc_login_id=7&Data=%7B%22a%22%3A1%7D". An empty list gives "".
	 */
	private String getQuery(List<Pair> params) throws  UnsupportedEncodingException
	    {
	        StringBuilder result = new StringBuilder();
	        boolean first = true;
	         
	        for (Pair pair : params)
	        {
	        if (first)
	            first = false; 
	        else
	            result.append("&");
	         
	        result.append(URLEncoder.encode(pair.first.toString(), "UTF-8"));
	        result.append("=");
	        result.append(URLEncoder.encode(pair.second.toString(), "UTF-8"));
	        }	
	         
	        System.out.println("Running getquery.....");
	        System.out.println("Result is..."+result);
	        return result.toString();
	    }
	    
	    
	    /// send photo
	    
	    public void SendPhoto_all(){
			
	    	// Same pattern as Send_all: a worker thread uploads all photos, then message 0 reaches
	    	// handler.
	    	progressDialog = ProgressDialog.show(this, "", "Please wait...");
			new Thread() {
				public void run() {
					getHttpResponse();
					handler.sendEmptyMessage(0);
				}
			}.start();
			
		}
		
		/**
		 * Runs on the main thread after getHttpResponse; it sees only the last photo's reply.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg); 
				progressDialog.dismiss();
				try
				{
					JSONObject jObj = new JSONObject(response_photo);
					status = jObj.getString("Type");
					message = jObj.getString("Message");
					// A reply without "Code" throws into the catch even when Type is present.
					String code = jObj.getString("Code");

					System.out.println("Type +++++++++++"+status);
					System.out.println("message +++++++++++"+message);

					if(status.equals("Failed") || status.equals("error"))
					{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								final AlertDialog alertDialog = new AlertDialog.Builder(PunchList_Add.this).create();
								alertDialog.setMessage(message);
								alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								alertDialog.show();
							}
						});
					}
					else if(status.equals("ok"))
					{
						// Success reset also empties the photo queue; on failure the paths stay
						// queued.
						final AlertDialog alert = new AlertDialog.Builder(PunchList_Add.this).create();
						alert.setMessage("Item Created Continue adding another item under same room");
						alert.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								updateDisplay();
								editext_location.setText(location_set);
								edit_description.setText("");
								Text_contract.setText("");
								arrayImagePaths.clear();
							}
						});
						alert.show();

						}

				}

		        catch (Exception e) {
					System.out.println("Error on login"+e);
		        	progressDialog.dismiss();
	    	    	AlertDialog alertDialog = new AlertDialog.Builder(PunchList_Add.this).create();
	    			alertDialog.setCanceledOnTouchOutside(false);
		        	alertDialog.setMessage("Server not found. Please try again");
	    			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int which) {
	    				}
	    			});
	    			alertDialog.show();
				}
			}
		};	
		 public void getHttpResponse(){		 
		
			 // Becomes true only if every photo in the loop was sent without an exception; the
			 // delete step depends on it.
			 boolean uploaded = false;
			 try
				{
				 	for(int i=0;i<arrayImagePaths.size();i++) {
						// The login id is read from preferences on each pass.
						String login_id = new PrefrenceData().getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());

						String imgPathVal = arrayImagePaths.get(i);
						Bitmap bitImage1 = decodeImage(imgPathVal);

						ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
						// Every photo, whatever its source format, is re-encoded as JPEG at the
						// shared compression level before upload.
						bitImage1.compress(Bitmap.CompressFormat.JPEG, ConstantClass.compressionAmount, baos1);
						byte[] imgbyte1 = baos1.toByteArray();

						String charset = "UTF-8";
						// A fresh multipart request per photo, each tagged with the same item id
						// and login id.
						MultipartPost multipart = new MultipartPost(ConstantClass.PunchList_Photo_post_url, charset);
						multipart.addFilePart("Image", imgbyte1);
						multipart.addFormField("gc_login_id", login_id);
						multipart.addFormField("PL_Item_Id", Getpl_item_id);

						// Overwritten on each pass, so after the loop it holds the last photo's
						// reply.
						response_photo = multipart.finish(); // response from server.
						System.out.println("Punchlist_add response_photo is...." + response_photo);
					}
					uploaded = true;
				}
				catch(Exception e)
				{
					response_photo = null;
					System.out.println("error+"+e);
				}
		 //Delete file code
				for(int i=0;i<arrayImagePaths.size();i++) {
				// Each path is deleted once all uploads finished. Only camera captures in the
				// app's appimages/ folder are deleted, and a failed delete is only logged.
				try {
					File file = new File(arrayImagePaths.get(i));
					// The trailing separator stops a sibling folder such as "appimages2" from
					// matching the prefix; gallery picks outside appimages/ are never deleted.
					if (uploaded && file.getAbsolutePath().startsWith(new File(getFilesDir(), "appimages").getAbsolutePath() + File.separator) && file.delete()) {
						System.out.println("Deleted file successfully");
					}
				} catch (Exception e) {
					Log.e("ERROR", "Could not delete file at path");
				}
			}
			
		    }
		 
		 	/**
		 	 * Decodes a photo at full size and rotates it upright from its EXIF orientation tag.
		 	 */
		 	private Bitmap decodeImage(String path){
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true; //Obtain the size of the image, without loading it in memory
				BitmapFactory.decodeFile(path, options);

		        // Full decode; the bounds pass above only fills options.outWidth and outHeight,
		        // which equal this bitmap's size because both read the same file without sampling.
		        Bitmap bm = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
		        
		        
				try{
					ExifInterface exif = new ExifInterface(path);
					
					String orientationValue = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
					int orientation = 1;
					// A missing tag counts as normal orientation; only the three rotate values
					// change the angle, so flipped orientations stay unrotated.
					if (orientationValue != null) orientation = Integer.parseInt(orientationValue);
			        int rotationAngle = 0;
			        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
			        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
			        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;

			        Matrix matrix = new Matrix();
			        matrix.setRotate(rotationAngle, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
			        // Returns a new bitmap covering the whole image, with width and height swapped
			        // for 90 and 270 degrees.
			        Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, options.outWidth, options.outHeight, matrix, true);
					return rotatedBitmap;	
				}catch(Exception e){
					// When EXIF reading fails the image is returned as a plain copy without
					// rotation.
					Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, options.outWidth, options.outHeight);
					Log.e("decodeImage", "Error exifinterface");
					return rotatedBitmap;
				}
		        
			}
		 
		 /**
		  * Decodes a photo downsampled so its smaller side stays near 350 pixels.
		  */
		 private Bitmap resize(String path){
		         // Decode image size
		        BitmapFactory.Options o = new BitmapFactory.Options();
		        o.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(path, o);
		        
		        int heightRatio;
		        int widthRatio;

		        int imageHeight = o.outHeight;
		        int width_tmp = o.outWidth;

		        int REQUIRED_SIZE = 350;

		        // Calculate ratios of height and width to requested height and width
		        if(width_tmp > REQUIRED_SIZE || imageHeight > REQUIRED_SIZE){
		        	// Ratios are rounded; 1400x700 gives height 2 and width 4, the smaller 2 is
		        	// used, and the decode is 700x350.
		        	heightRatio = Math.round((float) imageHeight / (float) REQUIRED_SIZE);
		        	widthRatio = Math.round((float) width_tmp / (float) REQUIRED_SIZE);
		        }else{
		        	heightRatio = 1;
		        	widthRatio = 1;
		        }
		        
		        //Choose the smallest ratio as inSampleSize value, this will guarantee
		        //a final image with both dimensions larger than or equal to the
		        //requested height and width.
		        int sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

		        // Decode bitmap with inSampleSize set
		        o.inSampleSize = sampleSize!=0?sampleSize:1;
		        o.inJustDecodeBounds = false;

		        // Unlike decodeImage, this applies no EXIF rotation.
		        Bitmap bm = BitmapFactory.decodeFile(path, o);
		        

				return bm;
		  }
		
		 /**
		  * Returns true only when contractor, location and description are all non-empty, flagging
		  * each empty one with an error.
		  */
		 public boolean FormValidate()
		    {
		    	Text_contract.setError(null);
		    	editext_location.setError(null);
		    	edit_description.setError(null);		    	

		    	boolean cancel = false;

		    	
		    	// Clears the contractor error as soon as text appears; a new watcher is added on
		    	// each validation.
		    	Text_contract.addTextChangedListener(new TextWatcher() {
		    		
		  			@Override
		  			public void afterTextChanged(Editable s) {
		  				if(Text_contract.getText().length() >=1)
		  				{
		  					Text_contract.setError(null);
		  				}
		  			}

		  			@Override
		  			public void beforeTextChanged(CharSequence s, int start,
		  					int count, int after) {
		  				
		  			}

		  			@Override
		  			public void onTextChanged(CharSequence s, int start, int before,
		  					int count) {
		  				
		  			}
		    		});
		    if(Text_contract.getText().toString().length() == 0)
		    {
		    	// Focus requests run in field order, so with several empty fields the last one
		    	// checked, description, ends with focus.
		    	Text_contract.requestFocus();
		    	cancel = true;
		    	Text_contract.setError("Please Add Contractor");
		    }
		    
		    
		    editext_location.addTextChangedListener(new TextWatcher() {
	    		
	  			@Override
	  			public void afterTextChanged(Editable s) {
	  				if(editext_location.getText().length() >=1)
	  				{
	  					editext_location.setError(null);
	  				}
	  			}

	  			@Override
	  			public void beforeTextChanged(CharSequence s, int start,
	  					int count, int after) {
	  				
	  			}

	  			@Override
	  			public void onTextChanged(CharSequence s, int start, int before,
	  					int count) {
	  				
	  			}
	    		});
		
		    if(editext_location.getText().toString().length() == 0)
		    {
		    	editext_location.requestFocus();
		    	cancel = true;
		    	editext_location.setError("Please enter location");
		    }
		    
		    edit_description.addTextChangedListener(new TextWatcher() {
	    		
	  			@Override
	  			public void afterTextChanged(Editable s) {
	  				if(edit_description.getText().length() >=1)
	  				{
	  					edit_description.setError(null);
	  				}
	  			}

	  			@Override
	  			public void beforeTextChanged(CharSequence s, int start,
	  					int count, int after) {
	  				
	  			}

	  			@Override
	  			public void onTextChanged(CharSequence s, int start, int before,
	  					int count) {
	  				
	  			}
	    		});
		    if(edit_description.getText().toString().length() == 0)
		    {
		    	edit_description.requestFocus();
		    	cancel = true;
		    	edit_description.setError("Please enter Description");
		    }
		    
		    
		    
		    
		    // cancel is true if any check above failed.
		    if(cancel)
		    {
		    	return false;
		    }
		    else
		    {
				return true; 
		    }
		    }
		 
		 @Override
		 public boolean onKeyDown(int keyCode, KeyEvent event) {
		     //Handle the back button
		     if(keyCode == KeyEvent.KEYCODE_BACK) {
		       // Back always returns RESULT_OK with an empty intent to the caller and closes the
		       // form, even when nothing was saved.
		       Intent intent=new Intent();
		       setResult(RESULT_OK, intent);
		       finish();
		       return true;
		   }
		     else{
		          return super.onKeyDown(keyCode, event);
		    }   
		   
		    }   

	
		 
}
