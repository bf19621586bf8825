/*
 * Reads the app's SQLite data and turns it into model objects, labelled strings and lists of
 * string maps that list views can show. The constructor builds two helpers: one database holds
 * users, made cocktails, VIPs and drink stock, and the other holds machine accounts and their
 * aliases. Each method opens a readable database, runs parameterised queries, and copies columns
 * into one model object that it reuses across rows. On the normal path it closes its cursors and
 * the database before returning. Queries filtered by a time string compare it as text against
 * TimestampStr. getCktMadeSinceTime and getUsers also rebuild shared lists in Global whose indexes
 * match their returned rows, and getAccCredential stores a machine count in Global.
 */
package elberen.alchimista;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Keeps only the two helper references as instance state; every result is rebuilt from the
 * database on each call, so nothing read earlier is cached here.
 */
public class DBFunctions {

	// DB OBJECT
	private DBHelper dbHelper;
	/**
	 * Helper for the second database, the only one holding the Machines and Alias tables;
	 * getAccCredential is the one method that reads through it, while all other methods use
	 * dbHelper.
	 */
	private DbAccount dbAccounts;

	// USED CONSTRUCTOR
    public DBFunctions(Context context) {
    	// Both helpers are built from the same context, so one DBFunctions instance reaches both
    	// databases.
    	dbHelper = new DBHelper(context);
        dbAccounts = new DbAccount(context);
    }
    // SELECT USER BY LEVEL (LAST MATCHING ROW WINS)
    public Users getUsersByLevel(int Id){
        // Returned unchanged when no row matches, so the caller gets a Users carrying whatever
        // defaults its constructor sets rather than null.
        Users users = new Users();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selectQuery = "SELECT user_name, user_pwd, user_level, user_rfid, user_rfid_pwd FROM users WHERE user_level = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(Id) });
        // looping through all rows
        if (cursor.moveToFirst()) {
            // Every matching row overwrites the same fields. With several users at one level, the
            // result holds the last row the cursor yields, and with no ORDER BY that order is left
            // to SQLite.
            do {
            	users.name = cursor.getString(cursor.getColumnIndex("user_name"));
            	users.pwd = cursor.getString(cursor.getColumnIndex("user_pwd"));
            	users.level = cursor.getInt(cursor.getColumnIndex("user_level"));
            	users.rfid = cursor.getString(cursor.getColumnIndex("user_rfid"));
            	users.rfid_pwd = cursor.getString(cursor.getColumnIndex("user_rfid_pwd"));
            } while (cursor.moveToNext());
        }
        // The fields already hold values copied out of the cursor, so closing the cursor and
        // database here leaves the returned object intact.
        cursor.close();
        db.close();
        return users;
    }
    // SELECT USER BY NAME
    public Users getUsersByName(String Name){
        // Works like getUsersByLevel: no match leaves the defaults in place, and duplicate names
        // resolve to the last row read.
        Users users = new Users();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selectQuery = "SELECT user_name, user_pwd, user_level, user_rfid, user_rfid_pwd FROM users WHERE user_name = ?";
        // The name is passed as a bind argument rather than spliced into the SQL, so quotes inside
        // it are treated as data.
        Cursor cursor = db.rawQuery(selectQuery, new String[] { Name });
        // looping through all rows
        if (cursor.moveToFirst()) {
            do {
            	users.name = cursor.getString(cursor.getColumnIndex("user_name"));
            	users.pwd = cursor.getString(cursor.getColumnIndex("user_pwd"));
            	users.level = cursor.getInt(cursor.getColumnIndex("user_level"));
            	users.rfid = cursor.getString(cursor.getColumnIndex("user_rfid"));
            	users.rfid_pwd = cursor.getString(cursor.getColumnIndex("user_rfid_pwd"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return users;
    }
    
    // SELECT DRINK MADE SINCE POS
    public CocktailsMade getCktMadeSincePos(Integer pos){
        // One object is filled and returned, so this yields a single record, not a list of all
        // rows since pos.
        CocktailsMade cocktailsMade = new CocktailsMade();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selectQuery = "SELECT pos, ck_name, CocktailSize, TimestampStr, vip, user, ck_cost, ck_sold_price, CocktailSizeOz FROM CocktailsMade WHERE pos >= ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(pos) });
        // looping through all rows
        if (cursor.moveToFirst()) {
            // All rows with pos at or above the argument are read, but each overwrites the
            // previous one. For pos 5 over rows 5, 6 and 7 returned in that order, the result is
            // row 7. If nothing matches, the object keeps its defaults.
            do {
            	cocktailsMade.pos = cursor.getInt(cursor.getColumnIndex("pos"));
            	cocktailsMade.ck_name = cursor.getString(cursor.getColumnIndex("ck_name"));
            	cocktailsMade.CocktailSize = cursor.getInt(cursor.getColumnIndex("CocktailSize"));
            	cocktailsMade.TimestampStr = cursor.getString(cursor.getColumnIndex("TimestampStr"));
            	cocktailsMade.vip = cursor.getString(cursor.getColumnIndex("vip"));
            	cocktailsMade.user = cursor.getString(cursor.getColumnIndex("user"));
            	cocktailsMade.ck_cost = cursor.getFloat(cursor.getColumnIndex("ck_cost"));
            	cocktailsMade.ck_sold_price = cursor.getFloat(cursor.getColumnIndex("ck_sold_price"));
            	cocktailsMade.CocktailSizeOz = cursor.getFloat(cursor.getColumnIndex("CocktailSizeOz"));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return cocktailsMade;
    }
    
    // SELECT DRINK MADE AT POS
    public ArrayList<HashMap<String, String>> getCktMadeByPos(Integer pos){
        // Used as a scratch buffer: each row is read into it and then copied into its own map
        // before the next row overwrites it.
        CocktailsMade cocktailsMade = new CocktailsMade();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selectQuery = "SELECT pos, ck_name, CocktailSize, TimestampStr, vip, user, ck_cost, ck_sold_price, CocktailSizeOz FROM CocktailsMade WHERE pos = ?";
        ArrayList<HashMap<String, String>> cktMadeList = new ArrayList<HashMap<String, String>>();
        // Only SQLiteException is caught, and the list built so far is returned, so the caller may
        // receive an empty or partial list.
        try{
	        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(pos) });
	        // looping through all rows and adding to list
	        if (cursor.moveToFirst()) {
	            do {
	            	HashMap<String, String> cktMade = new HashMap<String, String>();
	            	cocktailsMade.pos = cursor.getInt(cursor.getColumnIndex("pos"));
	            	cocktailsMade.ck_name = cursor.getString(cursor.getColumnIndex("ck_name"));
	            	cocktailsMade.CocktailSize = cursor.getInt(cursor.getColumnIndex("CocktailSize"));
	            	cocktailsMade.TimestampStr = cursor.getString(cursor.getColumnIndex("TimestampStr"));
	            	cocktailsMade.vip = cursor.getString(cursor.getColumnIndex("vip"));
	            	cocktailsMade.user = cursor.getString(cursor.getColumnIndex("user"));
	            	cocktailsMade.ck_cost = cursor.getFloat(cursor.getColumnIndex("ck_cost"));
	            	cocktailsMade.ck_sold_price = cursor.getFloat(cursor.getColumnIndex("ck_sold_price"));
	            	cocktailsMade.CocktailSizeOz = cursor.getFloat(cursor.getColumnIndex("CocktailSizeOz"));
	            	// Values are stored already labelled for display. For example, a TimestampStr
	            	// of the stored text T becomes "DATE, TIME: " followed by T.
	            	cktMade.put("TimestampStr", "DATE, TIME: " + cocktailsMade.TimestampStr);
	                // An empty vip or user is shown as ---. The test calls equals on the column
	                // value, so these columns are expected to hold strings, with the empty string
	                // meaning none.
	                cktMade.put("vip", "VIP NAME: " + (cocktailsMade.vip.equals("") ? "---" : cocktailsMade.vip) );
	                cktMade.put("user", "USERNAME: " + (cocktailsMade.user.equals("") ? "---" : cocktailsMade.user));
	                // The label uses the euro sign. Cost is rounded to two decimals in the default
	                // locale, so 3.456 shows as 3.46, or 3,46 where the locale uses a comma.
	                cktMade.put("ck_cost", "COST  [\u20ac]: " + String.format("%.2f", cocktailsMade.ck_cost));
	                // Price and the sizes use plain Float and Integer text instead, so a price of
	                // 5 shows as 5.0 and is not padded to two decimals.
	                cktMade.put("ck_sold_price", "PRICE [\u20ac]: " + String.valueOf(cocktailsMade.ck_sold_price));
	                cktMade.put("CocktailSize", "SIZE  [ml]: " + String.valueOf(cocktailsMade.CocktailSize));
	                cktMade.put("CocktailSizeOz", "SIZE  [Oz]: " + String.valueOf(cocktailsMade.CocktailSizeOz));
	                // adding HashList to ArrayList
	                cktMadeList.add(cktMade);
	            } while (cursor.moveToNext());
	        }
	        cursor.close();
	        db.close();
	    } catch (SQLiteException se ) {
	    	
	    }
        return cktMadeList;
    }

    // COCKTAILS MADE SINCE TIME, NEWEST FIRST
    public ArrayList<HashMap<String, String>> getCktMadeSinceTime(String Time) {
        CocktailsMade cocktailsMade = new CocktailsMade();
        ArrayList<HashMap<String, String>> cktMadeArray = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // TimestampStr is filtered and sorted as text. The since-filter and newest-first order are
        // therefore chronological only if the stored format sorts correctly as a string, such as a
        // zero-padded year-first layout.
        String GetParameters = "SELECT pos, ck_name, CocktailSize, TimestampStr, vip, user, ck_cost, ck_sold_price, CocktailSizeOz FROM CocktailsMade WHERE TimestampStr >= ? order by TimestampStr DESC";
        try{
            // Counts the matching rows first, so the newest row can be numbered with the total and
            // the following rows counted down from it.
            String GetNumCkt  = "SELECT count(*) FROM CocktailsMade WHERE TimestampStr >= ?";
            // GET NUMBER OF COCKTAILS
            Cursor cGetNumCkt = db.rawQuery(GetNumCkt , new String[] {Time });
            if (cGetNumCkt.moveToFirst()) {
                do {
                    // count(*) always returns exactly one row, so this loop runs once and max_pos
                    // holds the number of drinks since Time.
                    cocktailsMade.max_pos = cGetNumCkt.getInt(0);
                } while (cGetNumCkt.moveToNext());
                cGetNumCkt.close();
            }
        	Cursor cursor = db.rawQuery(GetParameters  , new String[] {Time });
        	// Emptied before filling so that entry i of Global.CktMadeChild belongs to entry i of
        	// the returned list. A call that throws leaves this shared list partly rebuilt.
        	Global.CktMadeChild.clear();
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                	HashMap<String, String> cktMade = new HashMap<String, String>();
                    // A fresh one-element list per row, added to Global.CktMadeChild below, so
                    // each returned row has its own child list.
                    ArrayList<HashMap<String, String>> cktMadeList = new ArrayList<HashMap<String, String>>();

                	cocktailsMade.pos = cursor.getInt(cursor.getColumnIndex("pos"));
                    // Post-decrement gives each row the count still remaining. With 3 matching
                    // rows sorted newest first, the newest gets relative_pos 3, the next 2 and the
                    // oldest 1.
                    cocktailsMade.relative_pos = cocktailsMade.max_pos--;
                	cocktailsMade.ck_name = cursor.getString(cursor.getColumnIndex("ck_name"));
                	cocktailsMade.CocktailSize = cursor.getInt(cursor.getColumnIndex("CocktailSize"));
                	cocktailsMade.TimestampStr = cursor.getString(cursor.getColumnIndex("TimestampStr"));
                	cocktailsMade.vip = cursor.getString(cursor.getColumnIndex("vip"));
                	cocktailsMade.user = cursor.getString(cursor.getColumnIndex("user"));
                	cocktailsMade.ck_cost = cursor.getFloat(cursor.getColumnIndex("ck_cost"));
                	cocktailsMade.ck_sold_price = cursor.getFloat(cursor.getColumnIndex("ck_sold_price"));
                	cocktailsMade.CocktailSizeOz = cursor.getFloat(cursor.getColumnIndex("CocktailSizeOz"));
                	// Unlike getCktMadeByPos, values are stored bare with no labels and keyed by
                	// column name. relative_pos is added alongside the database pos.
                	cktMade.put("pos", String.valueOf(cocktailsMade.pos));
                	cktMade.put("relative_pos", String.valueOf(cocktailsMade.relative_pos));
                	cktMade.put("ck_name", cocktailsMade.ck_name);
                	cktMade.put("TimestampStr", cocktailsMade.TimestampStr);
                    cktMade.put("vip", cocktailsMade.vip.equals("")?"---":cocktailsMade.vip);
                    cktMade.put("user", cocktailsMade.user.equals("")?"---":cocktailsMade.user);
                    // Cost keeps two decimals in the default locale, while price and sizes use
                    // default Float and Integer text.
                    cktMade.put("ck_cost", String.format("%.2f", cocktailsMade.ck_cost));
                    cktMade.put("ck_sold_price", String.valueOf(cocktailsMade.ck_sold_price));
                    cktMade.put("CocktailSize", String.valueOf(cocktailsMade.CocktailSize));
                    cktMade.put("CocktailSizeOz", String.valueOf(cocktailsMade.CocktailSizeOz));
                    // adding HashList to ArrayList
                    cktMadeArray.add(cktMade);
                    // The same map object sits in both lists, so a change made through
                    // Global.CktMadeChild also shows in the returned row.
                    cktMadeList.add(cktMade);
                    // adding final list
                    Global.CktMadeChild.add(cktMadeList);
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (SQLiteException se ) {
        	
        }
        return cktMadeArray;
    }

    // USER STATISTICS SINCE TIME
    public ArrayList<HashMap<String, String>> getUsers(String Time) {
        Users users = new Users();
        ArrayList<HashMap<String, String>> usersArray = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Bound to "0", so every user with level 0 or higher is listed, in name order.
        String QueryGetUsers = "SELECT user_name, user_level, user_rfid FROM users where user_level >= ? order by user_name";
        String QueryNumCkt = "SELECT count(*) FROM CocktailsMade WHERE user =? AND TimestampStr >= ?";
        String QueryTotCost = "SELECT sum(ck_cost) FROM CocktailsMade WHERE user =? AND TimestampStr >= ?";
        String QueryTotIncome = "SELECT sum(ck_sold_price) FROM CocktailsMade WHERE user =? AND TimestampStr >= ?";
        // Despite the ck_cost after count(*), this counts rows, because that word is only a column
        // alias. tot_to_vip is therefore the number of this user's drinks that went to any VIP,
        // not a money amount.
        String QueryTotToVIP = "SELECT count(*) ck_cost FROM CocktailsMade WHERE (user =? AND vip != '' AND TimestampStr >= ?)";
        // GET NAME FROM USERS TABLE
        try{
            Cursor cGetUsers = db.rawQuery(QueryGetUsers  , new String[] {"0" });
            // Rebuilt in step with usersArray, so index i in both refers to the same user, and the
            // last index is the without-user summary.
            Global.UsersChild.clear();
            if (cGetUsers.moveToFirst()) {
                do {
                    HashMap<String, String> exp_user = new HashMap<String, String>();
                    ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String, String>>();
                    users.name = cGetUsers.getString(cGetUsers.getColumnIndex("user_name"));
                    users.level = cGetUsers.getInt(cGetUsers.getColumnIndex("user_level"));
                    users.rfid = cGetUsers.getString(cGetUsers.getColumnIndex("user_rfid"));

                    // GET NUMBER OF COCKTAILS
                    Cursor cGetNumCkt = db.rawQuery(QueryNumCkt , new String[] {users.name, Time });
                    if (cGetNumCkt.moveToFirst()) {
                        do {
                        	users.num_ckt= cGetNumCkt.getInt(0);
                        } while (cGetNumCkt.moveToNext());
                        cGetNumCkt.close();
                    }
                    // GET TOTAL COST
                    Cursor cGetTotCost = db.rawQuery(QueryTotCost , new String[] {users.name, Time });
                    if (cGetTotCost.moveToFirst()) {
                        do {
                        	users.tot_cost= cGetTotCost.getFloat(0);
                        } while (cGetTotCost.moveToNext());
                        cGetTotCost.close();
                    }
                    // GET TOTAL INCOME
                    Cursor cGetTotIncome = db.rawQuery(QueryTotIncome , new String[] {users.name, Time });
                    if (cGetTotIncome.moveToFirst()) {
                        do {
                        	users.tot_income = cGetTotIncome.getFloat(0);
                        } while (cGetTotIncome.moveToNext());
                        cGetTotIncome.close();
                    }
                    // GET TOTAL TO VIP
                    Cursor cGetTotToVIP = db.rawQuery(QueryTotToVIP , new String[] {users.name, Time });
                    if (cGetTotToVIP.moveToFirst()) {
                        do {
                        	users.tot_to_vip = cGetTotToVIP.getInt(0);
                        } while (cGetTotToVIP.moveToNext());
                        cGetTotToVIP.close();
                    }
                    // str_level is a static field of Users, so a level outside 0 to 3 keeps the
                    // label set for the previous user or by an earlier call.
                    switch (users.level) {                             
                    case 0:
                        Users.str_level = "LOW";           
                        break;                              
                    case 1:
                        Users.str_level = "MEDIUM";
                        break;
                    case 2:
                        Users.str_level = "HIGH";
                        break;
                    case 3:
                        Users.str_level = "SUPPORT";
                        break;
                    }
                    // An rfid flag of "1" becomes YES and any other value NO. The reused object's
                    // rfid field now holds the label rather than the stored flag.
                    if (users.rfid.equals("1"))
                    	users.rfid = "YES";
                    else
                    	users.rfid = "NO";
                    
                    exp_user.put("user_name", users.name);
                    exp_user.put("user_level", Users.str_level);
                    exp_user.put("user_rfid", users.rfid);
                    exp_user.put("user_num_ckt", String.valueOf(users.num_ckt));
                    exp_user.put("user_tot_cost", String.format("%.2f", users.tot_cost));
                    exp_user.put("user_tot_income", String.format("%.2f", users.tot_income));
                    exp_user.put("user_tot_to_vip", String.valueOf(users.tot_to_vip));
                    // adding HashList to ArrayList
                    usersArray.add(exp_user);
                    usersList.add(exp_user);
                    // Each user also gets a one-element child list, matching the shape used for
                    // Global.CktMadeChild.
                    Global.UsersChild.add(usersList);
                } while (cGetUsers.moveToNext());
                
                // ADD THE DATA OF COCKTAILS MADE WITHOUT USER
                HashMap<String, String> exp_user = new HashMap<String, String>();
                ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String, String>>();
                // The empty name is what gets bound into the four aggregate queries below, so it
                // selects drinks recorded with no user.
                users.name = "";
                users.level = 0;
                Users.str_level = "LOW";           
                // The display value "NO" matches what the loop above produces for non-RFID users.
                users.rfid = "NO";
                // GET NUMBER OF COCKTAILS
                Cursor cGetNumCkt = db.rawQuery(QueryNumCkt , new String[] {users.name, Time });
                if (cGetNumCkt.moveToFirst()) {
                    do {
                    	users.num_ckt= cGetNumCkt.getInt(0);
                    } while (cGetNumCkt.moveToNext());
                    cGetNumCkt.close();
                }
                // GET TOTAL COST
                Cursor cGetTotCost = db.rawQuery(QueryTotCost , new String[] {users.name, Time });
                if (cGetTotCost.moveToFirst()) {
                    do {
                    	users.tot_cost= cGetTotCost.getFloat(0);
                    } while (cGetTotCost.moveToNext());
                    cGetTotCost.close();
                }
                // GET TOTAL INCOME
                Cursor cGetTotIncome = db.rawQuery(QueryTotIncome , new String[] {users.name, Time });
                if (cGetTotIncome.moveToFirst()) {
                    do {
                    	users.tot_income = cGetTotIncome.getFloat(0);
                    } while (cGetTotIncome.moveToNext());
                    cGetTotIncome.close();
                }
                // GET TOTAL TO VIP
                Cursor cGetTotToVIP = db.rawQuery(QueryTotToVIP , new String[] {users.name, Time });
                if (cGetTotToVIP.moveToFirst()) {
                    do {
                    	users.tot_to_vip = cGetTotToVIP.getInt(0);
                    } while (cGetTotToVIP.moveToNext());
                    cGetTotToVIP.close();
                }
                // The display name replaces the empty one, so the list shows a readable label
                // instead of a blank.
                exp_user.put("user_name", "---WITHOUT USER---");
                exp_user.put("user_level", Users.str_level);
                exp_user.put("user_rfid", users.rfid);
                exp_user.put("user_num_ckt", String.valueOf(users.num_ckt));
                exp_user.put("user_tot_cost", String.format("%.2f", users.tot_cost));
                exp_user.put("user_tot_income", String.format("%.2f", users.tot_income));
                exp_user.put("user_tot_to_vip", String.valueOf(users.tot_to_vip));
                // adding HashList to ArrayList
                usersArray.add(exp_user);
                usersList.add(exp_user);
                Global.UsersChild.add(usersList);

            }
            cGetUsers.close();
            db.close();
        } catch (SQLiteException se ) {
        	
        }
        return usersArray;
    }

    // MACHINES OF ACCOUNT
    public ArrayList<HashMap<String, String>> getAccCredential(String Username){
        ArrayList<HashMap<String, String>> MachineListArray = new ArrayList<HashMap<String, String>>();
        Accounts accounts = new Accounts();
        // Reads the accounts database, which is the only place this class queries Machines and
        // Alias.
        SQLiteDatabase db = dbAccounts.getReadableDatabase();
        String selectQuery = "SELECT UserName, MachineName FROM Machines WHERE UserName = ?";
        String GetAlias    = "SELECT MachineAlias FROM Alias WHERE MachineName = ?";
        try{
	        Cursor cursor = db.rawQuery(selectQuery, new String[] { Username });
	        // Reset and then set, by a first pass over the cursor, to the number of machines for
	        // this user. A user with no machines leaves it at 0.
	        Global.NumUserAccount = 0;
	        // counting all rows
	        if (cursor.moveToFirst()) {
	        	 do {
	        		 Global.NumUserAccount++;
	        	} while (cursor.moveToNext());
	        }
	        // looping through all rows and adding to list
	        accounts.NumMchn = 0;
	        // moveToFirst rewinds the same cursor, so the second pass sees the same rows as the
	        // counting pass.
	        if (cursor.moveToFirst()) {
	            do {
	            	HashMap<String, String> SingleMachine = new HashMap<String, String>();
	            	accounts.Name = cursor.getString(cursor.getColumnIndex("UserName"));
	            	accounts.MachineName = cursor.getString(cursor.getColumnIndex("MachineName"));
	            	SingleMachine.put("UserName", accounts.Name);
	            	SingleMachine.put("MachineName", accounts.MachineName);
	            	// Looks up the alias for each machine. With no alias row the map has no
	            	// MachineAlias key at all, and with several alias rows only the first is used.
	            	Cursor cursorAlias = db.rawQuery(GetAlias, new String[] { accounts.MachineName });
	            	if (cursorAlias.moveToFirst()) {
		            	accounts.MachineNameAlias = cursorAlias.getString(cursorAlias.getColumnIndex("MachineAlias"));
	            		SingleMachine.put("MachineAlias", accounts.MachineNameAlias);
	            	}
	            	cursorAlias.close();
	            	MachineListArray.add(SingleMachine);
	            } while (cursor.moveToNext());
	        }
	        cursor.close();
	        db.close();
	    } catch (SQLiteException se ) {
	    	// The error is printed to standard error, and the machines gathered before the failure
	    	// are still returned.
	    	System.err.println( "Error in getting Machine names: " + se.getMessage() );
        }
        return MachineListArray;
    }
    
    // VIP LIST
    public ArrayList<HashMap<String, String>> getVipList(String Time) {
        Vip vip = new Vip();
        ArrayList<HashMap<String, String>> VipListArray = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Bound to the empty string, so VIP rows with no name are skipped.
        String QueryGetVipName = "SELECT vip_name FROM vips WHERE vip_name != ?";
        String QueryGetNumCkt = "SELECT count(*) FROM CocktailsMade WHERE vip =? AND TimestampStr >= ?";
        // GET VIP NAMES
        try{
            Cursor cursor = db.rawQuery(QueryGetVipName, new String[] { "" });
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                	HashMap<String, String> SingleVip = new HashMap<String, String>();
                	vip.vip_name = cursor.getString(cursor.getColumnIndex("vip_name"));
                	Cursor cGetNumCkt = db.rawQuery(QueryGetNumCkt , new String[] {vip.vip_name, Time });
                    // count(*) always yields one row, so every named VIP gets an entry, including
                    // a VIP with 0 cocktails since Time.
                    if (cGetNumCkt.moveToFirst()) {
                        do {
                        	// vip_num_ckt is static on Vip and is read back straight away, so
                        	// every map holds its own copied count.
                        	Vip.vip_num_ckt = cGetNumCkt.getInt(0);
                        } while (cGetNumCkt.moveToNext());
                        cGetNumCkt.close();
                        SingleVip.put("vip_name", String.valueOf(vip.vip_name));
                        SingleVip.put("vip_num_ckt", String.valueOf(Vip.vip_num_ckt));
                        VipListArray.add(SingleVip);
                    }
	            } while (cursor.moveToNext());
	        }
	        cursor.close();
	        db.close();
	    } catch (SQLiteException se ) {
	    	System.err.println( "Error in getting Machine names: " + se.getMessage() );
        }
        return VipListArray;
    }

    // TOTALIZERS
    public String[] getTotalizers(String Time) {
    	// Slot layout: 0 is drinks since Time, 1 is drinks given to a VIP, 2 is total cost, 3 is
    	// total income, and 4 is the cost of VIP drinks. A slot stays null if its cursor has no
    	// row or an exception ends the method first.
    	String[] TotalizerListArray = new String[5];
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String QueryTotCkt       = "SELECT count(*) FROM CocktailsMade WHERE TimestampStr >= ?";
        String QueryTotCktToVip  = "SELECT count(*) FROM CocktailsMade WHERE TimestampStr >= ? AND vip != ''";
        String QueryTotCost      = "SELECT sum(ck_cost) FROM CocktailsMade WHERE TimestampStr >= ?";
        String QueryTotIncome    = "SELECT sum(ck_sold_price) FROM CocktailsMade WHERE TimestampStr >= ?";
        String QueryTotToVIP     = "SELECT sum(ck_cost) FROM CocktailsMade WHERE vip != ''AND TimestampStr >= ?";
        // GET TOTALIZERS
        try{
            // All five cursors are opened before any is read, and each is closed after its own
            // slot is filled.
            Cursor cTotCkt        = db.rawQuery(QueryTotCkt     , new String[] {Time });
            Cursor cTotCktToVip   = db.rawQuery(QueryTotCktToVip, new String[] {Time });
            Cursor cTotCost       = db.rawQuery(QueryTotCost    , new String[] {Time });
            Cursor cTotIncome     = db.rawQuery(QueryTotIncome  , new String[] {Time });
            Cursor cTotToVIP      = db.rawQuery(QueryTotToVIP   , new String[] {Time });
            if (cTotCkt.moveToFirst()) {
            	// The integer count is read as text straight from the cursor, so no formatting is
            	// applied.
            	TotalizerListArray[0] = cTotCkt.getString(0);
                cTotCkt.close();
            }
            if (cTotCktToVip.moveToFirst()) {
            	TotalizerListArray[1] = cTotCktToVip.getString(0);
            	cTotCktToVip.close();
            }
            if (cTotCost.moveToFirst()) {
            	// Money totals are rounded to whole units in the default locale, so 12.6 shows as
            	// 13 and 12.4 as 12.
            	TotalizerListArray[2] = String.format("%.0f", cTotCost.getFloat(0));
            	cTotCost.close();
            }
            if (cTotIncome.moveToFirst()) {
            	TotalizerListArray[3] = String.format("%.0f", cTotIncome.getFloat(0));
            	cTotIncome.close();
            }
            if (cTotToVIP.moveToFirst()) {
            	// Slot 4 sums cost rather than sold price, matching slot 2 but limited to drinks
            	// with a non-empty vip.
            	TotalizerListArray[4] = String.format("%.0f", cTotToVIP.getFloat(0));
            	cTotToVIP.close();
            }
	        db.close();
	    } catch (SQLiteException se ) {
	    	// On failure the message is printed, and the array is returned with any unfilled slots
	    	// left null.
	    	System.err.println( "Error in getting Machine names: " + se.getMessage() );
        }
        return TotalizerListArray;
    }
    
    // GET DRINK PERCENTAGES
    public ArrayList<HashMap<String, String>> getDrinksMountedPerc() {
        Drink drink = new Drink();
        ArrayList<HashMap<String, String>> DrinksMountListArray = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Each of the four queries joins drinks to one holder table on dk_id and keeps the holder
        // rows whose dk_en is 1. The join test in WHERE works the same as an ON clause for an
        // inner join.
        String QueryGetDkFromBottle = "SELECT dk_name FROM drinks INNER JOIN bottles WHERE drinks.dk_id = bottles.dk_id AND bottles.dk_en =?";
        String QueryGetDkFromPumps  = "SELECT dk_name FROM drinks INNER JOIN pumps WHERE drinks.dk_id = pumps.dk_id AND pumps.dk_en =?";
        String QueryGetDkFromTanks  = "SELECT dk_name FROM drinks INNER JOIN tanks WHERE drinks.dk_id = tanks.dk_id AND tanks.dk_en =?";
        String QueryGetDkFromTaps   = "SELECT dk_name FROM drinks INNER JOIN taps WHERE drinks.dk_id = taps.dk_id AND taps.dk_en =?";
        String QueryGetPercFromDrink = "SELECT dk_size, dk_rem_perc, dk_ml_erogated FROM drinks WHERE dk_name =?";
        // GET PERCENTAGES OF DRINKS IN BOTTLES, PUMPS, TANKS AND TAPS
        try{
            // All four holder cursors are opened before any is walked. They are then processed in
            // the order bottles, pumps, tanks, taps, which is the order rows enter the list before
            // sorting.
            Cursor cBottles   = db.rawQuery(QueryGetDkFromBottle, new String[] { "1" });
            Cursor cPumps     = db.rawQuery(QueryGetDkFromPumps, new String[] { "1" });
            Cursor cTanks     = db.rawQuery(QueryGetDkFromTanks  , new String[] { "1" });
            Cursor cTaps      = db.rawQuery(QueryGetDkFromTaps, new String[] { "1" });

            if (cBottles.moveToFirst()) {
                do {
                	// FILL THE ARRAY AND RETURN IT
                	HashMap<String, String> SingleDrink = new HashMap<String, String>();
                	// GET THE DRINK NAME
                	drink.dk_name = cBottles.getString(cBottles.getColumnIndex("dk_name"));
                	// The drink is looked up again by name. If names repeat in the drinks table,
                	// the values from the last matching row are kept.
                	Cursor cPerc = db.rawQuery(QueryGetPercFromDrink  , new String[] {drink.dk_name });
                     if (cPerc.moveToFirst()) {
                         do {
                         	drink.dk_size = cPerc.getInt(0);
                         	// The stored value is divided by 10 and then clamped to 0..100. For
                         	// example, 735 gives 73.5 and shows as "74 %", because %.0f rounds
                         	// half up; 1200 gives 100 and -20 gives 0.
                         	drink.dk_rem_perc = cPerc.getFloat(1)/10;
                         	if (drink.dk_rem_perc < 0)
                         		drink.dk_rem_perc = 0;
                         	if (drink.dk_rem_perc > 100)
                         		drink.dk_rem_perc = 100;
                         	drink.dk_ml_erogated = cPerc.getFloat(2);
                         } while (cPerc.moveToNext());
                         cPerc.close();
                         SingleDrink.put("dk_name", String.valueOf(drink.dk_name));
                         SingleDrink.put("dk_rem_perc", String.format("%.0f",drink.dk_rem_perc) + " %");
                        // adding HashList to ArrayList
                        DrinksMountListArray.add(SingleDrink);
                     }
                } while (cBottles.moveToNext());
            }
            cBottles.close();
            
            // Same steps as for bottles. A drink mounted in more than one holder appears once per
            // holder in the result.
            if (cPumps.moveToFirst()) {
                do {
                	// FILL THE ARRAY AND RETURN IT
                	HashMap<String, String> SingleDrink = new HashMap<String, String>();
                	// GET THE DRINK NAME
                	drink.dk_name = cPumps.getString(cPumps.getColumnIndex("dk_name"));
                	Cursor cPerc = db.rawQuery(QueryGetPercFromDrink  , new String[] {drink.dk_name });
                     if (cPerc.moveToFirst()) {
                         do {
                         	drink.dk_size = cPerc.getInt(0);
                         	drink.dk_rem_perc = cPerc.getFloat(1)/10;
                         	if (drink.dk_rem_perc < 0)
                         		drink.dk_rem_perc = 0;
                         	if (drink.dk_rem_perc > 100)
                         		drink.dk_rem_perc = 100;
                         	drink.dk_ml_erogated = cPerc.getFloat(2);
                         } while (cPerc.moveToNext());
                         cPerc.close();
                         SingleDrink.put("dk_name", String.valueOf(drink.dk_name));
                         SingleDrink.put("dk_rem_perc", String.format("%.0f",drink.dk_rem_perc) + " %");
                        // adding HashList to ArrayList
                        DrinksMountListArray.add(SingleDrink);
                     }
                } while (cPumps.moveToNext());
            }
            cPumps.close();
            // Same per-drink lookup, clamp and formatting for tanks.
            if (cTanks.moveToFirst()) {
                do {
                	// FILL THE ARRAY AND RETURN IT
                	HashMap<String, String> SingleDrink = new HashMap<String, String>();
                	// GET THE DRINK NAME
                	drink.dk_name = cTanks.getString(cTanks.getColumnIndex("dk_name"));
                	Cursor cPerc = db.rawQuery(QueryGetPercFromDrink  , new String[] {drink.dk_name });
                     if (cPerc.moveToFirst()) {
                         do {
                         	drink.dk_size = cPerc.getInt(0);
                         	drink.dk_rem_perc = cPerc.getFloat(1)/10;
                         	if (drink.dk_rem_perc < 0)
                         		drink.dk_rem_perc = 0;
                         	if (drink.dk_rem_perc > 100)
                         		drink.dk_rem_perc = 100;
                         	drink.dk_ml_erogated = cPerc.getFloat(2);
                         } while (cPerc.moveToNext());
                         cPerc.close();
                         SingleDrink.put("dk_name", String.valueOf(drink.dk_name));
                         SingleDrink.put("dk_rem_perc", String.format("%.0f",drink.dk_rem_perc) + " %");
                        // adding HashList to ArrayList
                        DrinksMountListArray.add(SingleDrink);
                     }
                } while (cTanks.moveToNext());
            }
            cTanks.close();
            // Same per-drink lookup, clamp and formatting for taps, the last holder table.
            if (cTaps.moveToFirst()) {
                do {
                	// FILL THE ARRAY AND RETURN IT
                	HashMap<String, String> SingleDrink = new HashMap<String, String>();
                	// GET THE DRINK NAME
                	drink.dk_name = cTaps.getString(cTaps.getColumnIndex("dk_name"));
                	Cursor cPerc = db.rawQuery(QueryGetPercFromDrink  , new String[] {drink.dk_name });
                     if (cPerc.moveToFirst()) {
                         do {
                         	drink.dk_size = cPerc.getInt(0);
                         	drink.dk_rem_perc = cPerc.getFloat(1)/10;
                         	if (drink.dk_rem_perc < 0)
                         		drink.dk_rem_perc = 0;
                         	if (drink.dk_rem_perc > 100)
                         		drink.dk_rem_perc = 100;
                         	drink.dk_ml_erogated = cPerc.getFloat(2);
                         } while (cPerc.moveToNext());
                         cPerc.close();
                         SingleDrink.put("dk_name", String.valueOf(drink.dk_name));
                         SingleDrink.put("dk_rem_perc", String.format("%.0f",drink.dk_rem_perc) + " %");
                        // adding HashList to ArrayList
                        DrinksMountListArray.add(SingleDrink);
                     }
                } while (cTaps.moveToNext());
            }
            cTaps.close();
            
            
	        db.close();
	    } catch (SQLiteException se ) {
	    	// The sort below still runs after a failure, on whatever drinks were collected before
	    	// it.
	    	System.err.println( "Error in getting Drinks percentages: " + se.getMessage() );
        }
        // REORDER THE ARRAY BY ITS STRING FORM
        Collections.sort(DrinksMountListArray, new Comparator<HashMap<String, String>>() {
        
            @Override
            public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
                // Compares the maps' toString forms, such as {dk_name=Gin, dk_rem_perc=50 %},
                // case-sensitively. HashMap does not fix its key order, so whether this orders by
                // name or by percentage text follows the keys' iteration order.
                String p1 = lhs.toString();
                String p2 = rhs.toString();
                
                return  p1.compareTo(p2);
            
            }});

    	// The returned list is sorted in place, so its order differs from the
    	// bottles-pumps-tanks-taps order in which it was filled.
    	return DrinksMountListArray;
    }
}
