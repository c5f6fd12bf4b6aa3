/*
 * Edits three free-text parts of a daily log: tasks worked on, site visitor comments and important
 * events. The values are held in static fields of DailyLog_Edit. onCreate loads them into three
 * text boxes. Submit writes the text back, counts the non-empty boxes, stores that count in
 * ConstantClass.DAILY_LOGS_EVENTSIZE, and returns it as the string extra "Select_eventback" with
 * RESULT_OK before closing.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class DailyLog_Events extends Activity {

    EditText EnterTask,EnterVisitors,EnterImportant;
    String tasks_working_on,site_visitors_comments,important_events;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_logs_events);

        // The screen reads the shared static values, so whatever another screen left there is what
        // appears here.
        tasks_working_on=DailyLog_Edit.tasks_working_on;
        site_visitors_comments=DailyLog_Edit.site_visitors_comments;
        important_events=DailyLog_Edit.important_events;

        Button btnSubmit_take = (Button) findViewById(R.id.submit_btn);
        TextView txtName = (TextView) findViewById(R.id.project_name);
        txtName.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);
        TextView txtDate = (TextView) findViewById(R.id.show_date);
        txtDate.setText(ConstantClass.DAILY_LOGS_MONTH + "-" + ConstantClass.DAILY_LOGS_DAY + "-"
                            + ConstantClass.DAILY_LOGS_YEAR);
        EnterTask = (EditText)findViewById(R.id.EnterTask);
        EnterVisitors = (EditText)findViewById(R.id.EnterVisitors);
        EnterImportant = (EditText)findViewById(R.id.EnterImportant);

        EnterTask.setText(tasks_working_on);
        EnterVisitors.setText(site_visitors_comments);
        EnterImportant.setText(important_events);

        btnSubmit_take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // track the number of events
                int numEvents = 0;

                // The blanking is overwritten at once by the box text, so the stored values always
                // equal what was on screen.
                DailyLog_Edit.tasks_working_on ="";
                DailyLog_Edit.site_visitors_comments ="";
                DailyLog_Edit.important_events="";

                DailyLog_Edit.tasks_working_on =EnterTask.getText().toString();
                DailyLog_Edit.site_visitors_comments =EnterVisitors.getText().toString();
                DailyLog_Edit.important_events=EnterImportant.getText().toString();

                // A box counts when it holds at least one character, spaces included. Example:
                // tasks and important events filled and visitors empty gives 2.
                if (EnterTask.getText().toString().length() > 0 && !EnterTask.getText().toString().equals("")) {
                    numEvents++;
                }
                if (EnterVisitors.getText().toString().length() > 0 && !EnterVisitors.getText().toString().equals("")) {
                    numEvents++;
                }
                if (EnterImportant.getText().toString().length() > 0 && !EnterImportant.getText().toString().equals("")) {
                    numEvents++;
                }

                // The count is kept as a string both in ConstantClass and in the result extra, so
                // the caller can read either.
                ConstantClass.DAILY_LOGS_EVENTSIZE = String.valueOf(numEvents);

                PaskrLog.addText("DailyLog_Events pressed submit with " + numEvents + " events", getApplicationContext());

                Intent in = new Intent();
                in.putExtra("Select_eventback",numEvents + "");
                setResult(RESULT_OK, in);
                finish(); //finishing activity

            }
        });
    } // END ON CREATE
}
