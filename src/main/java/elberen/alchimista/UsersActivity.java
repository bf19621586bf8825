/*
 * Shows the users for the day in Global as an expandable list, after a username has been verified.
 * Each group row gives name, level and rfid, and expanding it shows four totals. onCreate sets up
 * the custom action bar and loads the list under a wait dialog, and the menu offers help, exit, Up
 * and settings. ShowDialog replaces the shared progressDialog before navigating, and onResume and
 * onDestroy dismiss the current one.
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
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class UsersActivity extends AppCompatActivity {

    /**
     * Found only when users exist; otherwise it stays null.
     */
    ExpandableListView lv;
    ProgressDialog progressDialog;
    private Intent intent;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_list);
        context=this;
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_action_bar, null);
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);

        progressDialog = new ProgressDialog(this);
        // On the UI thread this runs at once, so isShowing below is true and the list load always
        // happens before the final dismiss.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage("Please Wait Cocktails Page");
                progressDialog.show();
            }
        });
        if (progressDialog.isShowing()){
            // An empty VerifiedUsername means no login, and only the toast is shown.
            if(!Global.VerifiedUsername.equals("")){
                DisplUsersList();
            } else {
                Toast.makeText(context, "Please first log in!", Toast.LENGTH_SHORT).show();
            }
        }
        progressDialog.dismiss();
    }

    /**
     * The empty body swallows Back, so this page is left through Up, exit or settings.
     */
    @Override
    public void onBackPressed() {}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Queries users for the day as year-month-day with each part zero-padded, so Month 3 is sent
     * as "03". An empty result gives the toast instead. Exceptions, including size() on a null
     * result, are printed to stderr.
     */
    public final void DisplUsersList(){

        DBFunctions db = new DBFunctions(this);
        String data = String.format("%04d", Global.Year) + "-" + String.format("%02d", Global.Month) + "-" + String.format("%02d", Global.Day);
        ArrayList<HashMap<String, String>> UsersList = db.getUsers(data);
        try {
            if (UsersList.size()!=0) {
                lv = findViewById(R.id.ListUsers);

                // Keys and view ids pair by position, and the keys equal the Users column names.
                // SimpleExpandableListAdapter takes child list i as the children of group i, so
                // Global.UsersChild must hold one child list per user, in the same order as
                // UsersList; it is not rebuilt here.
                ExpandableListAdapter mAdapter = new SimpleExpandableListAdapter(this,UsersList,
                        R.layout.row_users_list,
                        new String[]{"user_name", "user_level", "user_rfid"},
                        new int[]{  R.id.txt_user_name,
                                R.id.txt_user_level,
                                R.id.txt_user_rfid},
                        Global.UsersChild,
                        R.layout.exp_users,
                        new String[]{"user_num_ckt", "user_tot_cost","user_tot_income", "user_tot_to_vip"},
                        new int[]{  R.id.txt_num_ckt,
                                R.id.txt_tot_cost,
                                R.id.txt_tot_income,
                                R.id.txt_tot_to_vip});

                lv.setAdapter(mAdapter);
            }else{
                Toast.makeText(context, "No Users!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only help returns true; the other items still reach super at the end.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_help) {

            // The help dialog is built anew on each tap and closed by its OK button.
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.help_dialog);
            dialog.setTitle(Global.AlchimisitaTitle);

            TextView text1 = dialog.findViewById(R.id.help_title);
            text1.setText(Global.helpTitleString);

            TextView text = dialog.findViewById(R.id.help_text);
            text.setMovementMethod(new ScrollingMovementMethod());
            // Html.fromHtml(String) is deprecated from API 24, so newer devices pass the legacy
            // mode flag.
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

        }else if (id == R.id.action_exit) {
            // This finishes this activity and those below it in the task, then continues to super.
            finishAffinity();
        }
        else if (id == android.R.id.home) {
            // Shows a wait dialog; super then handles the Up step.
            ShowDialog("Please Wait...");
        }
        else if (id == R.id.action_settings) {
            OnSettingsClick();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * The wait dialog stays up while LoginActivity opens, and onResume dismisses it when this page
     * returns.
     */
    public void OnSettingsClick() {
        ShowDialog("Loading Settings...");
        intent = new Intent(this, LoginActivity.class);
        intent.putExtra("AutoConnect","0");
        startActivity(intent);
    }

    /**
     * Posted to the UI thread, so it can be called from any thread. The old dialog is dismissed
     * before the field is replaced.
     */
    public void ShowDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                progressDialog = new ProgressDialog(UsersActivity.this);
                progressDialog.setMessage(msg);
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
