/*
 * Shows a grid of album images whose urls and captions arrive as the "urls" and "text" intent
 * extras, with the album name from "album" in the header. initGridView binds FilingRemoteAdapter
 * to the same arrayUrl list, and each cell gives its RemoteImageView a placeholder and its url and
 * takes its caption from arrayText at the same position. A tap opens Filing_Image_Viewer with that
 * cell's url. loadImageFromUrl fetches and scales one bitmap, and loadAllImages collects them into
 * arrayImages before refreshing the adapter on the UI thread.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Filing_DisplayAlbum extends Activity {
	String passedType="0";
	TextView textTopTitle;
	ProgressDialog progressDialog;
	String response;
	ArrayList<String> arrayItems=new ArrayList<String>();
	ArrayList<String> arrayUrl=new ArrayList<String>();
	ArrayList<String> arrayText=new ArrayList<String>();
	/**
	 * Filled only by loadAllImages, one entry per url, with null where an image failed.
	 */
	ArrayList<Bitmap> arrayImages=new ArrayList<Bitmap>();
		
	TextView albumTitle;
	Context theContext;
	GridView theGridView;
	FilingRemoteAdapter theRemoteAdapter;
	
	String albumName;
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filing_album);
        
        //Get passedType
        Intent intent = getIntent();
        passedType= intent.getStringExtra("type");
        albumName= intent.getStringExtra("album");
        
        // Both lists replace the empty initial ones; arrayText needs at least as many entries as
        // arrayUrl because getView reads it at the same position.
        arrayText=intent.getStringArrayListExtra("text");
        arrayUrl=intent.getStringArrayListExtra("urls");
        
        Log.e("First URL is", arrayUrl.get(0));
        
        System.out.println("The passed type value is... "+passedType);
		
        ImageButton btnHome = (ImageButton) findViewById(R.id.home_btn);
		btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent nextScreen = new Intent(v.getContext(), Home.class);
				startActivity(nextScreen);
			}
		});
		
		textTopTitle=(TextView) findViewById(R.id.filing_list_name);
		
		//Set this album name by extras
		albumTitle=(TextView) findViewById(R.id.album_name);
		albumTitle.setText(albumName);
		
		
		
		TextView text_topTitle; 
     	text_topTitle= (TextView) findViewById(R.id.project_name_text);
     	text_topTitle.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);
     	
     	
     	//initiate gridview
     	initGridView();
	}
		
	
	/**
	 * Fetches each url in turn with blocking network calls, so this must run off the UI thread;
	 * the adapter refresh is posted back with runOnUiThread, and a failed image still adds null,
	 * keeping indexes aligned with arrayUrl.
	 */
	public void loadAllImages()
	{
		for(int i=0;i<arrayUrl.size();i++)
		{
			Bitmap tempBitmap=loadImageFromUrl(arrayUrl.get(i));
			arrayImages.add(tempBitmap);
		}
		
		runOnUiThread(new Runnable() {
			public void run() {
				theRemoteAdapter.notifyDataSetChanged();

			}
		}); 
	}
	
	
	//Load all grid view elements here
	private void initGridView(){
		theContext = this;
		theGridView = (GridView) findViewById(R.id.filing_gridview);
		// The adapter keeps this same arrayUrl list, so the grid's cell count is the number of
		// urls.
		theRemoteAdapter = new FilingRemoteAdapter(theContext, arrayUrl);
		theGridView.setAdapter(theRemoteAdapter);
		

		theGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				//Intent to the image viewer activity
				
				//Sending just the image url here
				Intent nextScreen_Image= new Intent(getApplicationContext(),Filing_Image_Viewer.class);
				nextScreen_Image.putExtra("link",arrayUrl.get(position));
				System.out.println("The position is...."+position);
				startActivity(nextScreen_Image);
				
			}
		});
	}
	
	
	//Get image from url
	public static Bitmap loadImageFromUrl(String url) 
	{ 
		// Returns null when opening or reading throws IOException, malformed urls included, or
		// when BitmapFactory cannot decode the bytes.
		URL theUrl; 
		InputStream inputStream = null; 
		BufferedInputStream bis = null; 
		HttpURLConnection urlConnection = null; 
		Bitmap results;
    
		try 
		{ 
			theUrl = new URL(url); 
			urlConnection = (HttpURLConnection) theUrl.openConnection(); 
			urlConnection.connect();
			inputStream = urlConnection.getInputStream(); 

			bis = new BufferedInputStream(inputStream);
	                 
			results = BitmapFactory.decodeStream(bis);
			
			bis.close();
		
			inputStream.close();
			
		} 
		catch (IOException e1) 
		{ 
			// Image could not be loaded
			return null;
		} 
    
		if (results == null)
		{
			// Data could not be decoded as an image
			return null;
		}
    
		// Scales to exactly 100 by 100 pixels without keeping proportions, so a 400x200 source is
		// squeezed to a square.
		return Bitmap.createScaledBitmap(results, 100, 100, true);
	} 
	
	
	public class FilingRemoteAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater inflater;
        private ArrayList<String> urls = new ArrayList<String>();
        /**
         * links is stored as given, not copied, so later changes to arrayUrl appear after
         * notifyDataSetChanged.
         */
        public FilingRemoteAdapter(Context c, ArrayList links) {
                mContext = c;
                this.urls = links;
                inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);             
                
        }
        public int getCount() {
                return this.urls.size();
        }
        public Object getItem(int position) {
                return this.urls.get(position);
        }
        public long getItemId(int position) {
                // The position doubles as the id because the urls carry none of their own.
                return position;
        }

        class ViewHolder {
                RemoteImageView imageView;
               
                TextView theText;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;      		
    		// A cell is inflated only when no recycled view is offered; the ViewHolder tag spares
    		// repeated findViewById calls on reuse.
    		if(convertView == null)
    		{
    			convertView = inflater.inflate(R.layout.filing_grid_layout, null);
    			holder = new ViewHolder();
    			holder.imageView = (RemoteImageView) convertView.findViewById(R.id.remote_image_view);
    			holder.theText=(TextView) convertView.findViewById(R.id.grid_text);
    			convertView.setTag(holder);
    		}
    		else
    		{
    			holder = (ViewHolder) convertView.getTag();
    		}

    		// Set on every bind, recycled cells included, before the cell's new url is given.
    		holder.imageView.setDefaultImage(R.drawable.dowloading_image);
    		holder.imageView.setImageUrl(urls.get(position));
    		// The caption comes from the activity's arrayText at the same position, not from the
    		// adapter's own list.
    		holder.theText.setText(arrayText.get(position));
            
            return convertView;
          
        }
        
	}

    
}
