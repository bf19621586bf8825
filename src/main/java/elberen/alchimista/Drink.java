package elberen.alchimista;

/** Class to represent light data table: Here are defined tables and fields for database */
public class Drink{

    //Global Variables that contain tables names

    //Machine
    public static final String TABLE_DRINKS = "drinks";
    /**
     * Only drinks has a field group below; bottles, tanks, taps and pumps have no column constants
     * in this class.
     */
    public static final String TABLE_BOTTLES = "bottles";
    public static final String TABLE_TANKS = "tanks";
    public static final String TABLE_TAPS = "taps";
    public static final String TABLE_PUMPS = "pumps";

    //Global Variables that contain fields for tanks table

    //Equipment Fields
    public static final String key_dk_en = "dk_en";

    //Fixed Fields
    public static final String key_dk_id = "dk_id";
    public static final String key_dk_name = "dk_name";

    //Variable Fields
    public static final String key_dk_pos = "pos";
    /**
     * Column names match their constants except position, whose column is plain "pos", the same
     * name used in CocktailsMade.
     */
    public static final String key_dk_size = "dk_size";
    public static final String key_dk_cost = "dk_cost";
    public static final String key_dk_oz = "dk_oz";

    //Variable Fields
    public static final String key_dk_ml_erogated = "dk_ml_erogated";
    public static final String key_dk_rem_perc = "dk_rem_perc";

    //Statistic fields
    public static final String key_dk_cost_big_shot = "dk_cost_big_shot";
    /**
     * These are the costs of the two shot sizes.
     */
    public static final String key_dk_cost_small_shot = "dk_cost_small_shot";

    //Global Statics Fields
    //Equipment Fields
    public static int dk_en;

    //Fixed Fields
    public static int dk_id;
    /**
     * These statics hold one drink's values for the whole process, so loading another drink
     * overwrites them.
     */
    public static String dk_name;

    //Variable Fields
    public static int dk_pos;
    public static float dk_size;
    public static float dk_cost;
    public static float dk_oz;

    //Variable fields
    public static float dk_ml_erogated;
    public static float dk_rem_perc;

    //Statistic Fields
    public static float dk_cost_big_shot, dk_cost_small_shot;
}
