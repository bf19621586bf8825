/*
 * Holds one user's fields together with the users table and column names used to read and write
 * them.
 */
package elberen.alchimista;

public class Users {

    public String name, pwd, rfid, rfid_pwd;
    public int num_ckt, level, tot_to_vip;
    public float tot_cost, tot_income;
    /**
     * TABLE and TBL_USERS hold the same table name.
     */
    public static final String TABLE = "users";

    // Labels table name
    public static final String TBL_USERS = "users";

    // Labels Table Columns names
    public static final String key_name = "user_name";
    public static final String key_level = "user_level";
    public static final String key_pwd = "user_pwd";
    public static final String key_rfid = "user_rfid";
    public static final String key_rfid_pwd = "user_rfid_pwd";
    public static final String key_num_ckt = "user_num_ckt";
    public static final String key_tot_cost = "user_tot_cost";
    public static final String key_tot_income = "user_tot_income";
    public static final String key_tot_to_vip = "user_tot_to_vip";

    /**
     * Static, so a single level string is shared by all Users instances instead of being kept per
     * user.
     */
    public static String str_level;

}
