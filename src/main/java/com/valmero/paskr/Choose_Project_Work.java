/*
 * Project hub screen: it shows the current project's name, opens the per-project screens from a
 * set of image buttons, and runs two background network flows. The time card flow asks for a date,
 * stores it in the date fields and the ConstantClass DAILY_LOGS_* strings, and calls Name_all.
 * Name_all clears the shared ConstantClass time card collections and fetches that day's entries on
 * a worker thread; handler parses them on the main thread and opens TimeCard_Employees. The photo
 * flow collects file paths from the camera or the existing-photo picker in onActivityResult,
 * uploads each one on a worker thread, and photoHandler reports the result. Worker threads pass
 * results back only through the response and photoResponse fields, which the handlers read after
 * the empty message arrives.
 */
package com.valmero.paskr;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Choose_Project_Work extends FragmentActivity {

    /**
     * Authority handed to FileProvider.getUriForFile; it has to match a FileProvider declared for
     * this app, or that call throws IllegalArgumentException.
     */
    private static final String CAPTURE_IMAGE_FILE_PROVIDER = "com.valmero.paskr.fileprovider";

	/**
	 * Id passed to showDialog for the legacy date picker; onCreateDialog builds the picker when it
	 * receives this id.
	 */
	private static final int DATE_DIALOG_ID = 2;
	/**
	 * response and photoResponse are written on worker threads and read by handler and
	 * photoHandler; status, message and code hold the last parsed server reply.
	 */
	String response, status, message, code, photoResponse,timeCardSelection;
	ProgressDialog progressDialog;
	private int Recordcount;
	/**
	 * mMonth is zero-based, as Calendar and DatePicker report it; sMonth is mMonth + 1 and is the
	 * month value sent to the server.
	 */
	private int mYear, mMonth, mDay, sMonth;
	String BidID = "",BidName="";
	Bitmap bm;
	String videoURL = "";
    /**
     * Target path of the pending camera capture; it is kept across recreation through
     * onSaveInstanceState so onActivityResult can still find the picture.
     */
    File photoFile;
    /**
     * Paths waiting to be uploaded; each onActivityResult branch refills it, and
     * getPhotoHttpResponse clears it when it finishes.
     */
    List<String> listImages = new ArrayList<String>();

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Restores the capture path saved by onSaveInstanceState, because the activity can be
		// recreated while the camera app is in front.
		if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
			photoFile = new File(savedInstanceState.getString("photoFile"));
		}

		setContentView(R.layout.choose_project_work_buttons);


        ImageButton bDailyLogs = (ImageButton) findViewById(R.id.DailyLogs);
        ImageButton bTimeCard = (ImageButton) findViewById(R.id.TimeCard);
        ImageButton bAddPhotos = (ImageButton) findViewById(R.id.AddPhotos);
        ImageButton bRfi = (ImageButton) findViewById(R.id.Rfi);
        ImageButton bPunchlist = (ImageButton) findViewById(R.id.Punchlist);
        ImageButton bHome = (ImageButton) findViewById(R.id.home_btn);
        ImageButton bFilingCabinet = (ImageButton) findViewById(R.id.FilingCabinet);
        ImageButton bPurchases = (ImageButton) findViewById(R.id.PurchaseOrders);
        ImageButton bContacts = (ImageButton) findViewById(R.id.Contacts);

        Bundle bundle = this.getIntent().getExtras();
		// The project's "video" string; an empty or absent one (the hub reopened without extras)
		// hides the video button below.
		videoURL = bundle == null ? "" : bundle.getString("video", "");
        ImageButton video = (ImageButton) findViewById(R.id.video_btn);

        video.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                PaskrLog.addText("ChooseProjectWork pressed Video", getApplicationContext());
                Intent intent = new Intent(v.getContext(), DisplayVideoUrl.class);

                // Passes the same video string that decided this button's visibility on to
                // DisplayVideoUrl.
                intent.putExtra("video", videoURL); //Put video
                startActivity(intent);
            }
        });

        TextView tProjectName = (TextView) findViewById(R.id.project_name_text);
        tProjectName.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);
        // Punchlist is hidden for four statuses, compared case-insensitively; the next check hides
        // Purchases for only three of them, so a "Will Start Soon" project keeps its Purchases
        // button.
        if (ConstantClass.Status_name.equalsIgnoreCase("Future")
                || ConstantClass.Status_name.equalsIgnoreCase("Bidding")
                || ConstantClass.Status_name.equalsIgnoreCase("Pending") || ConstantClass.Status_name.equalsIgnoreCase("Will Start Soon")) {
            System.out.println("Made punchlist invisible");
            bPunchlist.setVisibility(View.GONE);

        }
        if (ConstantClass.Status_name.equalsIgnoreCase("Future")
                || ConstantClass.Status_name.equalsIgnoreCase("Bidding")
                || ConstantClass.Status_name.equalsIgnoreCase("Pending")) {
            bPurchases.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the video button's space in the layout, while the
        // hidden Punchlist and Purchases buttons give up theirs.
        if (videoURL.equals("")){
        	video.setVisibility(View.INVISIBLE);
        }
        
        bHome.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                PaskrLog.addText("ChooseProjectWork pressed Home", getApplicationContext());
                Intent intent = new Intent(v.getContext(), Home.class);
                startActivity(intent);
            }
        });

        bDailyLogs.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                PaskrLog.addText("ChooseProjectWork pressed DailyLogs", getApplicationContext());
                Intent intent = new Intent(v.getContext(), Daily_Logs.class);
                startActivity(intent);
            }
        });

        bAddPhotos.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                PaskrLog.addText("ChooseProjectWork pressed AddPhoto icon", getApplicationContext());
                // Clears the shared photo list so the add-photo screen starts with no leftover
                // selection.
                ConstantClass.Filling_Add_photo_array.clear();
                Intent intent = new Intent(v.getContext(), Filling_Add_photo.class);
                startActivity(intent);
            }
        });

        bContacts.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                PaskrLog.addText("ChooseProjectWork pressed contacts", getApplicationContext());
                Intent intent = new Intent(v.getContext(), DisplayProjectContacts.class);
                startActivity(intent);
            }
        });

        bPunchlist.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                PaskrLog.addText("ChooseProjectWork pressed punchlist", getApplicationContext());
                Intent intent = new Intent(v.getContext(), Punch_list.class);
                startActivity(intent);
            }
        });

        bTimeCard.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                PaskrLog.addText("ChooseProjectWork pressed TimeCards", getApplicationContext());
                // Calling date picker

                Calendar c = Calendar.getInstance();
                // Seeds the date fields with today; the legacy picker in onCreateDialog opens on
                // these values, while DisplayDatePicker reads today from its own Calendar.
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                // API 17 and above use the fragment picker, whose choice reaches
                // datePickerFinished; older versions use the managed dialog, and there
                // onCreateDialog takes its mDateSetListener branch.
                if(android.os.Build.VERSION.SDK_INT > 16) {
                    System.out.println("Calling new code for date picker");
                    DialogFragment newFragment = new DisplayDatePicker();
                    newFragment.show(getSupportFragmentManager(), "display_date_picker");
                }
                else {
                    System.out.println("Calling old code for date picker");
                    showDialog(DATE_DIALOG_ID);
                }
            }
        });

        bRfi.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                PaskrLog.addText("ChooseProjectWork pressed RFI", getApplicationContext());
                Intent intent = new Intent(v.getContext(), RFI_list.class);
                startActivity(intent);

            }
        });

          bFilingCabinet.setOnClickListener(new Button.OnClickListener() {
              public void onClick(View v) {
                  PaskrLog.addText("ChooseProjectWork pressed filingcabinet", getApplicationContext());
                  Intent intent = new Intent(v.getContext(), Filing_List.class);
                  startActivity(intent);
              }
          });
          bPurchases.setOnClickListener(new Button.OnClickListener() {
              public void onClick(View v) {
                  PaskrLog.addText("ChooseProjectWork pressed Purchases", getApplicationContext());
                  Intent intent = new Intent(v.getContext(), PurchasesList.class);
                  startActivity(intent);
              }
          });
    }

    /**
     * Saves only the capture path, the one piece of state onActivityResult needs if the activity
     * is recreated during a camera capture.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getAbsolutePath());
        }
    }

    /**
     * Offers camera, existing photo or cancel: index 0 starts takePicture, index 1 opens
     * DailyLog_Exist_Photos_New with request code 1, and Cancel (index 2) only closes the list.
     */
    public void displayPhotoOptions(){
        final CharSequence[] items =
                {"Add Photo from Camera", "Add Existing Photo", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setItems(items, new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialogInterface, int i) {
               if (i == 0) {
                   // Code to start camera activity
                   takePicture();
               }
               if (i == 1) {
                   // Code to start photo selection activity
                   Intent intent = new Intent(Choose_Project_Work.this, DailyLog_Exist_Photos_New.class);
                   startActivityForResult(intent, 1);
               }
           }
        });
        builder.show();
    }

    /**
     * Launches the camera with an output location so the full-size picture lands in photoFile. The
     * external DCIM path uses request code 2; if building that path throws, the internal appimages
     * directory is shared through the FileProvider and request code 3 is used. Both routes reuse
     * one fixed file name, so each capture replaces the previous one.
     */
    public void takePicture() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        // Ensure that there's a camera activity to handle the intent
        if(intent.resolveActivity(getPackageManager()) != null) {
            // Create photo file
            try {
                photoFile = createImageFileInExternalDir();
            } catch(IOException e) {
                Log.e("ERROR PHOTO", "Error creating photo file in External Dir");
                e.printStackTrace();
            }
            if (photoFile != null) {
                // Continue normal camera operation
                Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                // A plain file Uri points the camera app at the shared DCIM path.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, 2);
            } else {
                // Fall back to the app's internal image directory.
                String imageFileName = "IMG_" + "phototemp";
                File storageDir = new File(getFilesDir(), "appimages/");
                if(!storageDir.exists()) {
                    storageDir.mkdirs();
                }
                photoFile = new File(storageDir, imageFileName);
                // The app's files directory is private, so the camera app gets a content Uri from
                // the FileProvider instead of a file Uri.
                Uri imageUri = FileProvider.getUriForFile(this, CAPTURE_IMAGE_FILE_PROVIDER, photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                if (photoFile != null) {
                    startActivityForResult(intent, 3);
                } else {
                    displayMessage("Can't find directory for storage.");
                }
            }
        } else {
            displayMessage("Error accessing camera.");
        }
    }

    /**
     * Shows an "Error" alert whose OK button only closes it.
     */
    private void displayMessage(String message) {
        AlertDialog alert2 = new AlertDialog.Builder(this).create();
        alert2.setTitle("Error");
        alert2.setMessage(message);
        alert2.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        alert2.show();
    }

    /**
     * Only builds the path <external storage>/DCIM/phototemp.png; nothing is created on disk here,
     * and the camera app writes the file.
     */
    private File createImageFileInExternalDir() throws IOException {
        // Create an image file name
        String imageFileName = "phototemp";
        File storageDir = Environment.getExternalStorageDirectory();

        storageDir = new File(storageDir.getPath() + "/DCIM/");
        File image = new File(storageDir, imageFileName + ".png");

        return image;
    }

    /**
     * Returns the picture upright. A bounds-only pass fills outWidth and outHeight without
     * decoding pixels, and the second pass decodes the pixels. The EXIF orientation tag then picks
     * the rotation: 6 gives 90 degrees, 3 gives 180, 8 gives 270, and a missing tag or any other
     * value gives 0. For example, a 4000x3000 photo tagged 6 comes back 3000x4000.
     */
    private Bitmap decodeImage(String path) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, bmOptions);
        Bitmap image = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
        try {
            ExifInterface ei = new ExifInterface(path);
            String ori_value = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
            int ori = 1;
            if (ori_value != null) {
                ori = Integer.parseInt(ori_value);
            }
            int rotation = 0;
            switch (ori) {
                case 6:
                    rotation = 90;
                    break;
                case 3:
                    rotation = 180;
                    break;
                case 8:
                    rotation = 270;
                    break;
            }
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation, image.getWidth() / 2F, image.getHeight() / 2F);
            return Bitmap.createBitmap(image, 0, 0, bmOptions.outWidth, bmOptions.outHeight, matrix, true);
        } catch(Exception e) {
            // Falls back to the unrotated image; if the file did not decode at all, this call
            // throws too, and the caller skips that image.
            image = Bitmap.createBitmap(image, 0, 0, bmOptions.outWidth, bmOptions.outHeight);
            Log.e("decodeImage", "Error exifinterface");
            return image;
        }
    }

    /**
     * Request code 1 carries the picker's path list, and codes 2 and 3 carry the camera capture at
     * photoFile. Each branch empties listImages first, so a cancelled result leaves nothing
     * queued, and sendPhotos runs only on RESULT_OK.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            System.out.println("Request code 1, selected pictures to submit");
            listImages.clear();
            if (resultCode == RESULT_OK && data != null) {
                // The picker returns its paths as a serializable ArrayList<String> under the
                // RESULT_LOAD_IMAGE key.
                ArrayList<String> paths = (ArrayList<String>) data.getExtras().getSerializable("RESULT_LOAD_IMAGE");
                listImages.addAll(paths);
                sendPhotos();
            }
        }
        if(requestCode == 2) {
            System.out.println("Request code 8, saving pic to external directory");
            listImages.clear();
            if (resultCode == RESULT_OK) {
                String path = photoFile.getAbsolutePath();
                listImages.add(path);
                System.out.println("RESULT_LOAD_IMAGEPath++" + path);
                sendPhotos();
            }
        }
        if(requestCode == 3) {
            System.out.println("Request code 9, saving in app directory (Rare issue)");
            listImages.clear();
            if (resultCode == RESULT_OK) {
                String path = photoFile.getAbsolutePath();
                listImages.add(path);
                System.out.println("RESULT_LOAD_IMAGEPath++" + path);
                sendPhotos();
            }
        }
    }

    /**
     * Uploads on a worker thread so network I/O stays off the main thread; the empty message is
     * sent only after every image has been tried, so photoHandler reads the final photoResponse.
     */
    public void sendPhotos() {
        new Thread() {
            public void run() {
                getPhotoHttpResponse();
                photoHandler.sendEmptyMessage(0); // Call the handler at the end of thread.
            }
        }.start();
    }

    /**
     * Sends each queued image as its own multipart POST to Filling_Post_Photo_url, with the login
     * id and bid id from preferences and the project name as the description. photoResponse is
     * overwritten for each image, so only the last reply is reported. A decode failure skips one
     * image; a failure while uploading ends the loop and sets photoResponse to null, which
     * photoHandler reports as a failed upload.
     */
    public void getPhotoHttpResponse() {
		try {

            for(int i = 0; i < listImages.size(); i ++) {
                // Decode image into bm
                try {
                    bm = decodeImage(listImages.get(i));
                } catch(Exception e) {
                    System.out.println("Error uploading photo ......... throwing log error");
                    Log.e(e.getClass().getName(), e.getMessage());
                    continue;
                }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Re-encodes every source as JPEG at ConstantClass.compressionAmount quality, which
			// Bitmap.compress reads on a 0 to 100 scale.
			bm.compress(Bitmap.CompressFormat.JPEG, ConstantClass.compressionAmount, bos);

			byte[] data = bos.toByteArray();

			PrefrenceData prefrenceData = new PrefrenceData();
			String logid = prefrenceData.getPrefrenceData(
					ConstantClass.PREF_LOGINUSERID, getApplicationContext());
			String BID = prefrenceData.getPrefrenceData(
					ConstantClass.PREF_BIDID, getApplicationContext());
			MultipartPost multipart = new MultipartPost(ConstantClass.Filling_Post_Photo_url, "UTF-8");
			multipart.addFilePart("Image", data);
			multipart.addFormField("gc_login_id", logid);
			multipart.addFormField("bidid", BID);
			multipart.addFormField("description", ConstantClass.DAILY_LOGS_PROJECTNAME);

			System.out.println("Test: bidid is.... " + BID);
			System.out.println("Test: description is.... " + ConstantClass.DAILY_LOGS_PROJECTNAME);

			// This is how you get the string response from the server
			photoResponse = multipart.finish();

            System.out.println("DailyLogEdit photo response is...." + photoResponse);
            }
		} catch (Exception e) {
            photoResponse = null;
            System.out.println("Exception sending photos! ++++++++ printing stack trace");
			e.printStackTrace();
		}
        // Runs after both success and failure, so the next onActivityResult starts from an empty
        // queue.
        listImages.clear();

	}

    /**
     * Each time the window focus changes, sizes the Punchlist button to match the Rfi button,
     * which is held in the variable named timeCard. The sizes are read here rather than in
     * onCreate because views have no size before layout.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        ImageButton timeCard = (ImageButton) findViewById(R.id.Rfi);
        ImageButton punchlist = (ImageButton) findViewById(R.id.Punchlist);
        System.out.println("Rfi width and height: " + timeCard.getWidth() + " " + timeCard.getHeight());
        punchlist.setLayoutParams(new LinearLayout.LayoutParams(timeCard.getWidth(), timeCard.getHeight()));
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the legacy date picker for DATE_DIALOG_ID; any other id yields null. On API 17
		// and above the dialog gets no date-set listener, and its own OK button reads the
		// DatePicker directly. Below that, mDateSetListener handles the choice. Both routes store
		// the date the same way datePickerFinished does, then start the time card fetch when
		// online.
		switch (id) {
		case DATE_DIALOG_ID:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				final DatePickerDialog picker = new DatePickerDialog(this, null, mYear, mMonth, mDay);
				Log.e("Look", "In dialog onCreateDialog");
				picker.setCancelable(true);
				picker.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.d("Picker", "Correct behavior!");
							DatePicker datePicker = picker.getDatePicker();
							mYear = datePicker.getYear();
							mMonth = datePicker.getMonth();
							mDay = datePicker.getDayOfMonth();
							// Converts the zero-based picker month to calendar numbering; for
							// example, month 0 becomes 1 for January.
							sMonth = mMonth + 1;
							ConstantClass.DAILY_LOGS_MONTH = String.valueOf(mMonth + 1);
							ConstantClass.DAILY_LOGS_DAY = String.valueOf(mDay);
							ConstantClass.DAILY_LOGS_YEAR = String.valueOf(mYear);
							if (CheckInetenetConnection())
								Name_all();
							else
								Internet_alert();
						}
					});
				picker.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.d("Picker", "Cancel!");
						}
					});
				picker.show();
				return picker;
			} else {
				try {
					return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Date-set callback for the pre-17 picker; it follows the same steps as datePickerFinished, so
	 * the three date paths stay in step.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
System.out.println("all method call++++++++++++");
			sMonth = mMonth + 1;
			ConstantClass.DAILY_LOGS_MONTH = String.valueOf(mMonth + 1);
			ConstantClass.DAILY_LOGS_DAY = String.valueOf(mDay);
			ConstantClass.DAILY_LOGS_YEAR = String.valueOf(mYear);
            System.out.println("Daily logs month..." + String.valueOf(mMonth+1));
            System.out.println("Daily logs day..." + mDay);
            System.out.println("daily logs year..." + mYear);
			if (CheckInetenetConnection())
				Name_all();
			else
				Internet_alert();
		}
	};

	/**
	 * Created on the main thread when the activity is constructed, so handleMessage runs there and
	 * can show dialogs. It reads the Type, Message and Code fields of the last upload reply.
	 * Failed or error shows the server's message, ok shows a toast, any other Type shows nothing,
	 * and a null or unparsable reply shows the generic failure.
	 */
	private Handler photoHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONObject obj = new JSONObject(photoResponse);
                status = obj.getString("Type");
                message = obj.getString("Message");
                code = obj.getString("Code");
                System.out.println("Type +++++++++++" + status);
                System.out.println("message +++++++++++" + message);
                System.out.println("code +++++++++++" + code);

                if (status.equals("Failed") || status.equals("error")) {
                    displayMessage(message);
                } else if (status.equals("ok")) {
                    Toast.makeText(getApplicationContext(), "Photo upload complete.", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                displayMessage("Failed to upload photo. Check internet connection.");
            }
        }
    };

    /**
     * Finishes the time card fetch on the main thread: it dismisses the progress dialog shown by
     * Name_all, then parses response. A null response after a network failure, or any parse error,
     * ends in the "Server not found" alert.
     */
    private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			try {

				JSONObject obj = new JSONObject(response);
				status = obj.getString("Type");
				message = obj.getString("Message");
				code = obj.getString("Code");
				System.out.println("Type +++++++++++" + status);
				System.out.println("message +++++++++++" + message);
				System.out.println("code +++++++++++" + code);

				// Failed or error means the day has no usable time card. The prompt's YES opens
				// TimeCard_Employees with PREF_TIMECRADSTATAUS set to "new"; NO only closes the
				// prompt.
				if (status.equals("Failed") || status.equals("error")) {

					// The handler already runs on the main thread, so runOnUiThread runs this
					// block immediately.
					runOnUiThread(new Runnable() {
						public void run() {

							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									Choose_Project_Work.this);
							alertDialogBuilder
									.setMessage(message + " Do you want to add Time Card?");

							alertDialogBuilder.setPositiveButton("YES",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Log.d("hello", "hello");
											Intent intent = new Intent(
													Choose_Project_Work.this,
													TimeCard_Employees.class);
											startActivity(intent);
											
											PrefrenceData prefrenceData = new PrefrenceData();
											boolean isSave = prefrenceData
													.savePrefrenceData(
															ConstantClass.PREF_TIMECRADSTATAUS,
															"new",
															Choose_Project_Work.this);
											System.out
											.println("Time card status new Save in Pref "
													+ isSave);

										}

									});

							alertDialogBuilder.setNegativeButton("NO",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											dialog.cancel();

										}
									});
							// create alert dialog
							AlertDialog alertDialog = alertDialogBuilder
									.create();

							// show Alert Dialog
							alertDialog.show();
						}
					});
				} else {

					// get payload

					JSONObject objPayload = obj.getJSONObject("Payload");

					// Payload.Result holds one object per employee. Each one is appended to the
					// four shared employee lists at matching positions, with the action type
					// "none".
					JSONArray array = objPayload.getJSONArray("Result");

					Recordcount = Integer.parseInt(objPayload
							.getString("recordcount"));
					System.out.println("Record count++" + Recordcount);

					for (int j = 0; j < array.length(); j++) {
						JSONObject jsonObject = array.getJSONObject(j);

						String Temployee = jsonObject.getString("employee");
						String Temployee_id = jsonObject
								.getString("employee_id");

						ConstantClass.Time_employee.add(Temployee);
						ConstantClass.Time_employee_id.add(Temployee_id);
						ConstantClass.Time_employee_ActionType.add("none");
						ConstantClass.Time_employee_id_new.add(Temployee_id);

						System.out.println("Temployee_id+++++++++" + Temployee_id);

						String cost_code_entries = jsonObject
								.getString("cost_code_entries");

						// cost_code_entries is read as a string and parsed a second time into an
						// array.
						JSONArray arrCost = new JSONArray(cost_code_entries);

						for (int k = 0; k < arrCost.length(); k++) {
							JSONObject objCost = arrCost.getJSONObject(k);

							String comment = objCost
									.getString("cost_code_comment");

							String cost_code = objCost.getString("cost_code");

							String daily_hours_id = objCost
									.getString("daily_hours_id");

							String cost_code_hour = objCost
									.getString("cost_code_hour");

							String cost_code_description = objCost
									.getString("cost_code_description");

							// These maps are keyed by employee id, so when one employee has
							// several cost code entries, each put replaces the previous one and
							// only the last entry remains.
							ConstantClass.cost_code_comment_map.put(
									Temployee_id, comment);
							ConstantClass.cost_code_map.put(Temployee_id,
									cost_code);
							ConstantClass.daily_hours_id_map.put(Temployee_id,
									daily_hours_id);
							ConstantClass.cost_code_hour_map.put(Temployee_id,
									cost_code_hour);
							ConstantClass.cost_code_description_map.put(
									Temployee_id, cost_code_description);
							ConstantClass.cost_code_Action_Type.put(
									Temployee_id, "updated");
						}

					}

					// Only an ok Type opens the employee screen with the status "updated"; other
					// non-failure Types fill the lists but stay on this screen.
					if (status.equals("ok")) {

						Intent intent = new Intent(Choose_Project_Work.this,
								TimeCard_Employees.class);
						startActivity(intent);

						PrefrenceData prefrenceData = new PrefrenceData();
						boolean isSave = prefrenceData.savePrefrenceData(
								ConstantClass.PREF_TIMECRADSTATAUS, "updated",
								Choose_Project_Work.this);
						System.out
								.println("Time card update Save in Pref "
										+ isSave);

					}
				}

			} catch (Exception e) {
				System.out.println("Error on login" + e);

				AlertDialog alertDialog = new AlertDialog.Builder(
						Choose_Project_Work.this).create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog
						.setMessage("Server not found. Please try again");
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

				alertDialog.show();
			}


        }
    };

	/**
	 * Returns true when an active network exists and is connected or still connecting. A network
	 * that is only connecting counts as online, so the request can still fail and end in the
	 * "Server not found" alert.
	 */
	public boolean CheckInetenetConnection() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}

	}

	public void Internet_alert() {
		AlertDialog alertDialog = new AlertDialog.Builder(Choose_Project_Work.this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage(" Please check your internet connection. Please try again ");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		alertDialog.show();
	}

	/**
	 * Clears every shared time card list and map before the fetch, because handler only appends;
	 * without this, a second lookup would duplicate the employees from the first. The progress
	 * dialog shown here is dismissed by handler once the worker thread finishes.
	 */
	public void Name_all() {

		ConstantClass.Time_employee.clear();
		ConstantClass.Time_employee_id.clear();
		ConstantClass.Time_employee_id_new.clear();
		ConstantClass.cost_code_comment_map.clear();
		ConstantClass.cost_code_map.clear();
		ConstantClass.daily_hours_id_map.clear();
		ConstantClass.cost_code_hour_map.clear();
		ConstantClass.cost_code_description_map.clear();
		ConstantClass.cost_code_Action_Type.clear();
		ConstantClass.cost_code_comment.clear();
		ConstantClass.cost_code.clear();
		ConstantClass.daily_hours_id.clear();
		ConstantClass.cost_code_hour.clear();
		ConstantClass.cost_code_description.clear();
		ConstantClass.Time_employee.clear();
		ConstantClass.Time_employee_id.clear();
		ConstantClass.Time_employee_ActionType.clear();

		progressDialog = ProgressDialog.show(Choose_Project_Work.this, "",
				"Please wait...");

		new Thread() {
			public void run() {

				getHttpResponse();

				handler.sendEmptyMessage(0);

				// Call the handler at the end of thread.
			}
		}.start();
	}

	/**
	 * POSTs a form-style body with the login id and bid id from preferences and the chosen year,
	 * the 1-based month sMonth and the day; for example, a January pick sends mth=1. The whole
	 * reply is joined without line breaks into response, and any failure sets response to null for
	 * handler to report.
	 */
	public void getHttpResponse() {
		try {

			URL url = new URL(ConstantClass.TimeCardGetAll_url);

			HttpURLConnection httpConn = (HttpURLConnection) url
					.openConnection();
			httpConn.setDoOutput(true);
			OutputStreamWriter out = new OutputStreamWriter(
					httpConn.getOutputStream());

			PrefrenceData prefrenceData = new PrefrenceData();
			String userID = prefrenceData.getPrefrenceData(
					ConstantClass.PREF_LOGINUSERID, getApplicationContext());
			// This local BidID hides the field of the same name, so the field is left unchanged.
			String BidID = prefrenceData.getPrefrenceData(
					ConstantClass.PREF_BIDID, getApplicationContext());

			out.write("gc_login_id=" + userID + "&bidid=" + BidID + "&yr="
					+ mYear + "&mth=" + sMonth + "&dy=" + mDay);

			out.flush();

			StringBuffer sb = new StringBuffer();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					httpConn.getInputStream()));
			String line = "";
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}

			out.close();
			in.close();

			System.out.println("Response++" + sb.toString());

			response = sb.toString();

		} catch (Exception e) {
			response = null;
			e.printStackTrace();
		}

	}

	/**
	 * Fragment-based date picker used on API 17 and above. Its start date is today, taken when the
	 * fragment object is created. It hands the chosen date to the hosting activity, which must be
	 * a Choose_Project_Work, or the cast in onDateSet throws ClassCastException.
	 */
	public static class DisplayDatePicker extends DialogFragment implements  DatePickerDialog.OnDateSetListener {

		Calendar c = Calendar.getInstance();
		int startYear = c.get(Calendar.YEAR);
		int startMonth = c.get(Calendar.MONTH);
		int startDay = c.get(Calendar.DAY_OF_MONTH);

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog picker = new DatePickerDialog(getActivity(), this, startYear, startMonth, startDay);
			picker.setCancelable(true);
		    return picker;
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
		// Hand the picked date back to the activity.
			Choose_Project_Work parent = (Choose_Project_Work) getActivity();
			parent.datePickerFinished(year, month, day);
		}
	}

	/**
	 * Receives the zero-based month from DisplayDatePicker and stores the date in the fields and
	 * in the DAILY_LOGS_* strings, with the month 1-based. It then starts the time card fetch if a
	 * network is available, or shows the connection alert.
	 */
	public void datePickerFinished(int year, int month, int day) {

		mYear = year;
		mMonth = month;
		mDay = day;
        System.out.println("Month without modification is..." + month);
		sMonth = mMonth + 1;
		ConstantClass.DAILY_LOGS_MONTH = String.valueOf(mMonth + 1);
		ConstantClass.DAILY_LOGS_DAY = String.valueOf(mDay);
		ConstantClass.DAILY_LOGS_YEAR = String.valueOf(mYear);
		if (CheckInetenetConnection())
			Name_all();
		else
			Internet_alert();
	}

}
