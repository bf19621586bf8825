/*
 * Login screen that takes a user name and password, saves or clears them in shared preferences,
 * and opens an FTP session on a worker thread before starting the home screen. Buttons start
 * worker threads that disconnect, upload a fixed text file or download the database. Each worker
 * reports back by sending a code to the handler, which shows a toast on the main thread. A
 * successful login also starts a second thread that reconnects the shared client with its own
 * account, fetches the account database and copies it to a second local file. The FTP client is
 * public and static, and login state lives in Global fields.
 */
package elberen.alchimista;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

import java.io.File;
import java.io.IOException;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onCreate to the base context and passed to ftpUpload.
     */
    private Context cntx = null;
    /**
     * Serves both as the local file name under files/ELBEREN and as the remote name in the upload.
     */
    private static final String TEMP_FILENAME = "TAGtest.txt";
    private Button btnExit, btnQuery ;
    private Button btnOffline, btnSyncDB;
    private ImageButton btnOnline;
    private Button btnUploadFile;
    private EditText edtUserName, edtPassword;
    private CheckBox check_saveID;
    /**
     * Replaced by a new client on every onCreate, so other classes reading it see the most recent
     * instance.
     */
    public static FtpFunctions  ftpclient = null;
    private Intent intent;
    /**
     * The login worker thread writes this before sending DISP_MSG, and the handler reads it only
     * when the message is processed.
     */
    private CharSequence Disp_msg;
    LineGraphSeries<DataPoint> series;
    private static final String TAG = "LoginActivity";

    /**
     * Values for Message.what. Any code not matched in handleMessage, such as UPL_FAIL or
     * SHOW_DIALOG, falls through to the generic failure toast.
     */
    public static final int GET_FILE_LIST = 0;
    public static final int SHOW_DIALOG   = 1;
    public static final int UPL_OK        = 2;
    public static final int DISCON        = 3;
    public static final int DOWNL_FILE    = 4;
    public static final int DISP_MSG      = 5;
    public static final int DB_SYNC_OK    = 6;
    public static final int DB_SYNC_ERR   = 7;
    public static final int UPL_FAIL      = -1;

    // Message Handler class that supports buffering up of messages.
    private Handler handler = new Handler()
    {
        // Allows messages to be sent to the Handler via the network threads
        @Override
        public void handleMessage(Message msg)
        {
            // The handler is created with the activity on the main thread, so worker threads can
            // post codes here and the toasts are shown on that thread.
            if (msg.what==GET_FILE_LIST)
            {
                // Starts a new listing thread, which sends SHOW_DIALOG when it finishes.
                getFTPFileList();
            }
            else if (msg.what==UPL_OK)
            {
                Toast.makeText(LoginActivity.this, "Uploaded Successfully!", Toast.LENGTH_SHORT).show();
            }
            else if (msg.what==DISCON)
            {
                Toast.makeText(LoginActivity.this, "Disconnected Successfully!", Toast.LENGTH_SHORT).show();
            }
            else if (msg.what==DISP_MSG)
            {
                // Shows whatever Disp_msg holds when the message is processed, not what it held
                // when the message was sent.
                Toast.makeText(LoginActivity.this, Disp_msg, Toast.LENGTH_SHORT).show();
            }
            else if (msg.what==DB_SYNC_OK)
            {
                Toast.makeText(LoginActivity.this, "Database Synchronized", Toast.LENGTH_SHORT).show();
            }
            else if (msg.what==DB_SYNC_ERR)
            {
                Toast.makeText(LoginActivity.this, "Error in DB Sync.!", Toast.LENGTH_SHORT).show();
            }

            else// Not good
            {
                // Reached by UPL_FAIL (-1), SHOW_DIALOG and DOWNL_FILE.
                Toast.makeText(LoginActivity.this, "Unable to Perform Action!", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * True from API 23 up, since LOLLIPOP_MR1 is API 22.
     */
    protected boolean shouldAskPermissions() {
        return (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    @TargetApi(23)
    protected void askPermissions() {
        String[] permissions = {
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
        };
        // The request code comes back in the permission-result callback and identifies this
        // request.
        int requestCode = 200;
        requestPermissions(permissions, requestCode);
    }

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
            ActionBar mActionBar = getSupportActionBar();
            mActionBar.setDisplayShowTitleEnabled(false);
        progressDialog = new ProgressDialog(this);
        Bundle extras = getIntent().getExtras();
        // With extras, Startup true hides the Up arrow and anything else shows it. Without extras,
        // the action bar keeps its default.
        if (extras != null) {
           boolean StartUp = extras.getBoolean("Startup");
            if (StartUp == true)
                mActionBar.setDisplayHomeAsUpEnabled(false);
            else
                mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Makes sure files/ELBEREN exists before the upload button reads the temp file from it.
        createElbeRenDir();
        cntx=getBaseContext(); // context
        edtUserName=findViewById(R.id.editUserName);
        edtPassword=findViewById(R.id.editPassword);
        btnOffline = findViewById(R.id.btnOffline);
        btnSyncDB = findViewById(R.id.btnSyncDB);
        btnUploadFile =findViewById(R.id.btnUploadFile);
        btnExit=findViewById(R.id.btnExit);
        btnQuery =findViewById(R.id.btnQuery);
        btnOnline = findViewById(R.id.btnOnline);
        check_saveID = findViewById(R.id.check_saveID);

        btnUploadFile.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        btnOnline.setOnClickListener(this);
        btnOffline.setOnClickListener(this);
        btnSyncDB.setOnClickListener(this);
        btnQuery.setOnClickListener(this);
        check_saveID.setOnClickListener(this);
        ftpclient=new FtpFunctions();

        // Keys never saved read as empty strings and false. Store is false, so the preferences are
        // only shown in the widgets, not rewritten.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String username = prefs.getString(Global.UserKey, "");
        String password = prefs.getString(Global.PwdKey, "");
        boolean SaveON  = prefs.getBoolean(Global.SaveKey, false);
        onNewSettings (false, username, password, SaveON);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The settings item is shown but cannot be chosen on this screen.
        MenuItem item = menu.findItem(R.id.action_settings);
        item.setEnabled(false);
        return true;
    }


    public void onClick(View src) {
        switch (src.getId()) {
            case R.id.btnOnline:
                // The wait dialog is shown before connectToFTP validates the fields and starts the
                // connection thread.
                if(isOnline(this)){
                    ShowDialog( "Logging in...");
                    connectToFTP();
                }
                else {
                    Toast.makeText(LoginActivity.this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btnExit:
                finish();
                break;

            case R.id.btnOffline:
                Toast.makeText(LoginActivity.this, "Disconnecting...", Toast.LENGTH_SHORT).show();

                // FTP calls run off the main thread. DISCON is sent whatever ftpDisconnect
                // returns.
                new Thread(new Runnable() {
                    public void run() {
                        ftpclient.ftpDisconnect();
                        handler.sendEmptyMessage(DISCON);
                    }
                }).start();

                break;

            case R.id.btnUploadFile:
                Toast.makeText(LoginActivity.this, "Uploading...", Toast.LENGTH_SHORT).show();

                new Thread(new Runnable() {
                    public void run() {
                        // Uploads getFilesDir()/ELBEREN/TAGtest.txt into the remote root "/", and
                        // reports the boolean result as UPL_OK or UPL_FAIL.
                        if(ftpclient.ftpUpload(
                                getFilesDir()+"/ELBEREN/"+TEMP_FILENAME,
                                TEMP_FILENAME, "/", cntx)) {
                            Log.d(TAG, "Upload success");
                            handler.sendEmptyMessage(UPL_OK);
                        }else {
                            Log.d(TAG, "Upload failed");
                            handler.sendEmptyMessage(UPL_FAIL);
                        }
                    }
                }).start();
                break;

            case R.id.btnSyncDB:
                new Thread(new Runnable() {
                    public void run() {
                        // The local copy is made only if the download returns true. An IOException
                        // from the copy turns status false, so one message reports both steps.
                        boolean status = ftpclient.ftpDownload(
                                Global.DB_CLOUD_NAME,
                                getFilesDir() + Global.DB_LOCAL_NAME);
                        try {
                            if (status) {
                                // Set before the copy. MachineListActivity.waitForLockDB polls
                                // this flag until it is cleared.
                                Global.LockShowCkt = true;
                                Global.copy(getFilesDir() + Global.DB_LOCAL_NAME, getFilesDir() + Global.DB_FAST_LOCAL_NAME);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            status = false;
                        }

                        if (status)
                            handler.sendEmptyMessage(DB_SYNC_OK);
                        else
                            handler.sendEmptyMessage(DB_SYNC_ERR);

                    }
                }).start();
                break;

            case R.id.btnQuery:
                intent = new Intent(this, CocktailsMadeActivity.class);
                startActivity(intent);

                break;

            case R.id.check_saveID:
                // Unchecking clears the stored name, password and machine name at once and empties
                // the fields. Checking stores nothing until the next login that passes validation.
                if (!check_saveID.isChecked()) {
                    onNewSettings (true, "", "", check_saveID.isChecked());
                }
                break;
        }// switch
    }

    /**
     * Reads the trimmed fields into Global, rejects empty ones, saves them according to the
     * checkbox, then connects on port 21 in a worker thread.
     */
    public void connectToFTP(){
        //get the user name and password from the text fields
        Global.Username    = edtUserName.getText().toString().trim();
        Global.Password  = edtPassword.getText().toString().trim();

        try {
            // For example, "  " trims to "" with length 0, so the user is asked for a name.
            if (Global.Username.length() < 1) Toast.makeText(LoginActivity.this, "Please Enter User Name!", Toast.LENGTH_SHORT).show();
            else if (Global.Password.length() < 1) Toast.makeText(LoginActivity.this, "Please Enter Password!", Toast.LENGTH_SHORT).show();
            else {
                // Settings are written before the connection is tried, so a failed login still
                // leaves them stored.
                onNewSettings(true, Global.Username, Global.Password, check_saveID.isChecked());
                new Thread(new Runnable() {
                public void run() {
                    boolean status = ftpclient.ftpConnect(Global.HOST_SERVER, Global.Username, Global.Password, 21);
                    if (status == true) {
                        Global.FtpConnected = true;
                        Disp_msg = "Connection Success";
                        Global.VerifiedUsername = Global.Username;
                        // SyncAccountDB starts its own thread, so HomeActivity starts without
                        // waiting for the account database.
                        SyncAccountDB();
                        HideDialog();
                        Intent i = new Intent(LoginActivity.this, HomeActivity.class);
                        i.putExtra("LoginOk", Global.VerifiedUsername);
                        // HomeActivity receives the verified name under the extra key "LoginOk".
                        startActivity(i);

                    } else {
                        Global.FtpConnected = false;
                        Global.VerifiedUsername = "";
                        Disp_msg = "Connection failed";
                        handler.sendEmptyMessage(DISP_MSG);
                        HideDialog();
                    }

                }
            }).start();
            }
        }
        catch (Exception e) {
            // Only exceptions thrown on the calling thread land here. The worker thread's body is
            // not covered by this catch.
            System.err.println("Error: "+ e.getMessage());
        }
    }

    /**
     * Store false only refreshes the three widgets. Store true also writes the preferences, and
     * Save false clears the user, password and machine name keys along with Global.PC_FILE_NAME.
     * commit writes synchronously.
     */
    private void onNewSettings (boolean Store, String User, String Pwd, boolean Save) {
 // saves the user entered User Name and Password in shared preferences
        if (Store) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            if (Save) {
                editor.putString(Global.UserKey, User);
                editor.putString(Global.PwdKey, Pwd);
            } else {
                editor.putString(Global.UserKey, "");
                editor.putString(Global.PwdKey, "");
                editor.putString(Global.MachineNameKey, "");
                Global.PC_FILE_NAME = "";
            }
            editor.putBoolean(Global.SaveKey, Save);
            editor.commit();
        }
        edtUserName.setText(User);
        edtPassword.setText(Pwd);
        check_saveID.setChecked(Save);
    }

    /**
     * Shows a toast, lists DATABASE_CLOUD_DIR on a worker thread, then sends SHOW_DIALOG.
     */
    private void getFTPFileList() {
        Toast.makeText(LoginActivity.this, "Getting Files...", Toast.LENGTH_SHORT).show();

        new Thread(new Runnable() {
            public void run() {
                ftpclient.ftpPrintFilesList(Global.DATABASE_CLOUD_DIR);
                handler.sendEmptyMessage(SHOW_DIALOG);
            }
        }).start();
    }

    /**
     * mkdirs also creates missing parents. Its result and any exception are not passed to the
     * caller.
     */
    public void createElbeRenDir()
    {
        try {
            //Create the ELBEREN directory in the app's files dir
            File root = new File(getFilesDir(), Global.MAKE_DIR);
            if(!root.exists())
            {
                root.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as offline.
     */
    private boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }


    /**
     * Connects the shared client with its own fixed account, not the user's. It downloads
     * DB_ACCOUNT_NAME only if the connection succeeded, and copies it only if the download
     * succeeded. Only a copy IOException is reported, as DB_SYNC_ERR; connect or download failures
     * pass silently. The client is disconnected in every case.
     */
    public void SyncAccountDB() {
        try {
            new Thread(new Runnable() {
                public void run() {
                    boolean status = ftpclient.ftpConnect(Global.HOST_SERVER, "FTP_USER_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER", 21);

                    if (status)
                        status = ftpclient.ftpDownload(
                            Global.DB_ACCOUNT_NAME,
                            getFilesDir() + Global.DB_LOCAL_ACC_NAME);

                    if (status) {
                        try {
                            // Raised before the copy, as in the database sync.
                            Global.LockShowCkt = true;
                            Global.copy(getFilesDir() + Global.DB_LOCAL_ACC_NAME,
                                        getFilesDir() + Global.ACC_FAST_LOCAL_NAME);
                        } catch (IOException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(DB_SYNC_ERR);
                        }
                    }
                    ftpclient.ftpDisconnect();

                }
            }).start();
        }
        catch (Exception e) {
            System.err.println("Error: "+ e.getMessage());
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Decides whether the framework also handles the item. Help returns true directly.
        boolean CallSuper = true;

        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_help) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.help_dialog);
            dialog.setTitle(Global.AlchimisitaTitle);
            TextView mTextView = dialog.findViewById(R.id.help_title);
            mTextView.setText(Global.helpTitleString);
            TextView HelpText = dialog.findViewById(R.id.help_text);
            HelpText.setMovementMethod(new ScrollingMovementMethod());
            // The flags overload of Html.fromHtml exists from API 24. Older versions use the
            // one-argument form.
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
            finish();
            // Terminates the process right after finish is requested.
            System.exit(0);
            CallSuper = false;
        }
        else if (id == android.R.id.home) {
            CallSuper = true;
            // The wait dialog is shown, then super handles Up. onDestroy dismisses the dialog when
            // the screen goes away.
            ShowDialog("Please Wait...");
        }
        return (CallSuper) ? super.onOptionsItemSelected(item) : true;

    }

    /**
     * Posts to the main thread so worker threads can call it. The same progressDialog instance is
     * reused each time.
     */
    public void ShowDialog(final String message) {
        this.runOnUiThread(new Runnable() {
            public void run() {

                progressDialog.setMessage(message);
                progressDialog.show();
            }
        });
    }

    public void HideDialog() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Back is ignored. The screen is left through Exit, the menu or Up.
     */
    @Override
    public void onBackPressed() {
        // do nothing

    }

    @Override
    protected void onDestroy() {
        // Up shows the wait dialog and then leaves this page
        progressDialog.dismiss();
        // Dismissing first keeps a still-showing dialog from leaking its window when the activity
        // is destroyed.
        super.onDestroy();
    }

}
