/*
 * Shows the photos already attached to one RFI in a grid. onCreate fills the header from the
 * shared ConstantClass lists, then, when a network is available, Name_all posts the saved user,
 * bid and RFI ids to the photo endpoint on a background thread and signals handler when done. The
 * handler parses the JSON reply on the main thread; on success each result's filename is appended
 * to ConstantClass.RFI_photo_View_array, which init copies into urlList and NewImageList for
 * RemoteAdapter. The response field and the static array tie these steps together, so the request,
 * the handler and init must run in that order.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmero.prefrence.data.PrefrenceData;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RFI_alredy_photo_show extends Activity {

		/**
		 * Written by the background thread and read by the handler after the message arrives; if
		 * the request fails on the first run it stays null, and parsing it throws into the
		 * handler's catch block.
		 */
		String response;
		public static HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
		String status, message,code;
		ProgressDialog progressDialog; 
		int Recordcount;
		private GridView girGridView;
		private Handler handlerg=new Handler();
		private GridView gridview = null;
		private int pos = 0;
		private Context mContext;
		private GridView mGridView;
		private RemoteAdapter mRemoteAdapter;
		ArrayList<Integer> Thumimagedefault = new ArrayList<Integer>();
		/**
		 * Handed to RemoteAdapter by reference, so whatever is added here is what the grid counts
		 * and shows.
		 */
		private List<String> urlList = new ArrayList<String>();
		List<String> NewImageList = new ArrayList<String>();
		ArrayList<Bitmap> images = new ArrayList<Bitmap>();
		
	  	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			 setContentView(R.layout.rfi_alerdy_photos_show);
			ImageButton back_task_screen = (ImageButton) findViewById(R.id.home_btn);
			ImageView take_photo = (ImageView) findViewById(R.id.submit_btn);
			TextView rfi_gc=(TextView)findViewById(R.id.project_name);
			mContext = this;
			mGridView = (GridView) findViewById(R.id.gridview);
			TextView rfi_name=(TextView)findViewById(R.id.rfi_name);
			// The header is filled only when exactly one entry exists; with zero or several
			// entries the layout's own text stays.
			if(ConstantClass.RFI_rfi_x_array.size()==1)
			{
				rfi_name.setText(ConstantClass.RFI_rfi_x_array.get(0));
			}
			if(ConstantClass.RFI_number_gc_array.size()==1)
			{
				rfi_gc.setText("GC "+ConstantClass.RFI_number_gc_array.get(0));
			}
			// The submit button returns RESULT_OK with an empty intent to the caller and closes
			// this screen.
			take_photo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					setResult(RESULT_OK, i);
					finish();
				}
			});
			if(CheckInetenetConnection())
			{
				
				// RFI_photo_View_array is static and outlives this activity, so it is emptied
				// first; otherwise photos from a previously opened RFI would be shown along with
				// the new ones.
				urlList.clear();
				NewImageList.clear();
				ConstantClass.RFI_photo_View_array.clear();
				
				Name_all();
			}
			else
			{
				// The alert only informs; no request is made and the grid stays empty.
				Internet_alert();
			}
			back_task_screen.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Leaving goes through a confirmation; OK opens Choose_Project_Work and
					// finishes this screen, CANCEL just closes the dialog.
					AlertDialog.Builder helpbuilder = new AlertDialog.Builder(
							RFI_alredy_photo_show.this);
					helpbuilder.setTitle(R.string.task_alert_title);
					helpbuilder.setMessage(R.string.task_alert_message);
					helpbuilder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent i = new Intent(
											RFI_alredy_photo_show.this,
											Choose_Project_Work.class);
									startActivity(i);
									finish();
								}
							});
					helpbuilder.setNegativeButton("CANCEL",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					helpbuilder.show();
				}
			});
		}
		public boolean CheckInetenetConnection() {       
	        // A network that is still connecting counts as available, so the request may still
	        // fail; that failure ends in the handler's "Server not found" alert.
	        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();       
	        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();    
	    }
		
		public  void Internet_alert()

		  {
			  AlertDialog alert = new AlertDialog.Builder(RFI_alredy_photo_show.this).create();
			  alert.setCanceledOnTouchOutside(false); 
			  alert.setMessage(" Please check your internet connection. Please try again ");
			  // OK only closes the dialog; the activity stays open with nothing loaded.
			  alert.setButton("OK", new DialogInterface.OnClickListener(){ 
			   @Override 
			   public void onClick(DialogInterface dialog, int which){ 
				
			         }
			        });
			        alert.show();
		  }
		public void Name_all()
		{
			progressDialog = ProgressDialog.show(RFI_alredy_photo_show.this, "", "Please wait...");
		    // The network call runs off the main thread; the empty message is sent after
		    // getHttpResponse returns whether or not it succeeded, so the progress dialog is
		    // always dismissed.
		    Thread t = new Thread() {                   
		    public void run() {                             
		    getHttpResponse();
		    handler.sendEmptyMessage(0);
		  }                   
		 };
		 t.start();
		}
		public void getHttpResponse() { 
		      
		      try 
		      {
		       URL url = new URL(ConstantClass.RFIGetPhoto_url);
		      URLConnection connection = url.openConnection();
		      // Enabling output makes the connection send the form body below as a POST.
		      connection.setDoOutput(true);
		      OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
		       
		      PrefrenceData prefrenceData=new PrefrenceData();
		      String user=prefrenceData.getPrefrenceData(ConstantClass.PREF_LOGINUSERID, getApplicationContext());
		      String bid=prefrenceData.getPrefrenceData(ConstantClass.PREF_BIDID, getApplicationContext());
		      String rfi=prefrenceData.getPrefrenceData(ConstantClass.PREF_RFID, getApplicationContext());
		      
		      // For example user 12, bid 7 and RFI 3 give the body
		      // "gc_login_id=12&bid_id=7&Rfi_id=3".
		      String data = "gc_login_id=" + user+"&bid_id="+bid+ "&Rfi_id="+rfi;   
		      
		      writer.write(data);
		      writer.flush();
		      // Lines are joined without separators, so the reply is read as one JSON string.
		      StringBuffer answer = new StringBuffer();
		      BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		      String line = null;
		      while ((line = reader.readLine()) != null)
		       {
		        answer.append(line);
		       }
		      writer.close();
		      reader.close();
		      System.out.println("Response++"+answer.toString());
		      response=answer.toString();
		     }
		     catch (Exception e)
		      {
		         // On any failure response keeps its previous value and the handler still runs.
		         e.printStackTrace();
		       }
		} 
		 
		/**
		 * Created while the activity is constructed on the main thread, so handleMessage runs
		 * there and may touch views.
		 */
		private Handler handler = new Handler() {
	     	 public void handleMessage(Message msg) {
	     	 	super.handleMessage(msg);
	     	 	progressDialog.dismiss();
	     	 	try 
				{
		     	 	JSONObject jsonObj = new JSONObject(response);
		     	 	
		     	 	status = jsonObj.getString("Type");
		     		message = jsonObj.getString("Message");
		     		code= jsonObj.getString("Code");
		     		
		     		System.out.println("Type +++++++++++"+status);
		     		System.out.println("message +++++++++++"+message);
		     		System.out.println("code +++++++++++"+code);
		     		
		     		 // "Failed" and "error" show the server's message and close the screen on OK;
		     		 // any other Type goes on to read Payload, but only "ok" fills the grid, so
		     		 // other values just dismiss the progress dialog.
		     		 if (status.equals("Failed") || status.equals("error"))
		            {
		     			 runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Recordcount = 0;
								AlertDialog alert = new AlertDialog.Builder(RFI_alredy_photo_show.this).create();
							     alert.setMessage(message);
							     alert.setButton("OK", new DialogInterface.OnClickListener(){ 
							      @Override 
							      public void onClick(DialogInterface dialog, int which){ 
							    	 finish();
							       }
							           });
							           alert.show();
								
							}
						});
		            }
			    	else 
				    {		
			    		JSONObject job2 = jsonObj.getJSONObject("Payload");
		     			JSONArray jsonArray = job2.getJSONArray("Result");
		     			// recordcount arrives as a string; a non-numeric value throws
		     			// NumberFormatException, which the catch below turns into the server
		     			// alert.
		     			Recordcount=Integer.parseInt(job2.getString("recordcount"));
		     			System.out.println("Record count++"+Recordcount);
		     			 if (status.equals("ok"))
				            { 
					    		for(int i=0;i<jsonArray.length();i++)
						    	{
						          // Every item must carry all four keys, since getString throws on
						          // a missing one; that aborts the loop after earlier filenames
						          // were already added to the static list.
						          JSONObject  job1 = jsonArray.getJSONObject(i);
								  String bid =  job1.getString("bid_id");
						          String phoneurl = job1.getString("filename");
						          String rfi = job1.getString("rfi_id");
						          String project = job1.getString("photo");
						          
						          // Only the filename is kept; it is later used both as the grid's
						          // image URL and as the zoom screen's photoUrl.
						          ConstantClass.RFI_photo_View_array.add(phoneurl);
						          System.out.println("User Id+++++++++"+phoneurl);
						      }
						         
					         
					         init();
				            }
				    }
			 	} 
				catch (Exception e) 
			 	  {
					// Reached for a null or malformed reply, missing keys or a bad record count;
					// the dialog leaves the activity open.
					System.out.println("Error on login" + e);
					AlertDialog alert = new AlertDialog.Builder(RFI_alredy_photo_show.this).create();
					alert.setCanceledOnTouchOutside(false); 
					alert.setMessage("Server not found. Please try again");
					alert.setButton("OK", new DialogInterface.OnClickListener(){ 
					@Override 
					public void onClick(DialogInterface dialog, int which){ 
					       }
					        });
					        alert.show();
			    	 }
	      }// END handleMessage
		};// END Handler
		private void init(){
			
			mContext = this;
			mGridView = (GridView) findViewById(R.id.gridview);
			
			
			// Both lists get the same entries in the same order, so a grid position indexes all
			// three lists alike.
			for(int i=0;i<ConstantClass.RFI_photo_View_array.size();i++)
			{
				urlList.add(ConstantClass.RFI_photo_View_array.get(i));
				NewImageList.add(ConstantClass.RFI_photo_View_array.get(i));
			}
			// With no photos the alert closes the screen on OK, but the empty adapter below is
			// still attached.
			if(ConstantClass.RFI_photo_View_array.size()==0)
			{
				AlertDialog alert = new AlertDialog.Builder(RFI_alredy_photo_show.this).create();
				alert.setCanceledOnTouchOutside(false); 
				alert.setMessage("No Photo Exists For this RFI");
				alert.setButton("OK", new DialogInterface.OnClickListener(){ 
				@Override 
				public void onClick(DialogInterface dialog, int which){ 
				    finish();
				       }
				        });
				        alert.show();
			}
			 mRemoteAdapter = new RemoteAdapter(mContext, urlList);
		     mGridView.setAdapter(mRemoteAdapter);
		     mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					
					 Intent intent = new Intent(getApplicationContext(),ImageZoomActivity.class);
					 // The clicked position is looked up in the static array, which matches
					 // urlList because init copied it entry by entry.
					 intent.putExtra("photoUrl",ConstantClass.RFI_photo_View_array.get(position));
					 Log.d("File path to zoom", ConstantClass.RFI_photo_View_array.get(position));
					 startActivity(intent);
				}
			});
		   
		}
		/**
		 * Decodes the file at path scaled down toward 350x350; the first pass reads only the
		 * dimensions without allocating pixels.
		 */
		private Bitmap resize(String path)
		{
		    
		    BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(path, options);
		    int height = options.outHeight;
		    int width = options.outWidth;
		    

		    int inSampleSize = 1;

		    int resizew=350;
		    int resizeh=350;
		    if (width > resizew || height > resizeh)
		    {
		        int widthRatio = Math.round((float) width/ (float)resizew);
		        int heightRatio = Math.round((float) height / (float)resizeh);
		        // The smaller rounded ratio is used so neither side drops far below 350; 1400x700
		        // gives ratios 4 and 2, so inSampleSize is 2 and the result is 700x350.
		        inSampleSize = (widthRatio < heightRatio ? widthRatio : heightRatio);
		    }
		    // Rounding can yield zero, as for 500x100 where the height ratio rounds 0.29 to 0; a
		    // zero sample size is reset to full size.
		    if(inSampleSize==0)
		        inSampleSize=1;
		    options.inSampleSize = inSampleSize;
		    options.inJustDecodeBounds = false;
		    
		    int desiredWidth = width/inSampleSize;
		    int desiredHeight = height/inSampleSize;

		    Bitmap bmp = BitmapFactory.decodeFile(path,options);

		    return bmp;

		}
		@Override
		protected void onDestroy() {
			// Each bitmap in images is recycled to release its pixel memory; none may be drawn
			// after this.
			super.onDestroy();
			
			for(int i=0;i<images.size();i++)
			{
				images.get(i).recycle();
			}
		}
		
		
		/**
		 * A map whose entries can vanish once their keys are no longer strongly referenced;
		 * isCached treats a key mapped to null as not cached.
		 */
		public class ImageCache extends WeakHashMap<String, Bitmap> {
			private static final long serialVersionUID = 1L;
			public boolean isCached(String key) {
				return containsKey(key) && get(key) != null; 
			}
		}
		
		public class RemoteAdapter extends BaseAdapter {

			private Context mContext;
			private LayoutInflater inflater;
			private List<String> urls;

			/**
			 * Keeps the given list itself, not a copy, so later changes to urlList change the
			 * grid's count and items.
			 */
			public RemoteAdapter(Context context, List urls) {
				mContext = context;
				this.urls = urls;
				inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				int width = getWindowManager().getDefaultDisplay().getWidth()/2;
			}

			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public Object getItem(int position) {
				return urls.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				final ViewHolder holder;
				// New cells are inflated once and their image view stored in a ViewHolder tag;
				// recycled cells reuse it without another lookup.
				if (view == null) {
					view = inflater.inflate(R.layout.grid_photo_layout, null);
					holder = new ViewHolder();
					holder.imageView = (RemoteImageView) view.findViewById(R.id.remote_image_view);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}
				// The default image is set on every call, including for recycled cells, before the
				// real image is assigned.
				holder.imageView.setDefaultImage(R.drawable.dowloading_image);				
				
				// Positions inside the static array are loaded as remote URLs; any position past
				// it is read as a local file path from NewImageList.
				if(position<ConstantClass.RFI_photo_View_array.size())
				{
					holder.imageView.setImageUrl(urls.get(position));		
				}
				else
				{
					
					File filepath = new File(NewImageList.get(position));
					// This BitmapDrawable constructor decodes the image at the given file path.
					BitmapDrawable d= new BitmapDrawable(getResources(),filepath.getAbsolutePath());
					holder.imageView.setImageDrawable(d);
				}				
				return view;
			}
			class ViewHolder {
				RemoteImageView imageView;
			} 
		}
}
