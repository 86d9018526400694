/*
 * Process-wide mutable state: package and item arrays, download progress values, a purchase flag
 * and preference keys. setBuyAllVal and clearBuyAllVal keep gBought, the stored KEY_BUY_ALL value
 * and each item's state in ZenteRaDao in step; both index gItemData up to gMaxCNum, so the array
 * must already hold at least that many items. openProgress and closeProgress manage a single
 * dialog in gProgress.
 */
package com;

import alipay.BaseHelper;

import android.app.ProgressDialog;
import android.content.Context;

import zentera.ZenteRa;
import zentera.ZenteRaDao;
import zentera.PackInfo;

public class GlobalData {
    public   static boolean gAppExit = false;
    public   static PackInfo[] gPackInfo = null;
    public   static ZenteRa[] gItemData = null;
    public   static int   gCurDownloadCNo = -1;
    public   static  int   gBought = 0;
    public   static  long  gDownloadSpeed = 0;
    public  static ProgressDialog gProgress = null;
    public  static String[] gItemDownloadFile = null;
    public  static int  gPrg =0;
    public  static  int  gMaxCNum=12;
    public static final int gFreeWeekCount=3;
    /**
     * Preference keys used with XHZ.setIntValueByKey.
     */
    public    static  String KEY_BUY_ALL  = "key_buyall";
    public    static  String KEY_PLAY_MODE  = "key_playmode";
    public    static  String KEY_ANDSWER_PROMPT  = "key_ans_prompt";
    public    static  String KEY_WRONG_SOUND_NO  = "key_wrong_sound_no";
    public    static  String KEY_EXAM_DEGREE  = "key_exam_degree";

    public  static  void setBuyAllVal(Context  context){
        ZenteRaDao zenteRaDao = new  ZenteRaDao(context);
        gBought = 1;
        XHZ.setIntValueByKey(context, GlobalData.KEY_BUY_ALL, 1);
        // Only items in state 1 move to state 2; items in any other state are left as they are and
        // not written back.
        for(int i = 0;i<gMaxCNum;i++){
            if(gItemData[i].getState()==1){
                gItemData[i].setState(2);
                zenteRaDao.update(gItemData[i]);
            }
        }
    }
    public  static  void clearBuyAllVal(Context  context){
        ZenteRaDao zenteRaDao = new  ZenteRaDao(context);
        gBought = 0;
        XHZ.setIntValueByKey(context, GlobalData.KEY_BUY_ALL, 0);
        // Starting at gFreeWeekCount keeps the free items: with 3 and 12, items 3 to 11 are set to
        // state 1 whatever their state, and items 0 to 2 are untouched.
        for(int i = gFreeWeekCount;i<gMaxCNum;i++){
            gItemData[i].setState(1);
            zenteRaDao.update(gItemData[i]);
        }
    }

    public static  void openProgress(Context context,String msg) {
        // While a dialog is held, later calls are ignored, so the message of the first call stays.
        if (gProgress == null) {
            gProgress = BaseHelper.showProgress(context, null, msg, false, true);
        }
    }

    /**
     * Clearing the field lets the next openProgress create a new dialog, also when dismiss throws;
     * that exception is swallowed.
     */
    public static void closeProgress() {
        try {
            if (gProgress != null) {
                gProgress.dismiss();
                gProgress = null;
            }
        } catch (Exception e) {
            gProgress = null;
            e.printStackTrace();
        }
    }
}
