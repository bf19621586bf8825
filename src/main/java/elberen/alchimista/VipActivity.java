/*
 * Shows the VIP list for the date held in Global's Year, Month and Day fields, read through
 * DBFunctions.getVipList and bound to a ListView, but only once Global.VerifiedUsername is
 * non-empty. The options menu opens a help dialog, closes the app's task, or opens LoginActivity
 * with AutoConnect set to "0". A single ProgressDialog field is shared by all the methods:
 * ShowDialog replaces it on the UI thread before navigating away, and onResume and onDestroy
 * dismiss whichever instance the field holds at that moment.
 */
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class VipActivity extends AppCompatActivity {

    /**
     * Current wait dialog; ShowDialog swaps in a new instance, so later code must read this field
     * rather than keep an older reference.
     */
    ProgressDialog progressDialog;

    /**
     * Assigned only when the VIP list has rows.
     */
    ListView lv;

    /**
     * The activity itself, set in onCreate and used for the login toast.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_list);

        context = this;

        // set and customize Action Bar
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_action_bar, null);

        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);

        progressDialog = new ProgressDialog(this);

        runOnUiThread(new Runnable() {
            public void run() {
                progressDialog.setMessage("Please Wait Cocktails Page");
                progressDialog.show();
            }
        });

        // onCreate already runs on the UI thread, so the Runnable above runs at once and the
        // dialog is showing here; the list then loads only if a username has been verified,
        // otherwise a toast asks the user to log in.
        if (progressDialog.isShowing()) {
            //Display list
            if (!Global.VerifiedUsername.equals("")) {
                DisplVipList();
            } else {
                Toast.makeText(context, "Please first log in!", Toast.LENGTH_SHORT).show();
            }
        }
        // Loading is synchronous, so the dialog can be dismissed as soon as the list is bound.
        progressDialog.dismiss();
    }

    ////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Reused by OnSettingsClick for each Settings launch.
     */
    private Intent intent;

    // -------------------------------------------------------------------------------------------------------------------------
    public final void DisplVipList() {

        DBFunctions db = new DBFunctions(this);

        // Builds the zero-padded key the database is queried with, e.g. Year 987, Month 4, Day 9
        // gives "0987-04-09"; the widths are minimums, so a value too wide for its field is
        // printed in full.
        String data_VIP = String.format("%04d", Global.Year) + "-" + String.format("%02d", Global.Month) + "-" + String.format("%02d", Global.Day);

        ArrayList<HashMap<String, String>> VipList = db.getVipList(data_VIP);

        //Check if the list is empty
        try {
            // The size check sits inside the try, so a null list is printed to stderr instead of
            // ending the activity; failures inside getVipList itself are not caught here.
            if (VipList.size() != 0) {

                lv = findViewById(R.id.ListVip);
                // Each HashMap becomes one row: its "vip_name" and "vip_num_ckt" values go to the
                // two TextViews in the same order as the arrays.
                ListAdapter adapter = new SimpleAdapter(this, VipList,
                        R.layout.row_vip_list, new String[]{"vip_name", "vip_num_ckt"},
                        new int[]{R.id.txt_vip_name, R.id.txt_vip_num_ckt});

                lv.setAdapter(adapter);
            } else {
                Toast.makeText(this, "No VIP available!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Help consumes the event and returns true; the exit, home and settings checks are
        // separate ifs that all fall through to super.
        int id = item.getItemId();

        //******************************* HELP DIALOG ******************************
        if (id == R.id.action_help) {
            // Final so the OK button's listener can dismiss it.
            final Dialog dialog = new Dialog(this);

            dialog.setContentView(R.layout.help_dialog);
            dialog.setTitle(Global.AlchimisitaTitle);

            TextView title = dialog.findViewById(R.id.help_title);
            title.setText(Global.helpTitleString);

            //Add layout option to scroll text in dialog, when text is too long
            TextView text = dialog.findViewById(R.id.help_text);
            // Lets the help TextView scroll when its text is longer than the dialog.
            text.setMovementMethod(new ScrollingMovementMethod());

            //Add text to the Help pane
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                // API 24 and later take the explicit legacy mode; older versions only have the
                // single-argument fromHtml.
                text.setText(Html.fromHtml(Global.helpString, Html.FROM_HTML_MODE_LEGACY));
            } else {
                text.setText(Html.fromHtml(Global.helpString));
            }

            //DEFINE BUTTON "OK"
            Button dialogButton = dialog.findViewById(R.id.dialogButtonOK);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return true;
        } else {
            //****************************** END HELP DIALOG **************************

            //Close (exit) app when Exit button is pressed in menu
            if (id == R.id.action_exit) {
                // Finishes this activity and every activity below it in the task that shares its
                // affinity.
                finishAffinity();
            }

            // Home shows a progress dialog; super then goes up to the parent named in the manifest.
            if (id == android.R.id.home) {
                //Show Dialog
                ShowDialog("Please Wait...");
            }

            //Open Settings
            if (id == R.id.action_settings) {
                OnSettingsClick();
            }

            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Left empty, so the Back key does nothing; the page is left through the menu or the Up
     * button.
     */
    @Override
    public void onBackPressed() {
    }

    // -------------------------------------------------------------------------------------------------------------------------
    //LOGIN
    // -------------------------------------------------------------------------------------------------------------------------
    public void OnSettingsClick() {

        //Show dialog
        ShowDialog("Loading Settings...");

        //Call Login activity without auto-connect
        intent = new Intent(this, LoginActivity.class);
        // Passed as the string "0", not a boolean, so the receiver must read it as a string.
        intent.putExtra("AutoConnect", "0");
        startActivity(intent);
    }

    // Show a progress dialog with the given message
    public void ShowDialog(final String str) {
        // Dismisses the previous dialog before creating the next, so the field never points at a
        // dialog that is still showing while another replaces it; from the UI thread this runs at
        // once.
        runOnUiThread(new Runnable() {
            public void run() {

                //MESSAGE - PLEASE WAIT...
                progressDialog.dismiss();
                // Needs the outer activity as context, since plain this would be the Runnable.
                progressDialog = new ProgressDialog(VipActivity.this);
                progressDialog.setMessage(str);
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
