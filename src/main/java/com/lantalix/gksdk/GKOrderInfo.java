/*
 * Order a game passes to pay, carried to GKPayHandleActivity as Gson JSON, so the field names are
 * the JSON keys.
 */
package com.lantalix.gksdk;

public class GKOrderInfo {
    public String product_id;
    public String product_order_no;
    public String subject;
    public String total;
    public String game_area;
    public String game_level;
    public String game_role_id;
    public String game_role_name;
    public String extras_params;
    public boolean is_subs;
}
