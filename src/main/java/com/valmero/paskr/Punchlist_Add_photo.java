/*
 * Lets the user build a list of photo file paths for a punch-list entry and shows them in a grid.
 * The list is seeded once from the shared ConstantClass.pu_photo_Add_file_array. It then grows as
 * the options menu launches either the camera (request 1, which writes to a timestamped PNG) or a
 * picker activity (request 2, which returns a list of paths). Each result is appended to both
 * NewImageList and urlList, which stay in the same order, and init() rebuilds the grid adapter.
 * The back button replaces the shared list with NewImageList and finishes, so the shared list is
 * how the selection is handed back.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

public class Punchlist_Add_photo extends Activity {
	int Recordcount;
	String code;
	String getId;
	private GridView girGridView;
	String imagePath;
	String message;
	ProgressDialog progressDialog;
	String response;
	String response_closed;
	String status;
	private Context mContext; 
	private RemoteAdapter mRemoteAdapter ;
	private GridView mGridView;
	private Handler handlerg = new Handler();
	private GridView gridview=null;
	private int pos=0;
	 ArrayList<Integer> Thumimagedefault = new ArrayList<Integer>();
	private List<String> urlList = new ArrayList<String>();
	
	/**
	 * Paths handed back on exit. It holds the same entries in the same order as urlList, and the
	 * adapter reads it by grid position, so the two lists must always be appended to together.
	 */
	List<String> NewImageList= new ArrayList<String>();
	
	 /**
	  * Stays 0 until the first photo result. init() seeds from the shared list only while it is 0,
	  * so later calls don't copy the seeded paths in again.
	  */
	 int flag = 0;
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Restores the camera output file if the activity was recreated while the camera app
	        // was in front. onActivityResult for request 1 reads destination, which would
	        // otherwise be null after recreation.
	        if (savedInstanceState != null && savedInstanceState.getString("destination") != null) {
	            destination = new File(savedInstanceState.getString("destination"));
	            image_path = destination.toString();
	        }
	        setContentView(R.layout.punchlist_close_photos);
	        urlList.clear();
	        NewImageList.clear();
	        
	        ImageView btn_back_addphoto =(ImageView) findViewById(R.id.submit_btn); 
	        Button add_photoBtn =(Button) findViewById(R.id.add_photo_btn); 
	        
	        init(); 
	        
	        add_photoBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					openOptionsMenu();
				}
			});
	        
	        
	        btn_back_addphoto.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Clearing before addAll makes the shared list exactly equal to NewImageList,
					// seeded paths included, instead of appending second copies of them.
					ConstantClass.pu_photo_Add_file_array.clear();
					
					ConstantClass.pu_photo_Add_file_array.addAll(NewImageList);
					
					finish();

				}
			});
		}
	 /**
	  * Called from onCreate and after each photo result. A new adapter is built over urlList each
	  * time so the grid redraws with the grown list.
	  */
	 private void init() {
		  mContext = this;
	     mGridView = (GridView) findViewById(R.id.gridview);
	   
	      // Only the first call copies the already selected photos
	      if(flag==0)
	      {
	     
			for (int i = 0; i < ConstantClass.pu_photo_Add_file_array.size(); i++) {
	    	  urlList.add(ConstantClass.pu_photo_Add_file_array.get(i));
	    	  NewImageList.add(ConstantClass.pu_photo_Add_file_array.get(i));
	    	  
	      }
	      }
	      
	      mRemoteAdapter = new RemoteAdapter(mContext, urlList);
	      mGridView.setAdapter(mRemoteAdapter);
	     
	    }
	 
	   @Override
	    public void onAttachedToWindow() {
	        // Shows the take/choose menu as soon as the window is attached, so the choice comes up
	        // on entry without pressing the add button.
	        this.openOptionsMenu();
	    }

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.menu_main, menu);
			return true;
		} 
		
		String image_path;   
		File destination;
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			if (destination != null) {
				outState.putString("destination", destination.getAbsolutePath());
			}
		}
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			String formate="yyyy-MM-dd-hh-mm-ss";
			SimpleDateFormat sdf = new SimpleDateFormat(formate);  
		   String fileDate = sdf.format(new Date());
	       
			// The destination is set before the switch, so every menu selection replaces it,
			// including ones passed on to super. The file name is the current time to the second,
			// placed under DCIM on external storage.
			destination= new File(Environment.getExternalStorageDirectory().getPath(),"DCIM/"+fileDate+ ".png");  
			 image_path = destination.toString();
			switch (item.getItemId()) {
			case R.id.menu_take_photo:
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image to this file rather than into the result
				// Intent, which is why request 1 reads destination instead of data.
				intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,Uri.fromFile(destination));
				startActivityForResult(intent, 1); 
			    
				return true;
			case R.id.menu_Exist:
				Intent i2 = new Intent(Punchlist_Add_photo.this,DailyLog_Exist_Photos_New.class);
				// Request code 2 makes onActivityResult expect an ArrayList<String> of paths under
				// the extra RESULT_LOAD_IMAGE.
				startActivityForResult(i2, 2);
				return true;
			default:
				return super.onOptionsItemSelected(item); 
			}
		}
		 
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			  // Results that are not RESULT_OK, for either request, add nothing and leave the grid
			  // as it is.
			  if(requestCode == 1) {  
				   if(resultCode == Activity.RESULT_OK ) 
				   {      
					   String imagePath = destination.getAbsolutePath(); 
					   System.out.println("RESULT_LOAD_IMAGEPath++"+imagePath);
					   NewImageList.add(imagePath);
					   urlList.add(imagePath);
					   	// flag is set before init() so the shared list is not copied in a second
					   	// time.
					   	flag=1;
					   	init();
					    }
			  } 
			  else if(requestCode==2){
				  if(resultCode == Activity.RESULT_OK)
				  { 
					  if (data != null) {
						  @SuppressWarnings("unchecked")
						ArrayList<String> extra = (ArrayList<String>) data.getExtras().getSerializable("RESULT_LOAD_IMAGE");
						  // Picked paths are appended after the existing ones in both lists,
						  // keeping their positions matched.
						  NewImageList.addAll(extra);
						  urlList.addAll(extra);
						  flag=1;
						  init();
                    }	  
			      }  
			  }
		}
		
		/**
		 * Decodes the image in two passes: the first reads only its bounds, and the second decodes
		 * with inSampleSize taken from the smaller of the two side ratios to 350. Example: a
		 * 4000x3000 image gives a width ratio of round(11.43)=11 and a height ratio of
		 * round(8.57)=9, so 9 is used. The result is null when the file cannot be decoded.
		 */
		private Bitmap resize(String path) {
	          
			System.out.println("Bitmap Resize: "+path);
	    	   
	           Bitmap b = null;
	               BitmapFactory.Options options = new BitmapFactory.Options();
	               int scale = 1;
	               options.inJustDecodeBounds = true;
	              
	               BitmapFactory.decodeFile(path, options);
	               int height = options.outHeight;
	               int width = options.outWidth;
	               final int IMAGE_MAX_SIZE = 350; // max width/height dimension.
	               int inSampleSize;
	               if (width <= IMAGE_MAX_SIZE && height <= IMAGE_MAX_SIZE) {
	                    inSampleSize = 1;
	               } else {
	                    // Use the smaller of the two ratios
	                    int heightRatio = Math.round(height / (float) IMAGE_MAX_SIZE);
	                    inSampleSize = Math.round(width / (float) IMAGE_MAX_SIZE);
	                    if (heightRatio < inSampleSize) {
	                         inSampleSize = heightRatio;
	                    }
	               }
	               // A very wide or tall image can round its smaller ratio to 0. For example,
	               // 1000x100 gives heightRatio round(0.29)=0, and this guard then keeps scale at
	               // 1, so the image is decoded at full size.
	               if (inSampleSize != 0) {
	                    scale = inSampleSize;
	               }
	             
	                 	int w = width / scale;
	                      int h = height / scale;
	                 options.inSampleSize = scale;
	                   	 options.inJustDecodeBounds = false;
	                   b = BitmapFactory.decodeFile(path, options);
	                    
	          return b; 
	    }
		
		
		  /**
		   * Serves the list it is given, here urlList itself, so the count and items track later
		   * additions to that list.
		   */
		  public class RemoteAdapter extends BaseAdapter {
			  private Context mContext;
		        private LayoutInflater inflater;
		        private List<String> urls;
		        public RemoteAdapter(Context context, List<String> address) {
		            mContext = context;
		            urls = address;
		            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		        public View getView(int position, View contentView, ViewGroup parent) {
		            ViewHolder holder = null;
		            // Rows are recycled: a new layout and holder are made only when no view is
		            // passed in.
		            if (contentView == null) {
		                contentView = inflater.inflate(R.layout.grid_photo_layout, null);
		                holder = new ViewHolder();
		                holder.imageView = (RemoteImageView)contentView.findViewById(R.id.remote_image_view);
		                contentView.setTag(holder);
		            } else {
		                holder = (ViewHolder)contentView.getTag();
		            }
		            // Every cell first gets the placeholder, so a recycled view does not keep a
		            // photo from an earlier cell.
		            holder.imageView.setDefaultImage(R.drawable.dowloading_image);
		            
		            // Only newly added photos are decoded here
		            if(position >= ConstantClass.pu_photo_Add_file_array.size())
		            { 
		            // The shared list is not changed until the back button, so its size is the
		            // number of seeded paths. Positions at or past it are new photos and are
		            // decoded on the UI thread each time the cell is drawn, while seeded cells
		            // keep the placeholder.
		            File  imgFile = new File(NewImageList.get(position).toString());
				    
				    new BitmapDrawable(getResources(), imgFile.getAbsolutePath());
				   	        
				   	holder.imageView.setImageBitmap(resize(imgFile.getAbsolutePath()));  
		            }
		            
		            return contentView;
		        }

		        class ViewHolder {
		            RemoteImageView imageView;
		        }
		    }
		  public static HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

		  /**
		   * isCached is true only for a key that is present with a non-null value. As a
		   * WeakHashMap, it can drop entries once their keys are no longer strongly reachable
		   * elsewhere.
		   */
		  public class ImageCache extends WeakHashMap<String, Bitmap> {
           
			private static final long serialVersionUID = 1L;

			public boolean isCached(String key) {
               if (containsKey(key)) {
                   if (get(key) != null) return true;
               }
               return false;
           }
       }
}
