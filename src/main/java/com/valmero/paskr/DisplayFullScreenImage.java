/*
 * Shows one image file full screen: the launching intent supplies the file path in its "path"
 * extra, and the done button closes the activity.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class DisplayFullScreenImage extends Activity {

	ImageView theImage;
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_image);
        
        theImage = (ImageView) findViewById(R.id.theImage);
        
        String path = getIntent().getExtras().getString("path");
        
        // The path is read as a file on the device and decoded into a bitmap; passing the app
        // resources lets the drawable scale for the screen density.
        BitmapDrawable d = new BitmapDrawable(getResources(), path);
        
        theImage.setImageDrawable(d);
        
        
        Button done_btn = (Button)findViewById(R.id.done_btn);
        done_btn.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				finish();	
			}
        });
	}

}
