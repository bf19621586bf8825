package elberen.alchimista;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

/** Class CalendarActivity contains activity to show a weekly calendar */
public class CalendarActivity extends AppCompatActivity {

    CalendarView calendar;
    ProgressDialog progressDialog;
    private Intent intent;

    /** Function that Initialize activity and draws the buttons */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        progressDialog = new ProgressDialog(this);

        // getSupportActionBar returns null when the theme has no action bar, so this activity
        // needs a theme that provides one.
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_action_bar, null);
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);

        //Initialize calendar
        initializeCalendar();
    }

    /** Creates the calendar */
    public void initializeCalendar(){
        // Must run after setContentView, or the calendar view is not found.
        calendar = findViewById(R.id.calendar);
        // sets whether to show the week number.
        calendar.setShowWeekNumber(false);
        // sets the first day of week according to Calendar.
        // here we set Monday as the first day of the Calendar
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // Dates of neighbouring months and the week separators are drawn transparent, so only the
        // current month's days stand out.
        calendar.setUnfocusedMonthDateColor(getResources().getColor(R.color.transparent));
        calendar.setWeekSeparatorLineColor(getResources().getColor(R.color.transparent));

        // only dates up to today can be selected
        calendar.setMaxDate(new Date().getTime());
        // sets the listener to be notified upon selected date change.
        calendar.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {

            // preferences used to save the selected date
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // One editor is created with the listener and reused for every selection.
            SharedPreferences.Editor editor = prefs.edit();

            String data;

            //show the selected date as a toast
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // CalendarView gives a zero-based month (0 = January), so it is shifted to 1-12
                // before it is shown and saved; March arrives as 2 and is stored as 3.
                month++;
                Toast.makeText(getApplicationContext(), dayOfMonth + "/" + month + "/" + year, Toast.LENGTH_LONG).show();

                //Save Date Setting Chosen by the user
                Global.Day = dayOfMonth;
                Global.Month = month;
                Global.Year = year;

                // Year, month and day are saved under their own keys so the choice survives a
                // restart; the saved month is already 1-based.
                editor.putInt(Global.YearKey, Global.Year);  // Saving int
                editor.putInt(Global.MonthKey, Global.Month);  // Saving int
                editor.putInt(Global.DayKey, Global.Day);  // Saving int
                // Save the changes in SharedPreferences
                editor.commit(); // commit changes

                //Display Day (Variable String)
                data = String.format("%02d",Global.Day) + "-" + String.format("%02d",Global.Month) + "-" + String.format("%04d",Global.Year);
                // The date is shown as dd-MM-yyyy, for example 5 March 2018 becomes "05-03-2018".
                // It is written through a static view held by HomeActivity.
                HomeActivity.txtDateSelected.setText(data);

                // Back is disabled on this page, so the pick closes it and returns to Home.
                finish();
            }
        });
    }

    /** Function that runs on click on settings button */
    public void OnSettingsClick() {
        //Show loading settings
        ShowDialog("Loading Settings...");
        //Click over the Settings Button on the top of the page
        intent = new Intent(CalendarActivity.this, LoginActivity.class);
        //Sending information to the other page
        intent.putExtra("AutoConnect","0");

        //Start Activity
        startActivity(intent);
    }

    /** Function that handles back button */
    @Override
    public void onBackPressed() {
        //Disable physical back button of smartphone
    }

    /** Function that creates Menu options */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Settings is disabled on this page, so the menu never reaches OnSettingsClick from here.
        menu.findItem(R.id.action_settings).setEnabled(false);
        return true;
    }

    /** Function that runs on selection of option menu */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_help) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.help_dialog);
            dialog.setTitle(Global.AlchimisitaTitle);
            TextView title = dialog.findViewById(R.id.help_title);
            title.setText(Global.helpTitleString);

            TextView text = dialog.findViewById(R.id.help_text);
            text.setMovementMethod(new ScrollingMovementMethod());
            //Show text as html
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The two-argument fromHtml exists only from API 24 (N); older devices use the
                // single-argument form.
                text.setText(Html.fromHtml(Global.helpString, Html.FROM_HTML_MODE_LEGACY));
            } else {
                text.setText(Html.fromHtml(Global.helpString));
            }

            Button dialogButton = dialog.findViewById(R.id.dialogButtonOK);
            // if button is clicked, close the custom dialog
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            // The help event is consumed here; the other items fall through to the superclass.
            return true;
        }

        // finishAffinity closes this activity and every activity below it in the same task.
        if (id == R.id.action_exit) {
            //Close application
            finishAffinity();
        }
        // This shows a wait dialog and then calls the overridden onBackPressed.
        if (id == android.R.id.home) {
            ShowDialog("Please Wait...");

            //Go to last Activity
            onBackPressed();
        }
        if (id == R.id.action_settings) {
            //Display settings
            OnSettingsClick();
        }


        return super.onOptionsItemSelected(item);
    }

    /** Function that shows an indeterminate loading dialog */
    public void ShowDialog(final String message) {
        // Posting to the UI thread lets ShowDialog be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage(message);
                progressDialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Up leaves this page with the wait dialog still up
        progressDialog.dismiss();
        super.onDestroy();
    }
}
