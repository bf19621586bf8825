package elberen.alchimista;

/** Class to represent light data table: Here are defined tables and fields for database */
public class CocktailsMade {

    //Cocktails table name
    public static final String TABLE = "CocktailsMade";

    // CocktailsMade Field Table Columns name
    public static final String key_pos = "pos";
    /**
     * pos and relative_pos are separate columns; the list shows relative_pos as the row number.
     */
    public static final String key_relative_pos = "relative_pos";
    public static final String key_ck_name = "ck_name";
    public static final String key_ck_cost = "ck_cost";
    public static final String key_ck_sold_price = "ck_sold_price";
    public static final String key_tot_cost = "tot_cost";
    public static final String key_tot_income = "tot_income";
    public static final String key_user = "user";
    public static final String key_vip = "vip";
    public static final String key_tot_to_VIP = "tot_to_VIP";
    public static final String key_tot_ckt = "tot_ckt";
    public static final String key_tot_ckt_to_vip ="tot_ckt_to_vip";
    public static final String key_TimestampStr = "TimestampStr";
    /**
     * Size is stored twice: in ounces as a float, and as an int in CocktailSize.
     */
    public static final String key_CocktailSizeOz = "CocktailSizeOz";
    public static final String key_CocktailSize = "CocktailSize";

    //Fields of a cocktail made
    public int pos, relative_pos, max_pos;
    /**
     * Together with pos above, these fields hold one row. max_pos has no matching column constant.
     */
    public String ck_name;
    public float ck_sold_price, ck_cost;
    public String user, vip;
    public String TimestampStr;
    public float CocktailSizeOz;
    public int CocktailSize;
}
