/*
 * Package-name constants, mostly three per app with one value per channel suffix (pub, mi,
 * xhz-style xtc); czxtd has only a pub entry. Platconst compares the running package name against
 * the pub and mi values of most groups to choose tecentBuglyAppID.
 */
package com;

public class AppPackname {

    public final static String xskj_pub = "cn.lanbedor.xskjpub";
    public final static String xskj_mi = "cn.lanbedor.xskjmi";
    /**
     * Platconst checks no xtc value, so an xtc package leaves tecentBuglyAppID empty.
     */
    public final static String xskj_xtc = "cn.lanbedor.xskjxtc";

    public final static String swkd1_pub = "cn.lanbedor.swkd1pub";
    public final static String swkd1_mi = "cn.lanbedor.swkd1mi";
    public final static String swkd1_xtc = "cn.lanbedor.swkd1xtc";

    public final static String swkd2_pub = "cn.lanbedor.swkd2pub";
    public final static String swkd2_mi = "cn.lanbedor.swkd2mi";
    public final static String swkd2_xtc = "cn.lanbedor.swkd2xtc";

    public final static String swkd3_pub = "cn.lanbedor.swkd3pub";
    public final static String swkd3_mi = "cn.lanbedor.swkd3mi";
    public final static String swkd3_xtc = "cn.lanbedor.swkd3xtc";

    /**
     * All three swdbz constants hold the same string with no channel suffix; Platconst matches
     * swdbz packages by literal suffixed strings instead of these.
     */
    public final static String swdbz_pub = "cn.lanbedor.swdbz";
    public final static String swdbz_mi = "cn.lanbedor.swdbz";
    public final static String swdbz_xtc = "cn.lanbedor.swdbz";

    public final static String sxs_pub = "cn.lanbedor.sxspub";
    public final static String sxs_mi = "cn.lanbedor.sxsmi";
    public final static String sxs_xtc = "cn.lanbedor.sxsxtc";

    public final static String lqs_pub = "cn.lanbedor.lqspub";
    public final static String lqs_mi = "cn.lanbedor.lqsmi";
    public final static String lqs_xtc = "cn.lanbedor.lqsxtc";

    /**
     * No Platconst branch uses this value.
     */
    public final static String czxtd_pub = "cn.lanbedor.cztube";

    public final static String xhzjc_pub = "cn.lanbedor.xhzjcpub";
    public final static String xhzjc_mi = "cn.lanbedor.xhzjcmi";
    public final static String xhzjc_xtc = "cn.lanbedor.xhzjcxtc";

    public final static String xhztg_pub = "cn.lanbedor.xhztgpub";
    public final static String xhztg_mi = "cn.lanbedor.xhztgmi";
    public final static String xhztg_xtc = "cn.lanbedor.xhztgxtc";

}
