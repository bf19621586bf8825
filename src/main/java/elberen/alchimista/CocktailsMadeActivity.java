package elberen.alchimista;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

/** Class CocktailsMadeActivity contains activities to show the list of cocktails done */
public class CocktailsMadeActivity extends AppCompatActivity {

    Context context;
    ExpandableListView lv;
    ProgressDialog progressDialog;
    private Intent intent;

    /** Function that Initialize activity and draws the buttons */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cocktails_made);

        // This dialog is replaced a few lines below. Only the second instance is shown and
        // dismissed in onCreate.
        progressDialog = new ProgressDialog(this);

        context = this;

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_action_bar, null);
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);

        progressDialog = new ProgressDialog(this);
        // onCreate runs on the UI thread, so runOnUiThread runs this at once and the dialog is
        // already showing at the check below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage("Please Wait Cocktails Page");
                progressDialog.show();
            }
        });

        //Do Operation only if dialog is shown
        if (progressDialog.isShowing()) {
            //Check if user logged in before showing cocktails made list in the database
            if (!Global.VerifiedUsername.equals("")) {
                //Initialize it and the the List of cocktails made
                DisplCktList();
            } else {
                //Tell to first log in
                Toast.makeText(context, "Please first log in!", Toast.LENGTH_SHORT).show();
            }
        }
        //Dismiss dialogue
        progressDialog.dismiss();
    }

    /** Function that creates Menu options */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Unlike CalendarActivity, the settings item stays enabled here.
        return true;
    }

    /** Function that displays the list of cocktails made since the selected date */
    public final void DisplCktList() {

        //Declare class function
        final DBFunctions db = new DBFunctions(this);

        // The query date is built as yyyy-MM-dd, for example 2018-03-05, unlike the dd-MM-yyyy
        // shown by the calendar. Before any date is chosen the fields are 0, giving "0000-00-00".
        String CurrDate = String.format("%04d",Global.Year) + "-" + String.format("%02d",Global.Month) + "-" + String.format("%02d",Global.Day);
        try {
            //Get Cocktail List
            ArrayList<HashMap<String, String>> CktMadeList = db.getCktMadeSinceTime(CurrDate);

            // On an empty result no adapter is set and only a toast is shown.
            if (CktMadeList.size() != 0) {
                //Initialize ListView
                lv = findViewById(R.id.ListCktMade);

                // Group rows come from CktMadeList and child rows from Global.CktMadeChild. The
                // child list must hold one list per group, in the same order. Each key array maps
                // to its id array by position, so both arrays in a pair must keep the same length
                // and order (3 and 7).
                ExpandableListAdapter mAdapter = new SimpleExpandableListAdapter(
                        this,
                        CktMadeList,
                        R.layout.row_cocktails_made,
                        new String[]{CocktailsMade.key_relative_pos, CocktailsMade.key_ck_name, CocktailsMade.key_TimestampStr},
                        new int[]{R.id.txt_pos, R.id.txt_name, R.id.txt_time},
                        Global.CktMadeChild,
                        R.layout.exp_ckt_made,
                        new String[] {CocktailsMade.key_TimestampStr, CocktailsMade.key_vip, CocktailsMade.key_user, CocktailsMade.key_ck_cost, CocktailsMade.key_ck_sold_price, CocktailsMade.key_CocktailSizeOz, CocktailsMade.key_CocktailSize},
                        new int[] {R.id.txt_TimestampStr, R.id.txt_vip, R.id.txt_user, R.id.txt_ck_cost, R.id.txt_ck_sold_price, R.id.txt_CocktailSizeOz, R.id.txt_CocktailSize}
                );
                //Set Adapter
                lv.setAdapter(mAdapter);

            } else {
                Toast.makeText(context, "No cocktails made!", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
            Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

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
            return true;
        }

        if (id == R.id.action_exit) {
            //Close application
            finishAffinity();
        }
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
    /** Function that runs on click on settings button */
    public void OnSettingsClick() {
        //Show loading settings
        ShowDialog("Loading Settings...");
        //Click over the Settings Button on the top of the page
        intent = new Intent(CocktailsMadeActivity.this, LoginActivity.class);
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
    protected void onResume() {
        super.onResume();
        // back from Settings: its wait dialog has done its job
        progressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // Up leaves this page with the wait dialog still up
        progressDialog.dismiss();
        super.onDestroy();
    }
}
