/*
 * The app's home screen. It builds per-machine local and remote file paths from shared preferences
 * into Global's static fields, shows the selected machine and date, and keeps local database
 * copies in step with an FTP server. At creation it downloads the accounts database on a
 * background thread, runs one sync pass and waits up to two seconds for it, then schedules the
 * same pass every minute on a Timer. A sync pass downloads a counter file and downloads the
 * machine database again only when the counter rose or the local "_FAST" copy is missing or empty.
 * Navigation buttons open other activities only when the accounts copy exists, LockShowCkt is
 * clear and a fresh sync pass has finished; EndMethod and LockShowCkt are the flags the threads
 * share.
 */
package elberen.alchimista;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import static elberen.alchimista.Global.*;

/**
 * Implements the click listener so each navigation button is routed through onClick below.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageButton btnDrinks, btnUser, btnUserVip, btnCalendar, btnMachine, btnSettings;
    /**
     * Static so the static ReinitFileNames can reach it; it holds the view of the most recently
     * created instance.
     */
    private static TextView txtMachine;
    /**
     * One FTP client shared by the account sync, every sync pass and ReGetDB; all three run while
     * holding the activity's monitor, so their sessions do not overlap.
     */
    private static FtpFunctions ftpclient = null;
    private Intent intent;
    private Timer myTimer;
    ProgressDialog progressDialog;
    /**
     * Set false when a sync pass starts and true only when that pass's closing disconnect
     * succeeds; waitForEndTimer polls it from another thread, hence volatile.
     */
    volatile boolean EndMethod = false;
    public static TextView txtDateSelected;
    /**
     * Assigned in onCreate; ReinitFileNames and InitFirstDate read preferences through it, so they
     * must not run before that assignment.
     */
    static Context context;
    public static ImageView FtpStatus;

    /**
     * Paths are derived from the saved machine name. For a name "M1", DB_LOCAL_NAME becomes
     * "/ELBEREN/M1.db", DB_FAST_LOCAL_NAME "/ELBEREN/M1_FAST.db" and DB_CLOUD_NAME "/DB
     * Customers/M1/M1.db". Local names are relative, and callers prepend getFilesDir(). The views
     * it writes to must already be found, so it runs after findViewById in onCreate.
     */
    public static void ReinitFileNames(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        PC_FILE_NAME = preferences.getString(MachineNameKey, "");
        MACHINE_ALIAS_FILE_NAME = preferences.getString(MachineAliasNameKey, "");
        DATABASE_FILE_NAME = PC_FILE_NAME + ".db";
        DATABASE_FAST_FILE_NAME = PC_FILE_NAME + "_FAST.db";
        TXT_INC_FILE_NAME = PC_FILE_NAME + ".txt";
        DATABASE_LOCAL_DIR = "/ELBEREN/";
        DATABASE_CLOUD_DIR = "/DB Customers/" + PC_FILE_NAME + "/";
        DATABASE_CLOUD_ACCOUNT_DIR = "/DB Customers/";
        DATABASE_ACCOUNTS_NAME = "Accounts";
        DATABASE_ACCOUNTS_FILE_NAME = DATABASE_ACCOUNTS_NAME + ".db";
        ACCOUNT_FAST_FILE_NAME = DATABASE_ACCOUNTS_NAME + "_FAST.db";
        MAKE_DIR = "ELBEREN";
        HOST_SERVER = "ftp.server.example";
        DB_LOCAL_NAME = DATABASE_LOCAL_DIR+DATABASE_FILE_NAME;
        DB_FAST_LOCAL_NAME = DATABASE_LOCAL_DIR+DATABASE_FAST_FILE_NAME;
        DB_CLOUD_NAME = DATABASE_CLOUD_DIR+DATABASE_FILE_NAME;
        TXT_INC_LOCAL_NAME = DATABASE_LOCAL_DIR+TXT_INC_FILE_NAME;
        TXT_INC_CLOUD_NAME = DATABASE_CLOUD_DIR+TXT_INC_FILE_NAME;
        DB_LOCAL_ACC_NAME = DATABASE_LOCAL_DIR+DATABASE_ACCOUNTS_FILE_NAME;
        DB_ACCOUNT_NAME = DATABASE_CLOUD_ACCOUNT_DIR+DATABASE_ACCOUNTS_FILE_NAME;
        ACC_FAST_LOCAL_NAME = DATABASE_LOCAL_DIR+ACCOUNT_FAST_FILE_NAME;
        // Missing date keys read as 0, which InitFirstDate treats as unset and replaces with
        // today's date.
        Year = preferences.getInt(YearKey, 0);
        Month = preferences.getInt(MonthKey, 0);
        Day = preferences.getInt(DayKey, 0);
        // Day and month are zero-padded to two digits and the year to four, joined as
        // day-month-year.
        String data = String.format("%02d", Day) + "-" + String.format("%02d", Month) + "-" + String.format("%04d", Year);
        txtDateSelected.setText(data);
        // An empty machine name shows a prompt instead of an alias.
        if (!PC_FILE_NAME.equals(""))
            txtMachine.setText(MACHINE_ALIAS_FILE_NAME);
        else
            txtMachine.setText("Select Machine!");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Created once and reused by ShowDialog and HideDialog for every loading message.
        progressDialog = new ProgressDialog(this);
        context = this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("LoginOk") != "")
                Toast.makeText(context, extras.getString("LoginOk") + " Logged in!",
                        Toast.LENGTH_SHORT).show();
        }
        myTimer = new Timer();
        ftpclient = new FtpFunctions();
        //Action Bar added
        LayoutInflater mInflater = LayoutInflater.from(this);
        //Fetching Buttons from layout
        btnDrinks = findViewById(R.id.btnDrinks);
        btnUser = findViewById(R.id.btnUser);
        btnUserVip = findViewById(R.id.btnUserVip);
        btnCalendar = findViewById(R.id.btnCalendar);
        btnSettings = findViewById(R.id.btnSettings);
        btnMachine = findViewById(R.id.btnMachine);
        txtMachine = findViewById(R.id.txtMachine);
        txtDateSelected = findViewById(R.id.txtDateSelected);
        FtpStatus = findViewById(R.id.FtpStatus);
        //setting onclick events for buttons
        btnDrinks.setOnClickListener(this);
        btnUser.setOnClickListener(this);
        btnUserVip.setOnClickListener(this);
        btnCalendar.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
        btnMachine.setOnClickListener(this);
        //Defining Action Bar
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        // The custom view is attached, but custom display stays disabled, so along with the hidden
        // title and home icon the bar shows none of them.
        View mCustomView = mInflater.inflate(R.layout.custom_action_bar, null);
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayShowCustomEnabled(false);
        //------------------------------------------------
        ReinitFileNames();
        InitFirstDate();
        SyncAccountDB();
        RunTimerMethod();
        // Polls EndMethod in 5 ms steps on this thread until the pass started just above finishes
        // or 2000 ms pass; on timeout the check is skipped here, but every later pass runs it
        // anyway.
        if (waitForEndTimer(2000)) {
            CheckDB_FAST_exists();
        }
        // periodic sync every minute
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimerMethod();
            }
        }, 0, 60000);
    }

    public void CheckDB_FAST_exists() {
        // Enables the three data buttons only when the machine's fast copy is present and
        // non-empty.
        boolean DBexists = doesDatabaseExist(getFilesDir() + DB_FAST_LOCAL_NAME);
        if (DBexists == true) {
            SetStatus(DBexists);
        } else {
            SetStatus(DBexists);
            // TimerMethod calls this from the timer's thread, which can't show a toast itself
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(HomeActivity.this, "Database empty or non correctly downloaded!",
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void InitFirstDate() {
        SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor myEditor = myPreferences.edit();
        // Only a zero in any field, meaning no date was saved, triggers the reset; a saved date is
        // left untouched.
        if ((Day == 0) || (Month == 0) || (Year == 0)) {
            Calendar calendar = Calendar.getInstance();
            Year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so adding 1 gives the 1 to 12 range the display and
            // preferences use.
            Month = calendar.get(Calendar.MONTH) + 1;
            Day = calendar.get(Calendar.DAY_OF_MONTH);
            myEditor.putInt(YearKey, Year);
            myEditor.putInt(MonthKey, Month);
            myEditor.putInt(DayKey, Day);
            myEditor.commit();
            String data = String.format("%02d", Day) + "-" + String.format("%02d", Month) + "-" + String.format("%04d", Year);
            txtDateSelected.setText(data);
        }
    }

    /**
     * Posts to the UI thread because it is also reached from the timer and worker threads through
     * CheckDB_FAST_exists; disabled buttons are drawn at half opacity.
     */
    public void SetStatus(final boolean action) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    btnDrinks.setEnabled(action);
                    btnUser.setEnabled(action);
                    btnUserVip.setEnabled(action);
                    if (action == false) {
                        btnDrinks.setAlpha(.5f);
                        btnUser.setAlpha(.5f);
                        btnUserVip.setAlpha(.5f);
                    } else {
                        btnDrinks.setAlpha(1f);
                        btnUser.setAlpha(1f);
                        btnUserVip.setAlpha(1f);
                    }
                } catch (Exception e) {
                    System.err.println("Error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Downloads the accounts database and copies it to the fast file that StartActIfDBExists
     * checks. The network work runs on a new thread, since Android rejects network calls on the
     * main thread. A failed connect or download skips the copy but still disconnects.
     */
    public void SyncAccountDB() {
        try {
            new Thread(new Runnable() {
                public void run() {
                    // one session at a time on the shared client, as TimerMethod and ReGetDB
                    synchronized (HomeActivity.this) {
                        boolean status = ftpclient.ftpConnect(HOST_SERVER, "FTP_USER", "FTP_PASSWORD", 21);
                        //------------------------------------
                        if (status == true) {
                            status = ftpclient.ftpDownload(DB_ACCOUNT_NAME, getFilesDir() + DB_LOCAL_ACC_NAME);
                        }
                        //-----------------------------------
                        if (status == true) {
                            try {
                                // Raised before the copy; waitForLockDB holds navigation until the
                                // flag is false again.
                                LockShowCkt = true;
                                copy(getFilesDir() + DB_LOCAL_ACC_NAME, getFilesDir() + ACC_FAST_LOCAL_NAME);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        ftpclient.ftpDisconnect();
                    }
                }
            }).start();
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
        }

    }


    /**
     * One sync pass; returns EndMethod. An empty Username returns early with EndMethod still
     * false, so a caller waiting on it times out. If the connect fails, status stays false and the
     * database download is skipped, but the counter file left by an earlier pass is still read.
     */
    synchronized boolean TimerMethod() {
        boolean status = false;
        EndMethod = false;
        try {
            CheckDB_FAST_exists();
            if (Username.equals(""))
                return false;
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
        }
        try {
            status = ftpclient.ftpConnect(HOST_SERVER, Username, Password, 21);
            if (status == true) {
                status = ftpclient.ftpDownload(Global.TXT_INC_CLOUD_NAME, getFilesDir() + Global.TXT_INC_LOCAL_NAME);
                // FtpConnected records whether the counter download succeeded, not just the
                // connect.
                FtpConnected = status;
            }
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
        }
        // the last line of the counter file holds the current remote counter
        try (BufferedReader AndrTxtFile = new BufferedReader(new FileReader(getFilesDir() + TXT_INC_LOCAL_NAME))) {
            String AndStrNum;
            // Each line overwrites the value, so the last number wins. For lines "3" and "7",
            // AndrNewCounter ends as 7; a line that fails to parse ends the loop, keeping the last
            // value parsed.
            while ((AndStrNum = AndrTxtFile.readLine()) != null)
                AndrNewCounter = Long.parseLong(AndStrNum);
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
        }
        // With AndrPrevCounter 5 and a new counter of 7 the database is downloaded again; it is
        // also downloaded when the fast copy is missing, even if the counter is unchanged.
        if ((AndrNewCounter > AndrPrevCounter) || (!doesDatabaseExist(getFilesDir() + DB_FAST_LOCAL_NAME))) {
            if (status == true)
                status = ftpclient.ftpDownload(DB_CLOUD_NAME, getFilesDir() + DB_LOCAL_NAME);
            if (status == true) {
                try {
                    LockShowCkt = true;
                    copy(getFilesDir() + DB_LOCAL_NAME, getFilesDir() + DB_FAST_LOCAL_NAME);
                    // The previous counter advances only after a successful copy, so a failed pass
                    // tries again on the next run.
                    AndrPrevCounter = AndrNewCounter;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                //-----------------------------------
            }
        }
        // A failed disconnect leaves EndMethod false, so waiters treat the pass as unfinished.
        if (ftpclient.ftpDisconnect()) {
            EndMethod = true;
        }
        //---------------------------------
        return EndMethod;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    private boolean doesDatabaseExist(String filename) {
        File file = new File(filename);
        // A zero-length file counts as absent.
        return file.exists() && file.length() > 0;
    }

    /**
     * Posts to the UI thread, so it can be called from any thread.
     */
    public void ShowDialog(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage(str);
                progressDialog.show();
            }
        });
    }

    public void HideDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    public void RunTimerMethod() {
        final Thread TimerExecute = new Thread(new Runnable() {
            public void run() {
                TimerMethod();
            }
        });
        // Reset before the thread starts so a waitForEndTimer call right after this does not see
        // the previous pass's true.
        EndMethod = false;
        TimerExecute.start();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDrinks: {
                StartActIfDBExists(CocktailsMadeActivity.class, "Loading Cocktails list...", "", "");
                break;
            }
            case R.id.btnUser: {
                StartActIfDBExists(UsersActivity.class, "Loading User list...", "", "");
                break;
            }
            case R.id.btnUserVip: {
                StartActIfDBExists(VipActivity.class, "Loading VIPs list...", "", "");
                break;
            }
            case R.id.btnCalendar: {
                ShowDialog("Loading Calendar...");
                // A cancelled Timer accepts no new tasks, so the minute sync does not resume for
                // this instance; onResume still runs single passes.
                myTimer.cancel();
                intent = new Intent(this, CalendarActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.btnSettings: {
                StartActIfDBExists(StatisticsActivity.class, "Loading Statistics...", "", "");
                break;
            }
            case R.id.btnMachine: {
                // Only this target gets an extra: VerifiedUsername under the key "VerifiedUser".
                StartActIfDBExists(MachineListActivity.class, "Loading Machine List...", "VerifiedUser", VerifiedUsername);
                break;
            }
        }

    }


    /**
     * The gate checks the accounts fast copy. If LockShowCkt is still set after 5000 ms, nothing
     * happens and no dialog is shown. Otherwise a fresh pass must finish within 2000 ms before the
     * activity starts. An empty ExtraName adds no extra. When the accounts copy is missing, the
     * machine database is downloaded again in the background and no activity starts; the user must
     * tap again.
     */
    public void StartActIfDBExists(final Class AppClass, final String strDialog, final String ExtraName, final String ExtraPut) {
        if (doesDatabaseExist(getFilesDir() + ACC_FAST_LOCAL_NAME) ) {
            if (waitForLockDB(5000)) {
                ShowDialog(strDialog);
                RunTimerMethod();
                if (waitForEndTimer(2000)) {
                    intent = new Intent(this, AppClass);
                    if (!ExtraName.equals(""))
                        intent.putExtra(ExtraName, ExtraPut);
                    startActivity(intent);
                } else {
                    HideDialog();
                    Toast.makeText(this, "Error in DB Sync.!", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            new Thread(new Runnable() {
                public void run() {
                    ReGetDB();
                }
            }).start();
        }
    }

    /**
     * Uses the shared client in whatever session state it has, under the activity monitor. A
     * failed download returns before the lock flag is raised.
     */
    public synchronized void ReGetDB() {
        if (!ftpclient.ftpDownload(DB_CLOUD_NAME, getFilesDir() + DB_LOCAL_NAME))
            return;
        try {
            LockShowCkt = true;
            copy(getFilesDir() + DB_LOCAL_NAME, getFilesDir() + DB_FAST_LOCAL_NAME);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens LoginActivity with AutoConnect set to "0" and stops the periodic sync as the calendar
     * button does.
     */
    public void OnSettingsClick() {
        ShowDialog("Loading Settings...");
        myTimer.cancel();
        intent = new Intent(this, LoginActivity.class);
        intent.putExtra("AutoConnect", "0");
        startActivity(intent);
    }

    public boolean waitForEndTimer(int timeout) {
        // Time is counted in sleep steps, not by the clock, so the real wait can run longer than
        // timeout. For 2000 there are at most 400 checks; an interrupted sleep still counts as 5
        // ms.
        int timeSpent = 0;
        while ((timeSpent < timeout) && (EndMethod==false)) {
            try {
                Log.d("HOME ACTIVITY", "time spent: " + timeSpent);
                Thread.sleep(5);
            } catch (Exception e) {
            }
            timeSpent += 5;
        }
        return EndMethod;
    }



    // Waits until the database lock is released or the timeout elapses
    public boolean waitForLockDB(int timeout) {
        // Returns true once the flag is false. For 5000 there are at most 1000 sleeps of 5 ms; the
        // step is counted before sleeping, which gives the same bound.
        int timeSpent = 0;
        while ((timeSpent < timeout) && (LockShowCkt == true)) {
            try {
                timeSpent += 5;
                Thread.sleep(5);
            } catch (Exception e) {
            }
        }
        return !LockShowCkt;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_help) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.help_dialog);
            dialog.setTitle(AlchimisitaTitle);
            // set the custom dialog components - text and button
            TextView text_title = dialog.findViewById(R.id.help_title);
            text_title.setText(helpTitleString);
            TextView text = dialog.findViewById(R.id.help_text);
            text.setMovementMethod(new ScrollingMovementMethod());
            // The two-argument fromHtml exists from API 24 (N); older devices use the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                text.setText(Html.fromHtml(helpString, Html.FROM_HTML_MODE_LEGACY));
            } else {
                text.setText(Html.fromHtml(helpString));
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
            // Closes this activity and those below it in the task with the same affinity; exit and
            // settings then fall through to the superclass call.
            finishAffinity();
        }
        if (id == R.id.action_settings) {
            OnSettingsClick();
        }

        return super.onOptionsItemSelected(item);
    }

    //---------------------------------
    @Override
    protected void onResume() {
        // Dismisses the loading dialog left from launching another screen and runs a fresh pass,
        // so the data is current on return; on first start this adds a pass after onCreate's.
        super.onResume();
        HideDialog();
        RunTimerMethod();
    }


    protected void onPause() {
        super.onPause();
    }

    // Stops the timer and closes the FTP connection
    @Override
    public void onDestroy() {
        stopUpdates();
        super.onDestroy();
    }


    /**
     * The disconnect runs on its own thread because network calls are not allowed on the main
     * thread; the timer is cancelled, its cancelled tasks purged and the reference dropped.
     */
    private void stopUpdates() {
        try {
            final Thread Exit = new Thread(new Runnable() {
                public void run() {
                    ftpclient.ftpDisconnect();
                }
            });
            Exit.start();
            myTimer.cancel();
            myTimer.purge();
            myTimer = null;
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
        }
    }

    /**
     * Left empty so the back button does nothing here; the menu's exit item is the way out.
     */
    @Override
    public void onBackPressed() {
    }
    //---------------------------------

}
