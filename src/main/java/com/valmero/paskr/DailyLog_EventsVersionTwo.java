/*
 * Two-box form of the daily events screen, with tasks and comments backed by
 * DailyLog_Edit.tasks_v2 and comments_v2. onCreate shows the stored values. A clear button empties
 * only the tasks box, asking first when it holds more than a little text. Submit writes both boxes
 * back to the static fields and counts the non-empty ones, 0 to 2. It stores the count in
 * ConstantClass.DAILY_LOGS_EVENTSIZE and returns it as "Select_eventback" with RESULT_OK, the same
 * contract as the three-box screen.
 */
package com.valmero.paskr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class DailyLog_EventsVersionTwo extends Activity {

    EditText editTask, editComments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_logs_events_v2);

        Button btnSubmit_take = (Button) findViewById(R.id.submit_btn);
        TextView txtName = (TextView) findViewById(R.id.project_name);
        txtName.setText(ConstantClass.DAILY_LOGS_PROJECTNAME);
        TextView txtDate = (TextView) findViewById(R.id.show_date);
        txtDate.setText(ConstantClass.DAILY_LOGS_MONTH + "-" + ConstantClass.DAILY_LOGS_DAY + "-"
                            + ConstantClass.DAILY_LOGS_YEAR);
        editTask = (EditText)findViewById(R.id.editTasks);
        editComments = (EditText)findViewById(R.id.editCommentsEvents);

        editTask.setText(DailyLog_Edit.tasks_v2);
        editComments.setText(DailyLog_Edit.comments_v2);

        Button clearButton = (Button)findViewById(R.id.button_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only text longer than 10 characters asks first: 11 characters shows the
                    // Yes/No dialog, while 10 or fewer are cleared at once. The comments box is
                    // never touched, and nothing is stored until submit.
                    if (editTask.getText().toString().length() > 10) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(DailyLog_EventsVersionTwo.this);
                        alert.setMessage("Are you sure you want to clear all task information for today?");
                        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                editTask.setText("");
                            }
                        });
                        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alert.show();
                    } else {
                        editTask.setText("");
                    }
            }
        });


        btnSubmit_take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // track the number of events
                int numEvents = 0;

                // As in the three-box screen, the blank values are replaced at once by the box
                // text.
                DailyLog_Edit.tasks_v2 ="";
                DailyLog_Edit.comments_v2 ="";

                DailyLog_Edit.tasks_v2 =editTask.getText().toString();
                DailyLog_Edit.comments_v2 =editComments.getText().toString();

                // Each box holding any character counts once, so the result is 0, 1 or 2. Example:
                // tasks filled and comments empty gives "1".
                if (editTask.getText().toString().length() > 0 && !editTask.getText().toString().equals("")) {
                    numEvents++;
                }
                if (editComments.getText().toString().length() > 0 && !editComments.getText().toString().equals("")) {
                    numEvents++;
                }

                ConstantClass.DAILY_LOGS_EVENTSIZE = String.valueOf(numEvents);

                PaskrLog.addText("DailyLog_Events v2 pressed submit with " + numEvents + " events", getApplicationContext());

                Intent in = new Intent();
                in.putExtra("Select_eventback",numEvents + "");
                setResult(RESULT_OK, in);
                finish(); //finishing activity

            }
        });
    } // END ON CREATE

}
