/*
 * Edits one day's site-conditions record, which is held in the shared map
 * ConstantClass.hashSiteConditions, through a local working copy. On create the shared map is
 * copied into hashTemp, the fields are filled from it, and four segment tabs choose which numbered
 * set of weather keys (suffix _1 to _4) the weather fields show and write to. Text watchers and
 * the conditions popup write edits into hashTemp under the selected suffix, while the site popup
 * only fills its field. Edits reach the shared map only when submit replaces its contents with
 * hashTemp and finishes the screen.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

public class DailyLog_SiteVersionTwo extends Activity implements PopupMenu.OnMenuItemClickListener{

    ProgressDialog progressDialog;
    /**
     * Working copy of the site-conditions entries, with weather keys suffixed by segment number
     * (for example temperature_2) and weather_day holding "1" or "0"; all edits land here first.
     */
    HashMap<String, String> hashTemp = new HashMap<>();

    /**
     * The year, month and day strings come from the starting intent and are used here only to
     * build the title label.
     */
    String daily_month, daily_year, daily_day, daily_bidid;
    String code, message, status, response;

    EditText editConditions, editSite;

    /**
     * Current segment, 1 to 4, appended as the key suffix by every text watcher and by the
     * conditions menu handler; it starts at 1 to match the _1 values loaded in onCreate.
     */
    int selectedSegment = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Base initialization
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_logs_siteconditions_v2);

        // Grab parent Date information for use later
        daily_year = getIntent().getStringExtra("year");
        daily_month = getIntent().getStringExtra("month");
        daily_day = getIntent().getStringExtra("day");

        // Initialize view elements
        final Button submit = (Button) findViewById(R.id.submit_btn);
        TextView labelTop = (TextView)findViewById(R.id.labelTop);
        labelTop.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);
        TextView labelNameDate = (TextView)findViewById(R.id.labelNameDate);
        labelNameDate.setText("Site Conditions " + daily_month + "-" + daily_day + "-" + daily_year);
        RelativeLayout rl_site = (RelativeLayout)findViewById(R.id.rl_site);

        editSite = (EditText)findViewById(R.id.editSite);
        final EditText editRainfall = (EditText)findViewById(R.id.editRainfall);

        final TextView segmentOne = (TextView)findViewById(R.id.seg_one);
        final TextView segmentTwo = (TextView)findViewById(R.id.seg_two);
        final TextView segmentThree = (TextView) findViewById(R.id.seg_three);
        final TextView segmentFour = (TextView) findViewById(R.id.seg_four);

        final EditText editTemperature = (EditText)findViewById(R.id.editTemp);
        editConditions = (EditText)findViewById(R.id.editConditions);
        final EditText editWindChill = (EditText)findViewById(R.id.editWindChill);
        final EditText editWindSpeed = (EditText)findViewById(R.id.editWindSpeed);
        final EditText editHumidity = (EditText)findViewById(R.id.editHumidity);
        final EditText editVisibility = (EditText)findViewById(R.id.editVisibility);
        final EditText editPressure = (EditText)findViewById(R.id.editPressure);

        final CheckBox checkWeather = (CheckBox)findViewById(R.id.checkWeather);

        // Merge temp hash
        hashTemp.putAll(ConstantClass.hashSiteConditions);

        // Show editText data
        editSite.setText(hashTemp.get("site_conditions"));
        editRainfall.setText(hashTemp.get("rainfall_amount"));
        editTemperature.setText(hashTemp.get("temperature_1"));
        editConditions.setText(hashTemp.get("conditions_1"));
        editWindChill.setText(hashTemp.get("wind_chill_1"));
        editWindSpeed.setText(hashTemp.get("wind_speed_1"));
        editHumidity.setText(hashTemp.get("humidity_1"));
        editVisibility.setText(hashTemp.get("visibility_1"));
        editPressure.setText(hashTemp.get("pressure_1"));

        // Requires the map to hold a weather_day entry; a missing key returns null and equals
        // would throw a NullPointerException.
        if(hashTemp.get("weather_day").equals("1")) {
            checkWeather.setChecked(true);
        }

        // Check box for weather day yes/no
        checkWeather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked state is driven by the map value rather than the box's own state:
                // each click flips "1" to "0" or back and sets the box to match, so box and map
                // stay in step.
                if(hashTemp.get("weather_day").equals("1")){
                    checkWeather.setChecked(false);
                    hashTemp.put("weather_day", "0");
                    System.out.println("setting to unchecked");
                } else {
                    checkWeather.setChecked(true);
                    hashTemp.put("weather_day", "1");
                    System.out.println("setting to checked");
                }
            }
        });

        // The following handle the segmentation
        segmentOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Focus is cleared before the fields are reloaded so no weather field keeps its
                // cursor or keyboard while its value is swapped.
                hideKeyboard();

                // The segment must change before the setText calls below, because each setText
                // fires that field's watcher; writes then go to the new segment's keys, whereas
                // the old order would copy segment 1 values over the previous segment's entries.
                selectedSegment = 1;

                // The selected tab gets a blue background with light grey text and the other three
                // the reverse; each segment handler repeats this pattern with its own tab
                // highlighted.
                segmentOne.setBackgroundColor(getResources().getColor(R.color.paskr_blue));
                segmentTwo.setBackgroundColor(getResources().getColor(R.color.paskr_lightgrey));
                segmentThree.setBackgroundColor(getResources().getColor(R.color.paskr_lightgrey));
                segmentFour.setBackgroundColor(getResources().getColor(R.color.paskr_lightgrey));

                segmentOne.setTextColor(getResources().getColor(R.color.paskr_lightgrey));
                segmentTwo.setTextColor(getResources().getColor(R.color.paskr_blue));
                segmentThree.setTextColor(getResources().getColor(R.color.paskr_blue));
                segmentFour.setTextColor(getResources().getColor(R.color.paskr_blue));

                // Loading these values also makes the watchers write them back under the _1 keys,
                // which leaves the stored values as displayed.
                editTemperature.setText(hashTemp.get("temperature_1"));
                editConditions.setText(hashTemp.get("conditions_1"));
                editWindChill.setText(hashTemp.get("wind_chill_1"));
                editWindSpeed.setText(hashTemp.get("wind_speed_1"));
                editHumidity.setText(hashTemp.get("humidity_1"));
                editVisibility.setText(hashTemp.get("visibility_1"));
                editPressure.setText(hashTemp.get("pressure_1"));

            }
        });

        // Same pattern as segment one, reading and writing the _2 keys.
        segmentTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard();

                selectedSegment = 2;

                segmentOne.setBackgroundColor(getResources().getColor(R.color.paskr_lightgrey));
                segmentTwo.setBackgroundColor(getResources().getColor(R.color.paskr_blue));
                segmentThree.setBackgroundColor(getResources().getColor(R.color.paskr_lightgrey));
                segmentFour.setBackgroundColor(getResources().getColor(R.color.paskr_lightgrey));

                segmentOne.setTextColor(getResources().getColor(R.color.paskr_blue));
                segmentTwo.setTextColor(getResources().getColor(R.color.paskr_lightgrey));
                segmentThree.setTextColor(getResources().getColor(R.color.paskr_blue));
                segmentFour.setTextColor(getResources().getColor(R.color.paskr_blue));

                editTemperature.setText(hashTemp.get("temperature_2"));
                editConditions.setText(hashTemp.get("conditions_2"));
                editWindChill.setText(hashTemp.get("wind_chill_2"));
                editWindSpeed.setText(hashTemp.get("wind_speed_2"));
                editHumidity.setText(hashTemp.get("humidity_2"));
                editVisibility.setText(hashTemp.get("visibility_2"));
                editPressure.setText(hashTemp.get("pressure_2"));

            }
        });

        // Same pattern, for the _3 keys.
        segmentThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard();

                selectedSegment = 3;

                segmentOne.setBackgroundColor(getResources().getColor(R.color.paskr_lightgrey));
                segmentTwo.setBackgroundColor(getResources().getColor(R.color.paskr_lightgrey));
                segmentThree.setBackgroundColor(getResources().getColor(R.color.paskr_blue));
                segmentFour.setBackgroundColor(getResources().getColor(R.color.paskr_lightgrey));

                segmentOne.setTextColor(getResources().getColor(R.color.paskr_blue));
                segmentTwo.setTextColor(getResources().getColor(R.color.paskr_blue));
                segmentThree.setTextColor(getResources().getColor(R.color.paskr_lightgrey));
                segmentFour.setTextColor(getResources().getColor(R.color.paskr_blue));

                editTemperature.setText(hashTemp.get("temperature_3"));
                editConditions.setText(hashTemp.get("conditions_3"));
                editWindChill.setText(hashTemp.get("wind_chill_3"));
                editWindSpeed.setText(hashTemp.get("wind_speed_3"));
                editHumidity.setText(hashTemp.get("humidity_3"));
                editVisibility.setText(hashTemp.get("visibility_3"));
                editPressure.setText(hashTemp.get("pressure_3"));

            }
        });

        // Same pattern, for the _4 keys.
        segmentFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard();

                selectedSegment = 4;

                segmentOne.setBackgroundColor(getResources().getColor(R.color.paskr_lightgrey));
                segmentTwo.setBackgroundColor(getResources().getColor(R.color.paskr_lightgrey));
                segmentThree.setBackgroundColor(getResources().getColor(R.color.paskr_lightgrey));
                segmentFour.setBackgroundColor(getResources().getColor(R.color.paskr_blue));

                segmentOne.setTextColor(getResources().getColor(R.color.paskr_blue));
                segmentTwo.setTextColor(getResources().getColor(R.color.paskr_blue));
                segmentThree.setTextColor(getResources().getColor(R.color.paskr_blue));
                segmentFour.setTextColor(getResources().getColor(R.color.paskr_lightgrey));

                editTemperature.setText(hashTemp.get("temperature_4"));
                editConditions.setText(hashTemp.get("conditions_4"));
                editWindChill.setText(hashTemp.get("wind_chill_4"));
                editWindSpeed.setText(hashTemp.get("wind_speed_4"));
                editHumidity.setText(hashTemp.get("humidity_4"));
                editVisibility.setText(hashTemp.get("visibility_4"));
                editPressure.setText(hashTemp.get("pressure_4"));

            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Writes an entry to the app's own log through PaskrLog using the application
                // context.
                PaskrLog.addText("DailyLog_SiteCondition v2 pressed submit", getApplicationContext());


                // Merge EditText items with hashtemp
                hashTemp.put("site_conditions", editSite.getText().toString());
                hashTemp.put("rainfall_amount", editRainfall.getText().toString());

                System.out.println("Hash temp " + hashTemp.toString());

                // Merge hashTemp with actual hash
                ConstantClass.hashSiteConditions.clear();
                ConstantClass.hashSiteConditions.putAll(hashTemp);

                System.out.println("Hash site conditions " + ConstantClass.hashSiteConditions.toString());


                // Closing the screen returns to the previous one with the shared map already
                // updated.
                finish();
            }
        });

        // Tapping the conditions field opens a menu of fixed values, and the choice is handled by
        // onMenuItemClick below, which also stores it under the current segment.
        editConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(DailyLog_SiteVersionTwo.this, v);

                popup.setOnMenuItemClickListener(DailyLog_SiteVersionTwo.this);

                popup.inflate(R.menu.popup_conditions);

                popup.show();
            }
        });

        // The site menu only sets the field text; the value is saved at submit from that text.
        editSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(DailyLog_SiteVersionTwo.this, v);

                popup.setOnMenuItemClickListener(DailyLog_SiteVersionTwo.this);

                popup.inflate(R.menu.popup_siteconditions);

                popup.show();
            }
        });


        // The watchers are attached after the initial setText calls, so filling the fields at
        // start stores nothing; from here on every change to a field stores its whole text under
        // the current suffix, for example typing "72" with segment 3 selected stores temperature_3
        // = "72".
        editTemperature.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                // Reads the field rather than s, which holds the same text after the change.
                hashTemp.put("temperature_" + selectedSegment, editTemperature.getText().toString());


            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });

        // Wind chill follows the same per-segment write as temperature.
        editWindChill.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                hashTemp.put("wind_chill_" + selectedSegment, editWindChill.getText().toString());


            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });

        // Wind speed follows the same per-segment write.
        editWindSpeed.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                hashTemp.put("wind_speed_" + selectedSegment, editWindSpeed.getText().toString());


            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });

        // Humidity follows the same per-segment write.
        editHumidity.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                hashTemp.put("humidity_" + selectedSegment, editHumidity.getText().toString());


            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });

        // Visibility follows the same per-segment write.
        editVisibility.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                hashTemp.put("visibility_" + selectedSegment, editVisibility.getText().toString());


            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });

        // Pressure follows the same per-segment write; together with the four other weather
        // watchers above, this covers every weather field except conditions.
        editPressure.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

                hashTemp.put("pressure_" + selectedSegment, editPressure.getText().toString());


            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });

    }

    /**
     * Clears focus from the focused view and hides the soft keyboard for its window; when nothing
     * has focus it does nothing.
     */
    private void hideKeyboard() {
        // Only act if a view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            view.clearFocus();
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with an explicit force
            // request.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns true when an active network exists and is connected or connecting, and false when
     * there is no active network at all.
     */
    public boolean CheckInetenetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null
                && activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    /**
     * Shows a modal message asking the user to check the connection; touches outside do not
     * dismiss it.
     */
    public void Internet_alert() {
        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog
                .setMessage(" Please check your internet connection. Please try again ");
        // The OK handler is empty; pressing the button just closes the dialog.
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.show();
    }

    /**
     * Serves both popup menus, telling them apart by item id: site items only set the site field,
     * while condition items set the field and also store the value under conditions_N, since that
     * field has no text watcher.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        switch(menuItem.getItemId()) {

            // Site conditions
            case R.id.itemSite_normal :
                editSite.setText("Normal");
            break;
            case R.id.itemSite_none :
                editSite.setText("None");
                break;
            case R.id.itemSite_wet :
                editSite.setText("Wet");
                break;
            case R.id.itemSite_dry :
                editSite.setText("Dry");
                break;
            case R.id.itemSite_muddy :
                editSite.setText("Muddy");
                break;
            case R.id.itemSite_dryInside :
                editSite.setText("Dry inside/Wet outside");
                break;
            case R.id.itemSite_humid :
                editSite.setText("Humid");
                break;
            case R.id.itemSite_windy :
                editSite.setText("Windy");
                break;

            // Conditions
            case R.id.itemCondition_cloudy :
                // Writing the key directly is the only way a condition reaches hashTemp; for
                // example choosing Cloudy while segment 2 is selected stores conditions_2 =
                // "Cloudy".
                editConditions.setText("Cloudy");
                hashTemp.put("conditions_" + selectedSegment, "Cloudy");
                break;
            case R.id.itemCondition_highWind :
                editConditions.setText("High Wind");
                hashTemp.put("conditions_" + selectedSegment, "High Wind");
                break;
            case R.id.itemCondition_hurricane :
                editConditions.setText("Hurricane");
                hashTemp.put("conditions_" + selectedSegment, "Hurricane");
                break;
            case R.id.itemCondition_lightning :
                editConditions.setText("Lightning");
                hashTemp.put("conditions_" + selectedSegment, "Lightning");
                break;
            case R.id.itemCondition_none :
                editConditions.setText("None");
                hashTemp.put("conditions_" + selectedSegment, "None");
                break;
            case R.id.itemCondition_overcast :
                editConditions.setText("Overcast");
                hashTemp.put("conditions_" + selectedSegment, "Overcast");
                break;
            case R.id.itemCondition_rain :
                editConditions.setText("Rain");
                hashTemp.put("conditions_" + selectedSegment, "Rain");
                break;
            case R.id.itemCondition_snow :
                editConditions.setText("Snow");
                hashTemp.put("conditions_" + selectedSegment, "Snow");
                break;
            case R.id.itemCondition_sunny :
                editConditions.setText("Sunny");
                hashTemp.put("conditions_" + selectedSegment, "Sunny");
                break;
            case R.id.itemCondition_tornado :
                editConditions.setText("Tornado");
                hashTemp.put("conditions_" + selectedSegment, "Tornado");
                break;
            case R.id.itemCondition_windy :
                editConditions.setText("Windy");
                hashTemp.put("conditions_" + selectedSegment, "Windy");
                break;

        }

        // Returns true for every item, including ids matched by no case, marking the click as
        // handled.
        return true;

    }
}
