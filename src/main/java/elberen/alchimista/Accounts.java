package elberen.alchimista;

/** Class to represent light data table: Here are defined tables and fields for database */
public class Accounts {
    //Constant that defines Users and Aliases Table Table
    public static final String TBL_ACC_MCHN = "Machines";
    /**
     * Machine names and their aliases are kept in separate tables.
     */
    public static final String TBL_ACC_ALIAS = "Alias";

    //Constants that defines the fields for user accounts
    public static final String key_UserName = "UserName";
    public static final String key_Name = "Name";
    public static final String key_Pwd = "Pwd";
    public static final String key_Level = "Level";
    public static final String key_MachineName = "MachineName";

    //Constants that defines the fields for machine aliases
    public static final String key_AliasMachineName = "MachineName";
    /**
     * The alias table's machine column has the same name, MachineName, as the field in Machines.
     */
    public static final String key_AliasMachineAlias = "MachineAlias";

    //Variables for login page
    public static String UserName;
    /**
     * These statics hold a single set of login values for the whole process, shared by every
     * activity.
     */
    public static String Name;
    public static String MachineName;
    public static String MachineNameAlias;
    public static String Pwd;
    public static String Level;
    public static Integer NumMchn;
}
