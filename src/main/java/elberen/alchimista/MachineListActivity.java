/*
 * Lists the machines linked to the verified user, read from the local account database, and lets
 * the user pick one. Picking a row saves its name and alias to Global and shared preferences. A
 * worker thread then connects with the login credentials, downloads the cloud database, copies it
 * locally and waits for LockShowCkt to clear before closing the screen. ShowDialog recreates the
 * wait dialog each time, and onResume and onDestroy dismiss the latest one.
 */
package elberen.alchimista;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MachineListActivity extends AppCompatActivity {
    private Intent intent;
    ListView lv;
    /**
     * A client of its own, separate from LoginActivity's static one.
     */
    private FtpFunctions ftpclient = null;
    /**
     * Static. Set from the tapped row's views just before UpdateMachineName reads them.
     */
    public static TextView name_machine;
    public static TextView name_machine_alias;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machines_list);
        progressDialog = new ProgressDialog(this);
        ftpclient=new FtpFunctions();

        Bundle extras = getIntent().getExtras();
        // An empty VerifiedUser keeps the Global value set at login. A missing key reads as null,
        // which also passes the test and is stored.
        if (!"".equals(extras.getString("VerifiedUser")))
        Global.VerifiedUsername = extras.getString("VerifiedUser");
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.custom_action_bar, null);
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(true);

        // runOnUiThread runs at once when called on the main thread, as here, so the dialog is
        // already showing when isShowing is checked.
        runOnUiThread(new Runnable() {
            public void run() {
                progressDialog.setMessage("Please Wait Machine Page");
                progressDialog.show();
            }
        });

        if (progressDialog.isShowing())
            DisplMachineList();
        // Dismissed right after the list is built, so the dialog shows only while DisplMachineList
        // runs.
        progressDialog.dismiss();

    }

    /**
     * Leaves the wait dialog up and opens the login screen. onResume dismisses the dialog on
     * return.
     */
    public void OnSettingsClick() {
        ShowDialog( "Loading Settings...");

        intent = new Intent(this, LoginActivity.class);
        intent.putExtra("AutoConnect","0");
        startActivity(intent);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Reads the tapped row's name and alias, stores them in Global and preferences, resets the
     * counters, then makes HomeActivity rebuild its file names from the new values.
     */
    public void UpdateMachineName() {

        String NameMachine = name_machine.getText().toString();
        String NameMachineAlias = name_machine_alias.getText().toString();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        //Set new file names
        Global.PC_FILE_NAME = NameMachine;
        Global.MACHINE_ALIAS_FILE_NAME = NameMachineAlias;
        // Both counters start again from 0 for the newly chosen machine.
        Global.AndrNewCounter = Global.AndrPrevCounter = 0L;

        editor.putString(Global.MachineNameKey, NameMachine);
        editor.putString(Global.MachineAliasNameKey, NameMachineAlias);
        editor.commit();
        HomeActivity.ReinitFileNames();
    }


    public final void DisplMachineList()
    {
        // Each map carries the keys MachineName and MachineAlias, which the adapter below maps
        // onto the row views.
        DBFunctions db = new DBFunctions(this);
        ArrayList<HashMap<String, String>> MachineList =  db.getAccCredential(Global.VerifiedUsername);
        try {
            // An empty list gets a toast, and no adapter or click listener is set.
            if (MachineList.size()!=0) {
        lv=findViewById(R.id.ListMachineName);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShowDialog("Please Wait...");

                // Looked up in the tapped row's view, so they hold that row's text.
                name_machine = view.findViewById(R.id.txt_name_machine);
                name_machine_alias = view.findViewById(R.id.txt_alias_machine);
                UpdateMachineName();

                new Thread(new Runnable() {
                    public void run() {
                        // Uses the credentials Global received at login.
                        boolean status = ftpclient.ftpConnect(Global.HOST_SERVER,
                                                    Global.Username, Global.Password, 21);
                        if (status)
                            status = ftpclient.ftpDownload(
                                Global.DB_CLOUD_NAME,
                                getFilesDir() + Global.DB_LOCAL_NAME);

                        // the session is closed whether or not the download went through
                        if (!ftpclient.ftpDisconnect())
                            status = false;

                        // The copy runs only if connect, download and disconnect all succeeded.
                        if (status) {
                            try {
                                Global.LockShowCkt=true;
                                Global.copy(getFilesDir() + Global.DB_LOCAL_NAME, getFilesDir() + Global.DB_FAST_LOCAL_NAME);
                            } catch (IOException e) {
                                e.printStackTrace();
                                status = false;
                            }
                        }

                        // Waits at most 5000 ms. On success the screen finishes and onDestroy
                        // dismisses the dialog. On failure or timeout the dialog is dismissed and
                        // an error toast is shown on the main thread.
                        if (status && waitForLockDB(5000))
                            finish();
                        else
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    progressDialog.dismiss();
                                    Toast.makeText(MachineListActivity.this, "Error in DB Sync.!", Toast.LENGTH_SHORT).show();
                                }
                            });
                    }
                }).start();
            }
        });
        // The keys are matched to the view ids by position: MachineName to txt_name_machine,
        // MachineAlias to txt_alias_machine.
        ListAdapter MyAdapter=new SimpleAdapter(this, MachineList, R.layout.row_machines_list,new String[] { "MachineName", "MachineAlias" }, new int[] {R.id.txt_name_machine,R.id.txt_alias_machine });
        lv.setAdapter(MyAdapter);
    }

    else
        Toast.makeText(MachineListActivity.this, "No machines available!", Toast.LENGTH_SHORT).show();
        }
        catch (Exception e) {
            // Covers building the list. Exceptions in the click handler's worker thread are not
            // caught here.
            System.err.println("Error: "+ e.getMessage());
            Toast.makeText(MachineListActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // Polls until LockShowCkt is released or WaitTime (ms) has elapsed
    public boolean waitForLockDB(int WaitTime) {
        // Counts in 5 ms steps, so 5000 allows up to 1000 sleeps. If the lock clears after 12 ms,
        // the loop stops at timeSpent 15 and returns true. An interrupted sleep still counts 5 ms.
        int timeSpent = 0;
        while (timeSpent < WaitTime && Global.LockShowCkt==true)
        {
            try{
                Thread.sleep(5);
            }catch(Exception e){}
            timeSpent += 5;
        }
        return !Global.LockShowCkt;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean CallSuper = true;

        int id = item.getItemId();
        if (id == R.id.action_help) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.help_dialog);
            dialog.setTitle(Global.AlchimisitaTitle);
            TextView mTextView = dialog.findViewById(R.id.help_title);
            mTextView.setText(Global.helpTitleString);
            TextView HelpText = dialog.findViewById(R.id.help_text);
            HelpText.setMovementMethod(new ScrollingMovementMethod());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                HelpText.setText(Html.fromHtml(Global.helpString, Html.FROM_HTML_MODE_LEGACY));
            else
                HelpText.setText(Html.fromHtml(Global.helpString));

            final Button dialogButton = dialog.findViewById(R.id.dialogButtonOK);
            View.OnClickListener listenerOk = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            };

            dialogButton.setOnClickListener(listenerOk);
            dialog.show();
            CallSuper = false;
        } else if (id == R.id.action_exit) {
            // Closes this activity and those below it in the task. CallSuper stays true, so super
            // is also called.
            finishAffinity();
        } else if (id == android.R.id.home) {
            CallSuper = true;
            ShowDialog("Please Wait...");
        } else if (id == R.id.action_settings) {
            OnSettingsClick();
        }
        return (CallSuper) ? super.onOptionsItemSelected(item) : true;
    }

    /**
     * Dismisses the previous dialog and creates a new one, so later dismiss calls reach only the
     * latest.
     */
    public void ShowDialog(final String message) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                progressDialog.dismiss();
                progressDialog = new ProgressDialog(MachineListActivity.this);
                progressDialog.setMessage(message);
                progressDialog.show();
            }
        });
    }

    /**
     * Back is ignored. A machine choice, Up or the menu leaves this screen.
     */
    @Override
    public void onBackPressed() {
        // do nothing

    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from Settings: its wait dialog has done its job
        progressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // a chosen machine and Up leave this page with the wait dialog still up
        progressDialog.dismiss();
        super.onDestroy();
    }

}
