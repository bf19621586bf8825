/*
 * Splash screen that, after timeout milliseconds, opens LoginActivity with a Startup flag and
 * finishes itself. Before that delay starts, ReinitFileNames loads the saved machine name and
 * alias from default SharedPreferences into Global and derives every local and cloud file path
 * from them, so those fields are already set when the login screen opens.
 */
package elberen.alchimista;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

public class start extends Activity {

    //Define Timeout variable
    int timeout = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Runs before the delayed post, so every Global path is filled before LoginActivity can
        // start.
        ReinitFileNames();

        //Select a time equal to TIMEOUT before changing Activity
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //Start Activity Login
                Intent i = new Intent(start.this, LoginActivity.class);
                // Sent as a boolean extra, unlike the string AutoConnect extra used elsewhere.
                i.putExtra("Startup", true);
                startActivity(i);
                // Removes the splash from the back stack, so Back from login does not return here.
                finish();
            }
        }, timeout);
    }

    public void ReinitFileNames() {

        //Read in memory previous Settings on Machine Name, Pass, etc.
        SharedPreferences retrievep = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        Global.PC_FILE_NAME = retrievep.getString(Global.MachineNameKey, "");
        Global.MACHINE_ALIAS_FILE_NAME = retrievep.getString(Global.MachineAliasNameKey, "");

        //Init variables with file name of the current machine
        Global.DATABASE_FILE_NAME = Global.PC_FILE_NAME + ".db";
        Global.DATABASE_FAST_FILE_NAME = Global.PC_FILE_NAME + "_FAST.db";
        Global.TXT_INC_FILE_NAME = Global.PC_FILE_NAME + ".txt";
        Global.DATABASE_LOCAL_DIR = "/ELBEREN/";
        // Cloud files sit in a per-machine folder, e.g. "/DB Customers/M1/".
        Global.DATABASE_CLOUD_DIR = "/DB Customers/" + Global.PC_FILE_NAME + "/";
        Global.DATABASE_CLOUD_ACCOUNT_DIR = "/DB Customers/";
        // Account file names do not depend on the machine name, so every machine uses the same
        // "Accounts.db" and "Accounts_FAST.db".
        Global.DATABASE_ACCOUNTS_NAME = "Accounts";
        Global.DATABASE_ACCOUNTS_FILE_NAME = Global.DATABASE_ACCOUNTS_NAME + ".db";
        Global.ACCOUNT_FAST_FILE_NAME = Global.DATABASE_ACCOUNTS_NAME + "_FAST.db";

        Global.MAKE_DIR = "ELBEREN";
        Global.HOST_SERVER = "db-server.example";

        // The full paths are built only after all their parts are set, for example
        // "/ELBEREN/M1.db".
        Global.DB_LOCAL_NAME = Global.DATABASE_LOCAL_DIR + Global.DATABASE_FILE_NAME;
        Global.DB_FAST_LOCAL_NAME = Global.DATABASE_LOCAL_DIR + Global.DATABASE_FAST_FILE_NAME;
        // E.g. "/DB Customers/M1/M1.db".
        Global.DB_CLOUD_NAME = Global.DATABASE_CLOUD_DIR + Global.DATABASE_FILE_NAME;

        Global.TXT_INC_LOCAL_NAME = Global.DATABASE_LOCAL_DIR + Global.TXT_INC_FILE_NAME;
        Global.TXT_INC_CLOUD_NAME = Global.DATABASE_CLOUD_DIR + Global.TXT_INC_FILE_NAME;
        Global.DB_LOCAL_ACC_NAME = Global.DATABASE_LOCAL_DIR + Global.DATABASE_ACCOUNTS_FILE_NAME;
        // Gives "/DB Customers/Accounts.db", outside any machine folder.
        Global.DB_ACCOUNT_NAME = Global.DATABASE_CLOUD_ACCOUNT_DIR + Global.DATABASE_ACCOUNTS_FILE_NAME;

        Global.ACC_FAST_LOCAL_NAME = Global.DATABASE_LOCAL_DIR + Global.ACCOUNT_FAST_FILE_NAME;
    }
}
