/*
 * Names the vips table and its columns, with a name kept per instance and one static count shared
 * by all.
 */
package elberen.alchimista;

public class Vip {

    public String vip_name;
    public static int vip_num_ckt;
    public static final String TABLE = "vips";

    // Labels Table Columns names
    public static final String key_vip_name = "vip_name";
    public static final String key_num_ckt = "vip_num_ckt";

}
