/*
 * Shows totals read from the database for the day held in Global, but only once a username has
 * been verified, and routes the action-bar menu to help, exit, Up and the login screen. onCreate
 * wires the views and calls DisplTotalizers while a wait dialog is up, and the levels button opens
 * StatisticsPercActivity. The progressDialog field is shared: ShowDialog swaps in a new dialog
 * before navigating, and onResume and onDestroy dismiss whichever one is current.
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class StatisticsActivity extends AppCompatActivity  implements View.OnClickListener {

    /**
     * DisplTotalizers fills these: txt_date gets the day-first date and each of the others gets
     * one element of the totals array.
     */
    private TextView txt_stat_num_ckt, txt_stat_tot_cost, txt_stat_tot_income, txt_stat_num_ckt_to_vip, txt_stat_tot_cost_to_vip,txt_date;
    private ImageButton levelsBtn;
    /**
     * ShowDialog replaces this dialog rather than reusing it. onResume and onDestroy call dismiss
     * on it directly, so it has to be assigned in onCreate before either of them can run.
     */
    ProgressDialog progressDialog;
    /**
     * Holds the last Intent started, whether it came from the settings item or from the levels
     * button.
     */
    private Intent intent;
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        context = this;
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        // The title is hidden so the custom_action_bar view takes its place; the home icon stays,
        // and taps on it arrive as android.R.id.home.
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_action_bar, null);
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);

        progressDialog = new ProgressDialog(this);
        levelsBtn = findViewById(R.id.levelsBtn);
        levelsBtn.setOnClickListener(this);

        txt_date               = findViewById(R.id.txt_date);
        txt_stat_num_ckt       = findViewById(R.id.txt_stat_num_ckt);
        txt_stat_num_ckt_to_vip= findViewById(R.id.txt_stat_num_ckt_to_vip);
        txt_stat_tot_cost      = findViewById(R.id.txt_stat_tot_cost);
        txt_stat_tot_income    = findViewById(R.id.txt_stat_tot_income);
        txt_stat_tot_cost_to_vip= findViewById(R.id.txt_stat_tot_cost_to_vip);
        // This runs on the UI thread, so runOnUiThread executes the Runnable at once instead of
        // posting it, and the dialog is already showing when the isShowing check below runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage("Please Wait Statistics Page");
                progressDialog.show();
            }
        });
        // Because of that, this check holds on every onCreate and the load happens; the dialog is
        // dismissed right after, whether data or a toast resulted.
        if (progressDialog.isShowing()){
            // An empty VerifiedUsername counts as not logged in, and the totals views then keep
            // their layout text.
            if(!Global.VerifiedUsername.equals("")){
                DisplTotalizers();
            } else {
                Toast.makeText(context, "Please first log in!", Toast.LENGTH_SHORT).show();
            }
        }
        progressDialog.dismiss();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Reads an array of five totals for the day in Global.Year, Month and Day. The query date is
     * year-first and the shown date is day-first, with each part zero-padded: Day 5 and Month 3
     * become "05" and "03", and Year is padded to four digits. An empty first element means there
     * is no data for that day, and then only the toast appears. Any exception while reading the
     * array is printed to stderr. With a three-element array, for example, three views get filled
     * before index 3 throws.
     */
    public final void DisplTotalizers(){
        DBFunctions db = new DBFunctions(this);
        String data = String.format("%04d", Global.Year) + "-" + String.format("%02d", Global.Month) + "-" + String.format("%02d", Global.Day);
        String dataToShow = String.format("%02d", Global.Day) + "-" + String.format("%02d", Global.Month)+ "-" + String.format("%04d", Global.Year);
        String[] TotList = db.getTotalizers(data);
        try {
            if (!TotList[0].equals("")) {
                txt_date.setText(dataToShow);
                // Order fixes the meaning: index 0 goes to num_ckt, 1 to num_ckt_to_vip, 2 to
                // tot_cost, 3 to tot_income and 4 to tot_cost_to_vip. Reordering either side
                // mislabels the screen.
                txt_stat_num_ckt.setText(TotList[0]);
                txt_stat_num_ckt_to_vip.setText(TotList[1]);
                txt_stat_tot_cost.setText(TotList[2]);
                txt_stat_tot_income.setText(TotList[3]);
                txt_stat_tot_cost_to_vip.setText(TotList[4]);
            }else{
                Toast.makeText(StatisticsActivity.this, "No Data available!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());

        }
    }


    /**
     * The empty body swallows the Back key, so this page is left only through Up, exit, settings
     * or the levels button.
     */
    @Override
    public void onBackPressed() {}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the help branch returns true; every other item, whether handled here or not, still
        // reaches super at the end.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_help) {

            // The help dialog is built anew on each tap and is not kept in a field; its OK button
            // is the way to close it.
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.help_dialog);
            dialog.setTitle(Global.AlchimisitaTitle);

            TextView text1 = dialog.findViewById(R.id.help_title);
            text1.setText(Global.helpTitleString);

            TextView text = dialog.findViewById(R.id.help_text);
            text.setMovementMethod(new ScrollingMovementMethod());
            // Html.fromHtml(String) is deprecated from API 24 (N), so newer devices pass the
            // legacy mode flag instead.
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
            // This finishes this activity and every activity below it in the same task; the call
            // to super after the chain still runs.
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
     * The wait dialog shown first stays up while LoginActivity opens, and onResume dismisses it
     * when this page comes back to the front.
     */
    public void OnSettingsClick() {
        ShowDialog("Loading Settings...");
        intent = new Intent(this, LoginActivity.class);
        intent.putExtra("AutoConnect","0");
        startActivity(intent);
    }

    /**
     * Runs on the UI thread, so it can be called from any thread. The old dialog is dismissed
     * before the field is replaced, so it is not left on screen once its reference is gone.
     */
    public void ShowDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                progressDialog = new ProgressDialog(StatisticsActivity.this);
                progressDialog.setMessage(msg);
                progressDialog.show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only levelsBtn is registered with this listener, in onCreate, so any other id is
        // ignored.
        switch ( v.getId() ) {
            case R.id.levelsBtn:
                intent = new Intent(this, StatisticsPercActivity.class);
                startActivity(intent);
                break;
        }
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
