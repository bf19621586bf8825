/*
 * Holds application-wide static state shared by the activities: the title and help text for the
 * help dialog, slots for database file names and directories, login values, the chosen start date
 * with its SharedPreferences keys, adapter child lists, counters and flags, plus a file copy
 * helper. CalendarActivity writes Day, Month and Year, and CocktailsMadeActivity reads them to
 * build its query date. All of these are plain statics, so every activity reads and overwrites the
 * same values.
 */
package elberen.alchimista;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Global {

    static final String AppVersion = "1.05";
    static final String AppDate = "24/01/2018";
    /**
     * Built once at class initialization from AppVersion and AppDate and also embedded in
     * helpString, so changing either constant changes both the dialog title and the help body.
     */
    public static final String AlchimisitaTitle = "Alchimista " + AppVersion + " - " + AppDate;

    //Names and directories for database files
    static String HOST_SERVER;
    static String DATABASE_CLOUD_DIR;

    static String DATABASE_LOCAL_DIR;
    static String DATABASE_ACCOUNTS_NAME;
    static String DB_LOCAL_ACC_NAME;
    static String ACCOUNT_FAST_FILE_NAME;
    static String ACC_FAST_LOCAL_NAME;

    static String DATABASE_CLOUD_ACCOUNT_DIR;
    static String DB_ACCOUNT_NAME;

    static String MAKE_DIR;
    static String DATABASE_FILE_NAME;
    static String DATABASE_FAST_FILE_NAME;
    static String DB_FAST_LOCAL_NAME;
    static String DB_LOCAL_NAME;
    static String DB_CLOUD_NAME;

    static String DATABASE_ACCOUNTS_FILE_NAME;

    static String TXT_INC_FILE_NAME;
    static String TXT_INC_LOCAL_NAME;
    static String TXT_INC_CLOUD_NAME;

    static String PC_FILE_NAME;

    static String MACHINE_ALIAS_FILE_NAME;

    static String Username = "";
    static String Password = "";

    /**
     * An empty string means no user is logged in; CocktailsMadeActivity tests it with equals(""),
     * so it has to stay non-null.
     */
    static String VerifiedUsername = "";
    static int NumUserAccount;

    static final String SaveKey = "SaveKey";

    //Defining TAG
    private static final String TAG = "Global";

    /**
     * Month is stored 1-based: CalendarActivity increments the CalendarView month before saving
     * it, so March arrives as 2 and is stored as 3.
     */
    static int Day;
    static int Month;
    static int Year;
    static final String DayKey = "DayKey";
    static final String MonthKey = "MonthKey";
    static final String YearKey = "YearKey";

    //Standard User Name and Password
    static final String StndUser = "StndUser";
    static final String StndPwd = "StndUser";

    public static final String helpTitleString = "  Quick Help for Alchimista App";

    public static final String helpString = "<h3></h3>" + AlchimisitaTitle + "<h3>Step 1: Login with your credentials</h3>" +
            "<h3>Step 2: Open the Machine page and select one Alchimista mixology machine </h3>" +
            "<h3>Step 3: Open the calendar and choose a starting day </h3>" +
            "<h3>Step 4: Choose the other pages to display data </h3>";

    //Keys Values for SharedPreferences
    static final String UserKey = "UserKey";
    static final String PwdKey = "PwdKey";
    static final String MachineNameKey = "MachineNameKey";
    static final String MachineAliasNameKey = "MachineAliasNameKey";


    /**
     * Given as the child data to the cocktails-made SimpleExpandableListAdapter, which looks up
     * each group's children by group position in this list.
     */
    static List<ArrayList<HashMap<String, String>>> CktMadeChild = new ArrayList<>();

    static List<ArrayList<HashMap<String, String>>> UsersChild = new ArrayList<>();

    static Long AndrNewCounter = 0L;
    static Long AndrPrevCounter = 0L;

    //Allow to manage synchronization usage problems
    static volatile boolean LockShowCkt = false;

    static boolean FtpConnected = false;
    static boolean FirstAttempt = true;

    /** This function copy the file from source string to destination string */
    public static void copy(String StrSrc, String StrDst) throws IOException {
        long timer1 = System.currentTimeMillis();

        //Get the files
        File src = new File(StrSrc);
        File dst = new File(StrDst);

        // The destination is deleted before the transfer starts, so it is gone even when the copy
        // then fails.
        dst.delete();

        //Initialize objects
        FileInputStream inStream = null;
        FileOutputStream outStream = null;

        //Transfer to file
        try {
            // A missing source, an unwritable destination or a failed transfer throws IOException
            // to the caller; the streams are closed and LockShowCkt cleared on every path.
            inStream = new FileInputStream(src);
            outStream = new FileOutputStream(dst);
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            // One transferTo call copies from offset 0 up to the source size measured at that
            // moment.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException e) {
            Log.d(TAG, "Can't copy file!");
            throw e;
        } finally {
            if (inStream != null)
                inStream.close();
            if (outStream != null)
                outStream.close();
            //Unlock
            LockShowCkt = false;
        }

        // Taken before the wait below, so the logged time covers only the transfer and the closing
        // of the streams.
        long timer2 = System.currentTimeMillis();

        //Block until the destination file exists
        while (!dst.exists()) ;

        //Print Time
        Log.d(LoginActivity.class.getSimpleName(), "Time elapsed for copying file: " + (timer2 - timer1) + "ms");
    }

}
