/*
 * Edits the "others" entries of a daily log, each entry a company name, contact name and number of
 * employees, held in ConstantClass static lists. onCreate copies those lists into three parallel
 * arrays, seeding one blank row when the lists are empty, and show_data draws one input row per
 * index into containerLayout. Typed text reaches the arrays only when a field loses focus. Add
 * More copies the arrays through the s_ lists with one blank row appended, resizes them and
 * redraws. Submit first takes away focus so the last edit is saved, then writes the arrays back to
 * the ConstantClass lists and returns the row count.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class DailyLog_Others extends Activity {
    LinearLayout containerLayout;
    Button addMore;
    protected static String Get_User_Id;
    /**
     * Number of rows last drawn by show_data; ImageAdapter also uses it as its item count.
     */
    private int count;
    /**
     * The three arrays are sized from company_nameo when the instance is created, before onCreate
     * runs. Index i in each holds row i's value, and row i's EditTexts carry id i so their
     * listeners can find the slot.
     */
    String []New_Arry_EmployeeNo = new String[ConstantClass.company_nameo.size()];
    String []New_Arry_Contact = new String[ConstantClass.company_nameo.size()];
    String []New_Arry_Company = new String[ConstantClass.company_nameo.size()];
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_logs_others);
        containerLayout =(LinearLayout)findViewById(R.id.formLayout);
        addMore =(Button)findViewById(R.id.addMore);
        Button submit_btn =(Button)findViewById(R.id.submit_btn);

        TextView project_name =(TextView)findViewById(R.id.project_name);
        TextView show_date =(TextView)findViewById(R.id.show_date);
        project_name.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);
        show_date.setText(ConstantClass.DAILY_LOGS_MONTH+"-"+ConstantClass.DAILY_LOGS_DAY+"-"+ConstantClass.DAILY_LOGS_YEAR);

        // With no stored rows, one blank row is added to all five lists, with id "" and action
        // "new", and the arrays are remade at length 1. For example, the first visit shows a
        // single empty row.
        if(ConstantClass.number_of_employees.size() ==0){
            Log.e("on if",": if");
            ConstantClass.number_of_employees.add("");
            ConstantClass.contact_name.add("");
            ConstantClass.company_nameo.add("");
            ConstantClass.dlog_o_id.add("");
            ConstantClass.dlog_o_actiontype.add("new");
            New_Arry_EmployeeNo = new String [ConstantClass.company_nameo.size()];
            New_Arry_Contact = new String [ConstantClass.company_nameo.size()];
            New_Arry_Company = new String [ConstantClass.company_nameo.size()];
            for(int i =0;i<ConstantClass.number_of_employees.size();i++){
                New_Arry_EmployeeNo[i] = ConstantClass.number_of_employees.get(i);
                New_Arry_Contact[i] = ConstantClass.contact_name.get(i);
                New_Arry_Company[i] = ConstantClass.company_nameo.get(i);
            }
            show_data(ConstantClass.company_nameo);
        }else{
            Log.e("on else",": else");
            // The arrays were sized from company_nameo, so number_of_employees and contact_name
            // must be no longer than it, or these writes go past the array end.
            for(int i =0;i<ConstantClass.number_of_employees.size();i++){
                New_Arry_EmployeeNo[i] = ConstantClass.number_of_employees.get(i);
                New_Arry_Contact[i] = ConstantClass.contact_name.get(i);
                New_Arry_Company[i] = ConstantClass.company_nameo.get(i);

            }

            show_data(ConstantClass.company_nameo);
        }

        addMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving focus to the button takes it away from any EditText, whose focus listener
                // then stores the pending text before the arrays are copied below.
                addMore.setFocusableInTouchMode(true);
                addMore.requestFocus();
                ConstantClass.s_company_nameo.clear();
                ConstantClass.s_contact_name.clear();
                ConstantClass.s_number_of_employees.clear();
                // With 2 rows, the s_ lists receive both rows plus one blank, the arrays are
                // remade at length 3, and show_data draws three rows with the last one empty.
                // s_dlog_o_id and s_dlog_o_actiontype are not cleared here, only appended to.
                for(int j =0;j<New_Arry_Company.length;j++){
                    ConstantClass.s_company_nameo.add(New_Arry_Company[j]);
                    ConstantClass.s_contact_name.add(New_Arry_Contact[j]);
                    ConstantClass.s_number_of_employees.add(New_Arry_EmployeeNo[j]);
                }
                ConstantClass.s_number_of_employees.add("");
                ConstantClass.s_contact_name.add("");
                ConstantClass.s_company_nameo.add("");
                ConstantClass.s_dlog_o_id.add("");
                ConstantClass.s_dlog_o_actiontype.add("new");

                New_Arry_EmployeeNo = new String [ConstantClass.s_company_nameo.size()];
                New_Arry_Contact = new String [ConstantClass.s_company_nameo.size()];
                New_Arry_Company = new String [ConstantClass.s_company_nameo.size()];
                for(int i =0;i<ConstantClass.s_number_of_employees.size();i++){
                    New_Arry_EmployeeNo[i] = ConstantClass.s_number_of_employees.get(i);
                    New_Arry_Contact[i] = ConstantClass.s_contact_name.get(i);
                    New_Arry_Company[i] = ConstantClass.s_company_nameo.get(i);
                }
                show_data(ConstantClass.s_company_nameo);

            }
        });

        submit_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing focus fires the focused field's listener, so text typed but not yet
                // committed reaches the arrays before they are copied.
                View view = getWindow().getCurrentFocus();
                if (view != null) {
                    view.clearFocus();
                }
                // The same mode show_data sets.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // These three lists are rewritten; rows added with Add More get an empty id and
                // action "new" in dlog_o_id and dlog_o_actiontype, which the save walks.
                ConstantClass.company_nameo.clear();
                ConstantClass.contact_name.clear();
                ConstantClass.number_of_employees.clear();
                for(int j =0;j<New_Arry_Company.length;j++){
                    ConstantClass.company_nameo.add(New_Arry_Company[j]);
                    ConstantClass.contact_name.add(New_Arry_Contact[j]);
                    ConstantClass.number_of_employees.add(New_Arry_EmployeeNo[j]);
                }
                // Pads the id and action lists to the row count. For example, with 2 stored ids
                // and 4 rows, two entries of "" and "new" are added; if the id list is already as
                // long, nothing is added.
                for(int j =ConstantClass.dlog_o_id.size();j<New_Arry_Company.length;j++){
                    ConstantClass.dlog_o_id.add("");
                    ConstantClass.dlog_o_actiontype.add("new");
                }
                // The same row count, as a string, goes both to ConstantClass and to the caller
                // under "Select_others".
                ConstantClass.DAILY_LOGS_OTHERS = String.valueOf(ConstantClass.company_nameo.size());

                Intent returnIntent = new Intent();
                returnIntent.putExtra("Select_others",String.valueOf(ConstantClass.company_nameo.size()));
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });
    }
    /**
     * The list argument is used only for its size; the shown text comes from the three arrays,
     * which must be at least that long. Every old row is removed and fresh views are inflated, so
     * nothing from earlier rows is reused.
     */
    public void show_data(ArrayList<String> imageUrls){

        count = imageUrls.size();



        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        containerLayout.removeAllViewsInLayout();
        for (int i = 0; i < count; i++) {

            View vi=getLayoutInflater().inflate(R.layout.list_others, null);
            final EditText textcompany	= (EditText)vi.findViewById(R.id.textcompany);
            final EditText textcontact	= (EditText)vi.findViewById(R.id.textcontact);
            final EditText textemployee	= (EditText)vi.findViewById(R.id.textemployee);

            textcompany.clearFocus();
            textcontact.clearFocus();
            textemployee.clearFocus();

            // The three fields of a row share id i. The listeners read it back with getId to pick
            // the array slot, so the id must equal the row index.
            textcompany.setId(i);
            textcontact.setId(i);
            textemployee.setId(i);

            textcompany.setText(New_Arry_Company[i]);
            textcontact.setText(New_Arry_Contact[i]);
            textemployee.setText(New_Arry_EmployeeNo[i]);

            // Text is saved only on focus loss. Typing without leaving a field changes the view
            // but not the array until focus moves, which is why both buttons take focus away
            // first.
            textcompany.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    final int id = view.getId();
                    if (!hasFocus)
                    {
                        EditText selected = (EditText) view;
                        New_Arry_Company[id] = selected.getText().toString();
                    }
                }
            });
            textcontact.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    if (!hasFocus)
                    {
                        final int id = view.getId();
                        EditText selected = (EditText) view;
                        New_Arry_Contact[id] = selected.getText().toString();
                    }
                }
            });

            textemployee.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus)
                    {
                        final int id = view.getId();
                        EditText selected = (EditText) view;
                        New_Arry_EmployeeNo[id] = selected.getText().toString();
                    }
                }
            });
            // On Done the employee field loses focus, which commits its text, and the keyboard is
            // hidden. Returning false leaves the editor action to the default handling.
            textemployee.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {

                        textemployee.clearFocus();
                        textcompany.clearFocus();

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(textemployee.getWindowToken(), 0);
                        return false;
                    }
                    return false;
                }
            });

            containerLayout.addView(vi);
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Holds one row's three fields so ImageAdapter can rebind a recycled row without searching its
     * views again.
     */
    class ViewHolder {
        EditText textemployee;
        EditText textcontact;
        EditText textcompany;
        int id;
    }

    /**
     * Binds the same three arrays and the row count from show_data as a recycling adapter, with
     * the same save-on-focus-loss behaviour as the rows show_data builds.
     */
    public class ImageAdapter extends BaseAdapter {
        private int lastFocussedPosition = -1;
        private Handler handler = new Handler();
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return count;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi=convertView;
            final ViewHolder holder;
            if (convertView == null) {
                holder  = new ViewHolder();
                vi =LayoutInflater.from(mContext).inflate(R.layout.list_others, null);
                holder.textcompany	= (EditText)vi.findViewById(R.id.textcompany);
                holder.textcontact	= (EditText)vi.findViewById(R.id.textcontact);
                holder.textemployee	= (EditText)vi.findViewById(R.id.textemployee);
                vi.setTag( holder );
            }else{
                // Reuse the recycled row's holder instead of inflating again
                holder = (ViewHolder) vi.getTag();
            }

            // Ids are reset on every bind, so a recycled row writes to its current position and
            // not to the one it last showed.
            holder.textcompany.setId(position);
            holder.textcontact.setId(position);
            holder.textemployee.setId(position);

            holder.textcompany.setText(New_Arry_Company[position]);
            holder.textcontact.setText(New_Arry_Contact[position]);
            holder.textemployee.setText(New_Arry_EmployeeNo[position]);

            // New listeners replace the ones from the row's previous bind; each still takes its
            // slot from the view id set just above.
            holder.textcompany.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    final int id = view.getId();
                    if (!hasFocus)
                    {
                        EditText selected = (EditText) view;
                        New_Arry_Company[id] = selected.getText().toString();
                    }
                }
            });
            holder.textcontact.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    if (!hasFocus)
                    {
                        final int id = view.getId();
                        EditText selected = (EditText) view;
                        New_Arry_Contact[id] = selected.getText().toString();
                    }
                }
            });

            holder.textemployee.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus)
                    {
                        final int id = view.getId();
                        EditText selected = (EditText) view;
                        New_Arry_EmployeeNo[id] = selected.getText().toString();
                    }
                }
            });
            holder.textemployee.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {



                        // Clearing focus here commits the employee text to New_Arry_EmployeeNo
                        // before the keyboard is hidden.
                        holder.textemployee.clearFocus();

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(holder.textemployee.getWindowToken(), 0);
                        return false;
                    }
                    return false;
                }
            });

            holder.id = position;


            return vi;
        }

    }
}
