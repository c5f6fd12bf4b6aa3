/*
 * Lists every image in external storage, newest first by DATE_TAKEN, as checkable thumbnails in a
 * grid, then returns the chosen file paths to the caller. onCreate reads the paths from MediaStore
 * into imageUrls. ImageAdapter draws the cells from that list and records checked positions in a
 * SparseBooleanArray. btnChoosePhotosClick reads the checked paths back through getCheckedItems
 * and either finishes with a result Intent or shows a limit dialog. A grid position, an imageUrls
 * index and a checked-flag key all mean the same image, so the list order must not change while
 * the screen is open.
 */
package com.valmero.paskr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

public class DailyLog_Exist_Photos_New extends BaseActivity {
    private ImageAdapter imageAdapter;
    private DisplayImageOptions options;
    private ArrayList<String> imageUrls;
    /**
     * Taken from the "purchases" extra; when true the button accepts exactly one image and returns
     * it under the "image" key instead of "RESULT_LOAD_IMAGE".
     */
    private boolean fromPurchases = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dailylog_exist_photos_new);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("purchases"))
                fromPurchases = extras.getBoolean("purchases");
        }

        // Only the DATA column, the file path, is read below; _ID is requested but not used.
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, // Which columns to return
                null,       // Return all rows
                null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");
        imageUrls = new ArrayList<String>();
        // Rows are copied in cursor order, so imageUrls index i is the i-th newest image, and the
        // adapter's positions depend on this order.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            imageUrls.add(cursor.getString(dataColumnIndex));
            System.out.println("=====> Array path => " + imageUrls.get(i));
        }

        // UIL configuration
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.dowloading_image)
                .showImageForEmptyUri(R.drawable.image_for_empty_url)
                .cacheInMemory()
                .cacheOnDisc()
                .build();

        // The adapter holds the same list object; getCount reads the outer imageUrls and
        // getCheckedItems reads mList, and both refer to this one list.
        imageAdapter = new ImageAdapter(DailyLog_Exist_Photos_New.this, imageUrls);

        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(imageAdapter);
    }

    @Override
    protected void onStop() {
        // Stops the inherited image loader before the activity is hidden, so queued thumbnail
        // loads do not keep going for cells no longer on screen.
        imageLoader.stop();
        super.onStop();
    }
    public void btnChoosePhotosClick(View v) {

        // Never null here, because getCheckedItems always builds a new list, which may be empty.
        ArrayList<String> selectedItems = imageAdapter.getCheckedItems();
        Log.d(DailyLog_Exist_Photos_New.class.getSimpleName(), "Selected Items: " + selectedItems.toString());
        if(selectedItems == null){
            finish();
        }
        else if (fromPurchases) {
            // In purchase mode, zero or two or more selections show the dialog and keep the screen
            // open; only exactly one finishes.
            if(selectedItems.size() == 1) {
                // Return the selected picture to the caller
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // ArrayList is Serializable, so the whole one-element list travels in the Bundle
                // under "image".
                bundle.putSerializable("image", selectedItems);
                intent.putExtras(bundle);

                setResult(RESULT_OK, intent);
                finish();
            }
            else {
                AlertDialog alertDialog1 = new AlertDialog.Builder(
                        DailyLog_Exist_Photos_New.this).create();
                alertDialog1.setMessage("You can only select 1 picture for a purchase.");
                alertDialog1.setButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
                alertDialog1.show();
            }
        }
        else if (selectedItems.size() > 8){
            AlertDialog alertDialog1 = new AlertDialog.Builder(
                    DailyLog_Exist_Photos_New.this).create();
            alertDialog1.setMessage("Please select maximum of 8 pictures at a time.");
            alertDialog1.setButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    });
            alertDialog1.show();
        }
        else {
            // Return the selected pictures to the caller
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("RESULT_LOAD_IMAGE", selectedItems);
            intent.putExtras(bundle);

            setResult(RESULT_OK, intent);
            finish();

        }

    }

    /**
     * Selection is keyed by position rather than stored in views, so it survives GridView
     * recycling: getView restores each checkbox from mSparseBooleanArray.
     */
    public class ImageAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        Context mContext;
        ArrayList<String> mList;
        SparseBooleanArray mSparseBooleanArray;

        public ImageAdapter(Context context, ArrayList<String> list) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mSparseBooleanArray = new SparseBooleanArray();
            mList = new ArrayList<String>();
            this.mList = list;
        }

        /**
         * SparseBooleanArray.get returns false for a position never touched, so only boxes ticked
         * at least once and still ticked are included. The result follows grid order, newest
         * first, not the order of clicks.
         */
        public ArrayList<String> getCheckedItems() {
            ArrayList<String> mTempArry = new ArrayList<String>();

            for (int i = 0; i < mList.size(); i++) {
                if (mSparseBooleanArray.get(i)) {
                    mTempArry.add(mList.get(i));
                }
            }

            return mTempArry;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            // Cells are bound by position straight from imageUrls, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // The holder caches only the ImageView; the checkbox is looked up again on every bind.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.row_multiphoto_item, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CheckBox checkImage = (CheckBox) convertView.findViewById(R.id.checkBox1);

            try {
                imageLoader.displayImage("file://" + imageUrls.get(position), holder.imageView, options, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Animation anim = AnimationUtils.loadAnimation(DailyLog_Exist_Photos_New.this, R.anim.fade_in);
                        holder.imageView.setAnimation(anim);
                        anim.start();
                    }
                });
            } catch (Exception e) {

            }
            // The tag must change before setChecked. On a recycled cell the shared listener is
            // still attached, and setChecked can fire it; with the new tag it writes the new
            // position's own value back. If the tag were set later, the old position would take
            // the new one's state.
            checkImage.setTag(position);
            checkImage.setChecked(mSparseBooleanArray.get(position));
            checkImage.setOnCheckedChangeListener(mCheckedChangeListener);

            return convertView;
        }

        /**
         * One listener serves every checkbox and uses the tag to find which position to update.
         */
        CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSparseBooleanArray.put((Integer) buttonView.getTag(), isChecked);
            }
        };

        class ViewHolder {
            ImageView imageView;
        }
    }

}
