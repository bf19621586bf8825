/*
 * Lists drink names, each with a remaining percentage read from the database, once a username has
 * been verified, and handles the same action-bar menu as the totals page. onCreate sets up the
 * custom action bar, shows a wait dialog and fills the list through DisplDrinksPercList.
 * ShowDialog replaces the shared progressDialog before Up or settings navigation, and onResume and
 * onDestroy dismiss whichever instance is current.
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

public class StatisticsPercActivity extends AppCompatActivity {

    /**
     * It is looked up only when there are rows to show, so it stays null when the list is empty or
     * no user is logged in.
     */
    ListView lv;
    /**
     * Assigned in onCreate before anything else uses it; ShowDialog swaps in new instances, and
     * the lifecycle methods dismiss the current one.
     */
    ProgressDialog progressDialog;
    private Intent intent;
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_percentages);
        context = this;
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_action_bar, null);
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);

        progressDialog = new ProgressDialog(this);
        // On the UI thread this Runnable runs at once, so isShowing below is already true and the
        // list is loaded before the dismiss at the end.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage("Please Wait Statistics Page");
                progressDialog.show();
            }
        });
        if (progressDialog.isShowing()){
            // Without a verified username only the toast appears and the list stays unset.
            if(!Global.VerifiedUsername.equals("")){
                DisplDrinksPercList();
            } else {
                Toast.makeText(context, "Please first log in!", Toast.LENGTH_SHORT).show();
            }
        }
        progressDialog.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Each map in the list becomes one row. SimpleAdapter copies the value under "dk_name" into
     * the name view and the value under "dk_rem_perc" into the percentage view, pairing keys and
     * ids by position in the two arrays. A map that lacks one of these keys gets empty text in
     * that view. An empty list gives the toast instead. Exceptions while building the adapter,
     * including size() on a null list, are printed to stderr.
     */
    public final void DisplDrinksPercList(){
        DBFunctions db = new DBFunctions(this);
        ArrayList<HashMap<String, String>> DrinksList = db.getDrinksMountedPerc();
        try {
            if (DrinksList.size()!=0) {
                lv = findViewById(R.id.ListStat);
                ListAdapter mAdapter = new SimpleAdapter(this, DrinksList, R.layout.row_percentages,
                        new String[]{"dk_name","dk_rem_perc"},
                        new int[]{R.id.txt_stat_drink_name,
                                R.id.txt_stat_drink_perc});
                lv.setAdapter(mAdapter);
            }else{
                Toast.makeText(this, "No Data available!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only help returns true; exit, Up and settings still fall through to super at the end.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_help) {

            // A fresh help dialog is built on each tap; its OK button dismisses it.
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
            // This closes this activity and those below it in the task, then continues to super.
            finishAffinity();
        }
        else if (id == android.R.id.home) {
            // Shows a progress dialog; super then goes up to the parent named in the manifest.
            ShowDialog("Please Wait...");
        }
        else if (id == R.id.action_settings) {
            OnSettingsClick();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The wait dialog stays up while LoginActivity opens, and onResume dismisses it on return.
     */
    public void OnSettingsClick() {
        ShowDialog("Loading Settings...");
        intent = new Intent(this, LoginActivity.class);
        intent.putExtra("AutoConnect","0");
        startActivity(intent);
    }

    /**
     * Posted to the UI thread, so it can be called from any thread. The old dialog is dismissed
     * before the field points to the new one.
     */
    public void ShowDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                progressDialog = new ProgressDialog(StatisticsPercActivity.this);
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
