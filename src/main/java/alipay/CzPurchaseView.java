/*
 * Shows a full-screen, semi-transparent overlay on a shared root view that sells one product: it
 * downloads a product config, asks whether to buy or restore, signs the user in, checks
 * server-side purchase records, and then either unlocks content locally or starts a payment
 * through AliManager or MiCommplatform. Each step sends an asynchronous CzAndHttpGet request, and
 * that request's listener calls the next step. The steps share state through instance fields such
 * as mSession, mNewBoughtAppKey and mHandleAccountEvent. mThisView doubles as the "overlay still
 * shown" marker: every exit path removes it from mRootView and sets it to null. The static
 * mRootView and mMiPayProcessing are shared by all instances.
 */
package alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.GlobalData;
import com.XHZ;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import home.HomeLayout;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import network.CzAndHttpGet;
import network.CzAsyncHttpListener;
import network.CzHttpNetworkUtils;

/**
 * Acts as both the overlay container and the controller of the whole flow; the login and
 * registration forms are added into it as child layouts.
 */
public class CzPurchaseView extends RelativeLayout {
	/**
	 * Spinner shown while the product config downloads; ConfigDownloadListener removes it and sets
	 * this field to null before parsing.
	 */
	ProgressBar mPb = null;
	/**
	 * Whole-unit price parsed from the config's price line; it stays 0 when no such line exists,
	 * and the config listener then closes the overlay instead of offering a purchase.
	 */
	int mPrice = 0;
	String mProName = null;
	String mProDesc = null;
	String mRemark = null;
	/**
	 * Product code handed to createMiBuyInfo; when it is null, setMiPurchase shows a toast and
	 * closes through the 404 path instead of paying.
	 */
	String mMiPayCode = null;
	/**
	 * Set to this in the constructor and nulled each time the overlay is removed; the many
	 * "if(mThisView != null)" checks stop a second removal once the flow has ended.
	 */
	ViewGroup mThisView = null;
	/**
	 * Holds "purchase" or "restore", set from goPurchase's buttons; later steps use it to choose
	 * dialog texts and whether a missing record leads to payment or just closes.
	 */
	String mHandleAccountEvent = null;
	/**
	 * Session token taken from the second reply line of a login or registration; every later
	 * func=5, 6 and 14 request sends it and includes it in the signature.
	 */
	String mSession = null;
	/**
	 * ANDROID_ID of the device, sent as the mac parameter and folded into the login and
	 * registration signatures; registration also uses it as its user field.
	 */
	String mDeviceId = null;
	/**
	 * Order number read by checkOutTradeNoHistory and then queried by checkHistoryOutTradeNoState;
	 * it is only meaningful between those two calls.
	 */
	String mHistoryOutTradeNo = null;

	String mMiUserInfo;		//	xiaomi user id
	String[] mOldBoughtAppKey;		//	history keys
	String mNewBoughtAppKey;		//	new key
	/**
	 * Guards the Mi callbacks so each login or payment result is handled once; it is reset to
	 * false just before each miLogin and miUniPay call.
	 */
	boolean mMiHandleFinish;

	/**
	 * Several paths cast this to HomeLayout to refresh its calendar, so the root passed to the
	 * constructor must be a HomeLayout.
	 */
	public static ViewGroup mRootView;		//	View容器
	/**
	 * Set true when a Mi login starts and cleared by both handlers when that flow closes the
	 * overlay; being public static, it can be read outside this view.
	 */
	public static boolean mMiPayProcessing = false;
	
	/**
	 * Counter for view ids: each following initializer takes the current value and then increments
	 * it, in declaration order, so LOGIN_LAYOUT_ID is 10 and LOGIN_ERR_HINT is 16.
	 */
	int ID_BEGIN = 10;

	int LOGIN_LAYOUT_ID = ID_BEGIN++;
	int LOGIN_BTN_LOGIN_ID = ID_BEGIN++;
	int LOGIN_BTN_REG_ID = ID_BEGIN++;
	int LOGIN_BTN_CANCEL = ID_BEGIN++;
	int LOGIN_EDIT_ACCOUNT_ID = ID_BEGIN++;
	int LOGIN_EDIT_PSW_ID = ID_BEGIN++;
	int LOGIN_ERR_HINT = ID_BEGIN++;

	/**
	 * Registration ids continue the same counter, running from 17 (REG_LAYOUT_ID) to 23
	 * (REG_ERR_HINT), so they never collide with the login ids.
	 */
	int REG_LAYOUT_ID = ID_BEGIN++;
	int REG_EDIT_ACCOUNT_ID = ID_BEGIN++;
	int REG_EDIT_PSW_ID = ID_BEGIN++;
	int REG_EDIT_PSW_2_ID = ID_BEGIN++;
	int REG_BTN_SURE = ID_BEGIN++;
	int REG_BTN_CANCEL = ID_BEGIN++;
	int REG_ERR_HINT = ID_BEGIN++;


	/**
	 * Receives the codes that MiLoginListener posts; handleMessage runs on the thread that
	 * constructed this view, which is what makes the view removal below allowed.
	 */
	Handler miLoginHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			// Login failure (-102), cancellation (-12) and the generic 404 all close the overlay;
			// any other code is ignored here.
			case -102:
			case -12:
			case 404:
				// Tears down only while the overlay is still attached, and clears mMiPayProcessing
				// so outside code sees that the Mi flow has ended.
				if(mThisView != null){
					if(mThisView != null){
						mRootView.removeView(mThisView);
						mThisView = null;
					}
					mThisView = null;
					mMiPayProcessing = false;
					mRootView.invalidate();
				}
				break;
			}
		}
	};
	/**
	 * Receives the codes that MiPaymentListener posts. Success (0) and already-bought (-18005)
	 * lead to a confirmation dialog; failure, cancellation and 404 just close the overlay.
	 */
	Handler miPayHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
			case -18005:
				// The do/while(false) runs its body exactly once, giving the success handling its
				// own block scope.
				do{
					Log.i("MIPAY", "获得小米支付成功结果");
					String hintMsg = null;

					int tmpFlag = msg.what;
					// Only a fresh payment (code 0) is reported to the server; for -18005 the
					// report is skipped and only the dialog is shown.
					if(tmpFlag == 0){
						//	=== 发送小米交易数据回服务器统计
						String cpUserInfo = miBuyInfo.getCpUserInfo();
						String ts = String.valueOf(CzHttpNetworkUtils.ts());
						String orderNo = miBuyInfo.getCpOrderId();
						String paycode = miBuyInfo.getProductCode();
						// Type 1 gives a dash-separated timestamp (yyyy-MM-dd-HH-mm-ss) that can
						// sit safely inside a query parameter.
						String dateStr = currentTime2String(1);
						// For a price of 6 this gives "6-at-" followed by that timestamp, so the
						// report carries both the amount and when it was paid.
						String priceStr = String.valueOf(mPrice) + "-at-" + dateStr;
						
						// Sends a func=7001 report with the Mi uid (cpUserInfo), the UUID order
						// id, the product code and the price string. The listener is null, so the
						// response is not read.
						String miResultUrl = "http://api.example/api.aspx?" + 
								"func=7001&uid=" + cpUserInfo + "&ts=" + ts + "&order=" + orderNo + 
								"&paycode=" + paycode + "&price=" + priceStr;
						new CzAndHttpGet(mContext, null, miResultUrl).execute();
					}

					//	处理并提示后续
					if(mHandleAccountEvent.equals("restore")){
						hintMsg = "成功恢复购买记录";
					}else if(mHandleAccountEvent.equals("purchase")){
						if(tmpFlag == -18005){
							hintMsg = "检测到了历史购买数据并恢复";
						}else{
							hintMsg = "恭喜您购买成功";
						}
					}

					// A dialog that cannot be cancelled, so the only way out is the button below,
					// which also unlocks the content.
					Builder alertDialog = new AlertDialog.Builder(getContext());
					alertDialog.setCancelable(false);

					//提示!!
					alertDialog.setTitle("提示");
					alertDialog.setMessage(hintMsg);

					//positive
					alertDialog.setPositiveButton("我知道了",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {

							// Acknowledging the dialog marks everything as bought locally and
							// refreshes the HomeLayout calendar before the overlay is removed.
							GlobalData.setBuyAllVal(mContext);
							((HomeLayout) mRootView).updateCalendarItem();
							if(mThisView != null){
								mRootView.removeView(mThisView);
								mThisView = null;
							}
							dialog.dismiss();
							mMiPayProcessing = false;
							mRootView.invalidate();
						}
					});
					alertDialog.show();
				}while(false);
				break;

			// Payment failure (-18003), cancellation (-18004) and the generic 404 close the
			// overlay without unlocking anything.
			case -18003:
			case -18004:
			case 404:
				if(mThisView != null){
					(((Activity) mContext)).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(mThisView != null){
								mRootView.removeView(mThisView);
								mThisView = null;
							}
							mMiPayProcessing = false;
							mRootView.invalidate();
						}
					});
				}
				break;
			}
		}
	};

	/**
	 * 初始化，变量，对话框等
	 * @param c
	 */
	public CzPurchaseView(Context c, ViewGroup wRootView) { 
		// Stores the root and context, reads the device id, and stops early when there is no
		// network; otherwise it starts the config download, adds itself to the root and shows a
		// spinner.
		super(c);
		
		setClickable(true);		//	设置可点击，防止消息下发到其它根组建
		mRootView = wRootView;
		// Must be set before anything else runs, because every exit path checks this field before
		// removing the overlay.
		mThisView = this;	//	设置自己的句柄

		mContext = c;

		// ANDROID_ID is read once here and reused by the login and registration requests.
		mDeviceId = android.provider.Settings.Secure.
				getString(mContext.getContentResolver(), 
						android.provider.Settings.Secure.ANDROID_ID); 
		System.out.println("device id = " + mDeviceId);		//	记录用户手机ID

		//	--------- 检查网络连接
		if(CzHttpNetworkUtils.checkNetworkInfo(mContext) == -1){
			// With no network the constructor returns before readConfigIni runs and before the
			// view is added to the root, so nothing appears besides the toast.
			XHZ.showAToast(mContext, "请连接WIFI网络", false);
			return;
		}

		//	--------- 从后台获取课程数据
		readConfigIni();	//	call 获取课程信息

		//	--------- 设置View参数
        setLayoutParams(new RelativeLayout.LayoutParams(
        		(int) (1024*DEV_SCALE_W), (int)(768*DEV_SCALE_H)));		//	scale

        setClickable(true);									//	View可点击
        // The config request started above completes asynchronously, so its listener may run only
        // after this addView and the spinner setup. The size set above is 1024x768 design pixels
        // scaled by the device factors; for example, DEV_SCALE_W of 1.25 gives 1280 pixels wide.
        mRootView.addView(this);							//	添加到其它View的最顶端
		setBackgroundColor(Color.argb(170, 0, 0, 0));		//	黑色半透明背景

        //	add pb
        mPb = new ProgressBar(c);
        // The spinner is centred both ways in this RelativeLayout and stays until
        // ConfigDownloadListener removes it.
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mPb.setLayoutParams(params); 
		this.addView(mPb);
	}

	/**
	 * download product config from server
	 */
	void readConfigIni(){
		// The config file name is appended to the server root copied from XHZ at construction.
		String url = DOWNLOAD_SERVER_ROOT + "product2.ini";
		ConfigDownloadListener listener = new ConfigDownloadListener();
		new CzAndHttpGet((Context) mContext, listener, url).execute();
	}

	/**
	 * download from ... when complete listener
	 */
	class ConfigDownloadListener implements CzAsyncHttpListener{
		/**
		 * Parses the downloaded config and then either shows the purchase dialog or closes the
		 * overlay; this runs on whatever thread CzAndHttpGet delivers results on.
		 */
		@Override
		public void onComplete(String result) {
			//	remove pb
			if(mPb != null){
				// The spinner is removed first, so it disappears on every outcome, including
				// failures.
				CzPurchaseView.this.removeView(mPb);
				mPb = null;
			}
			
			//	parse data
			if(result == null){
				// A null result means the download failed: the overlay is removed and a toast asks
				// the user to check the network.
				if(mThisView != null){
					mRootView.removeView(mThisView);
					mThisView = null;
				}
				XHZ.showAToast(mContext, "请检查网络", false);
				return;
			}
			// ignoreLeftArgs=true keeps only the text after the first '=' of each line, so each
			// key is then matched on the remaining "name|value" text.
			String[] allLinesArr = readLongText(result, true);
			// readLongText returns null only when reading throws an IOException.
			if(allLinesArr == null){
				if(mThisView != null){
					mRootView.removeView(mThisView);
					mThisView = null;
				}
				return;
			}
			//	get product name
			if(allLinesArr != null)
			for(int 
					iLineData = 0; iLineData < allLinesArr.length; iLineData++){
				// Each of the scans below takes the first line that contains its keyword anywhere
				// and reads the value after the first '|'. For example, "productname|Course" gives
				// "Course".
				if(allLinesArr[iLineData].contains("productname")){
					String[] tmpArr = allLinesArr[iLineData].split("\\|");
					mProName = tmpArr[1];
					System.out.println("商品名:" + mProName);
					break;
				}
			}
			
			//	get product desc
			if(allLinesArr != null)
			for(int 
						iLineData = 0; iLineData < allLinesArr.length; iLineData++){
				if(allLinesArr[iLineData].contains("description")){
					String[] tmpArr = allLinesArr[iLineData].split("\\|");
					mProDesc = tmpArr[1];
					System.out.println("商品描述为:" + mProDesc);
					break;
				}
			}

			//	get product price
			if(allLinesArr != null)
			for(int
					iLineData = 0; iLineData < allLinesArr.length; iLineData++){
				if(allLinesArr[iLineData].contains("price")){
					String[] tmpArr = allLinesArr[iLineData].split("\\|");
					// The value must be a plain integer string; "price|6" sets mPrice to 6.
					mPrice = Integer.valueOf(tmpArr[1]);
					System.out.println("获取价格为:" + mPrice);
					break;
				}
			}

			//	get product remark
			if(allLinesArr != null)
			for(int
					iLineData = 0; iLineData < allLinesArr.length; iLineData++){
				if(allLinesArr[iLineData].contains("remark")){
					String[] tmpArr = allLinesArr[iLineData].split("\\|");
					mRemark = tmpArr[1];
					System.out.println("商品备注:" + mRemark);
					break;
				}
			}

			//	get mi pay code
			if(allLinesArr != null)
			for(int
					iLineData = 0; iLineData < allLinesArr.length; iLineData++){
				if(allLinesArr[iLineData].contains("mipaycode")){
					String[] tmpArr = allLinesArr[iLineData].split("\\|");
					mMiPayCode = tmpArr[1];
					System.out.println("小米购买代码为:" + mMiPayCode);
					break;
				}
			}

			//	get old bought record keys
			if(allLinesArr != null)
			for(int
					iLineData = 0; iLineData < allLinesArr.length; iLineData++){
				// Every field after the keyword becomes a key; for example, "oldbuykey|a|b" gives
				// {"a","b"}, and a line holding only the keyword gives an empty array.
				if(allLinesArr[iLineData].contains("oldbuykey")){
					String[] tmpArr = allLinesArr[iLineData].split("\\|");
					// The array is sized one less than the split result because element 0 is the
					// keyword itself.
					mOldBoughtAppKey = new String[tmpArr.length - 1];
					for(int iOldAppKey = 1; iOldAppKey < tmpArr.length; iOldAppKey++){
						mOldBoughtAppKey[iOldAppKey-1] = tmpArr[iOldAppKey];
						System.out.println("历史购买记录关键字(" + iOldAppKey + "):" + 
								mOldBoughtAppKey[iOldAppKey-1]);
					}
					break;
				}
			}
			
			//	get new bought record key
			if(allLinesArr != null)
				for(int
						iLineData = 0; iLineData < allLinesArr.length; iLineData++){
					if(allLinesArr[iLineData].contains("newbuykey")){
						String[] tmpArr = allLinesArr[iLineData].split("\\|");
						mNewBoughtAppKey = tmpArr[1];
						System.out.println("新全购历史记录关键字:" + 
								mNewBoughtAppKey);
						break;
					}
				}

			//	go buy
			if(mPrice == 0){
				if(mThisView != null){
					mRootView.removeView(mThisView);
					mThisView = null;
				}
				return;
			}
			goPurchase();
		}
	}

	/**
	 * 读streamString里面每一行到数组， ignoreLeftArgs:是否可忽略=左的字符串
	 * @param streamString
	 * @param ignoreLeftArgs
	 * @return
	 */
	public static String[] readLongText(String streamString, boolean ignoreLeftArgs){
		// Splits the text into lines, drops every line that contains '#' anywhere or is empty, and
		// optionally keeps only what follows the first '='. The kept lines are joined with '\n'
		// and split again. If no line survives, the split of "" returns one empty string rather
		// than an empty array.
		String[] returnArr = null;
		// getBytes and InputStreamReader both use the platform default charset, so the text
		// round-trips unchanged.
		InputStream is = new ByteArrayInputStream(streamString.getBytes());
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuffer sb = new StringBuffer();
		try{
			String tmpStr = null;
			int validS = 0;
			while((tmpStr = br.readLine()) != null){
				// A '#' anywhere in a line drops the whole line, not just the part after it.
				if(!tmpStr.contains("#") && !tmpStr.equals("\n") && 
						!tmpStr.equals("\r") && !tmpStr.equals("")){
					if(ignoreLeftArgs){
						if(tmpStr.contains("=")){
							// Only the first '=' is used; "a=b=c" keeps "b=c".
							tmpStr = tmpStr.substring(tmpStr.indexOf("=") + 1, 
									tmpStr.length());
						}
					}
					sb.append(tmpStr + "\n");
					validS++;
				}
			}
			returnArr = new String[validS];
			// The returned array comes from this split, so its length equals the number of kept
			// lines.
			returnArr = sb.toString().split("\n");
		}catch(IOException e){
				e.printStackTrace();
		}finally{
			try{
				br.close();
				is.close();
			}catch(IOException ex){
				ex.printStackTrace();
			}
		}
		return returnArr;
	}

	/*
	 * 显示购买对话框（可选择恢复购买）
	 */
	void goPurchase(){
		// The first dialog of the flow; its buttons set mHandleAccountEvent, which every later
		// step depends on.
		Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setCancelable(false);

		//提示!!
		alertDialog.setTitle("购买课程");
		// The remark line from the config is appended only when present; the price is shown as
		// mPrice followed by ".00", so 6 reads as 6.00.
		if(mRemark != null){
			alertDialog.setMessage("您想要花￥"+mPrice+".00元 购买《" + mProName + "》吗？" + "\n(如您已购买过本课程，请选择恢复购买)" + "\n\n" + mRemark);
		}else{
			alertDialog.setMessage("您想要花￥"+mPrice+".00元 购买《" + mProName + "》吗？" + "\n(如您已购买过本课程，请选择恢复购买)");
		}

		//positive
		alertDialog.setPositiveButton("购买",new DialogInterface.OnClickListener(){  
			public void onClick(DialogInterface dialog, int which) {   
				// Buying skips the account-choice dialog and goes straight to the custom login
				// form.
				mHandleAccountEvent = "purchase";
				goLoginLanbedorAccount();
				dialog.dismiss();
			} 
		});

		//neutral
		alertDialog.setNeutralButton("恢复购买", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Restoring goes through goSelectAccount, where the user can choose the Mi account
				// or the custom one.
				mHandleAccountEvent = "restore";
				goSelectAccount();
				dialog.dismiss();
			}

		});

		//negative
		alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Cancelling removes the overlay, which ends the flow.
				if(mThisView != null){
					mRootView.removeView(mThisView);
					mThisView = null;
				}
			}
		});
		alertDialog.show();
	}

	/**
	 * Lets the user pick the Mi account or the custom account; the dialog text depends on whether
	 * the flow is a purchase or a restore.
	 */
	void goSelectAccount(){
		Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setCancelable(false);

		//提示!!
		alertDialog.setTitle("选择账号登录");
		// mHandleAccountEvent is always assigned from these same literals, so the comparison
		// matches them.
		if(mHandleAccountEvent.equals("purchase")){
			alertDialog.setMessage("选择将保存您购买课程的账号，"
					+ "若重装应用可登录该账号恢复购买课程");	
		}else if(mHandleAccountEvent.equals("restore")){
			alertDialog.setMessage("选择您购买课程时的账号，登录即可恢复");
		}

		//positive1
		alertDialog.setPositiveButton("小米账号",new DialogInterface.OnClickListener(){  
			public void onClick(DialogInterface dialog, int which) {   
				// The flags are reset before miLogin so that MiLoginListener's guard accepts the
				// first callback of this attempt.
				mMiPayProcessing = true;
				mMiHandleFinish = false;
				MiCommplatform.getInstance().miLogin((Activity) getContext(),
						new MiLoginListener());
			}
		});

		//positive2
		alertDialog.setNeutralButton("示例账号", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) { 
				// The custom account path builds the login form inside this overlay.
				goLoginLanbedorAccount();
				dialog.dismiss();
			}

		});

		//negative
		alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(mThisView != null){
					mRootView.removeView(mThisView);
					mThisView = null;
				}
			}

		});
		alertDialog.show();
	}

    /*
     * 显示自定义用户登录界面
     */
	void goLoginLanbedorAccount(){
		//	create my layout
        LinearLayout lay = new LinearLayout(mContext);
        // Later lookups reach the fields through this layout's id, so the ids set here must match
        // the ones setEnableButton and the verify methods search for.
        lay.setId(LOGIN_LAYOUT_ID);	
        lay.setLayoutParams(new RelativeLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        lay.setOrientation(LinearLayout.VERTICAL);
        lay.setGravity(Gravity.CENTER);
        
        //	set down
        this.setGravity(Gravity.CENTER);
        
        //	add back
        this.addView(lay);		//	添加到根布局中
        
        
        //	================================== add btn tip
        Button btnTip = new Button(mContext);
        // A disabled, transparent button serves as the form's title label.
        btnTip.setBackgroundColor(Color.TRANSPARENT);
		btnTip.setText("用   户   登   录");
		btnTip.setTextSize(22);
        btnTip.setTextColor(Color.WHITE);
        btnTip.setEnabled(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        		(int) (400*DEV_SCALE_W), 
        		LayoutParams.WRAP_CONTENT,
        		0.16f);
        btnTip.setLayoutParams(params);
        lay.addView(btnTip);
        
        //	================================== add account edit
        EditText editA = new EditText(mContext);
        editA.setId(LOGIN_EDIT_ACCOUNT_ID);	
        editA.setTextSize(18);
        editA.setSingleLine();
        // Only the cap-words flag is given, with no input class; isCellPhoneNumber checks length
        // only, so any 11 characters pass validation.
        editA.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        params = new LinearLayout.LayoutParams(
        		(int) (400*DEV_SCALE_W), 
        		LayoutParams.WRAP_CONTENT,
        		0.14f);
        editA.setHint("请输入手机号");
        editA.setLayoutParams(params);
        lay.addView(editA);
        
        //	================================== add password edit
        EditText editP = new EditText(mContext);
        editP.setId(LOGIN_EDIT_PSW_ID);	
        editP.setTextSize(18);
        editP.setSingleLine();
        // Masks the password as it is typed.
        editP.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        params = new LinearLayout.LayoutParams(
        		(int) (400*DEV_SCALE_W), 
        		LayoutParams.WRAP_CONTENT,
        		0.14f);
        editP.setHint("请输入密码");
        editP.setLayoutParams(params);
        lay.addView(editP);
        
        
        //	================================== add BTN 1
        Button btn1 = new Button(mContext);
        btn1.setText("登     录");
		btn1.setTextSize(18);
        btn1.setId(LOGIN_BTN_LOGIN_ID);	
        btn1.setLayoutParams(new LinearLayout.LayoutParams(
        		(int) (400*DEV_SCALE_W), 
        		LayoutParams.WRAP_CONTENT,
        		0.14f));
        // All form buttons share one OnLanbedorBtnClick class, which tells them apart by view id.
        btn1.setOnClickListener(new OnLanbedorBtnClick());
        lay.addView(btn1);
        
        //	================================== add BTN 2
        Button btn2 = new Button(mContext);
        btn2.setText("注     册");
        btn2.setId(LOGIN_BTN_REG_ID);	
		btn2.setTextSize(18);
        btn2.setLayoutParams(new LinearLayout.LayoutParams(
        		(int) (400*DEV_SCALE_W), 
        		LayoutParams.WRAP_CONTENT,
        		0.14f));
        btn2.setOnClickListener(new OnLanbedorBtnClick());
        lay.addView(btn2);

        //	================================== add BTN 3
        Button btn3 = new Button(mContext);
        btn3.setText("取     消");
        btn3.setId(LOGIN_BTN_CANCEL);	
		btn3.setTextSize(18);
        btn3.setLayoutParams(new LinearLayout.LayoutParams(
        		(int) (400*DEV_SCALE_W), 
        		LayoutParams.WRAP_CONTENT,
        		0.14f));
        btn3.setOnClickListener(new OnLanbedorBtnClick());
        lay.addView(btn3);
        
        //	=================================== hint button
        Button btnHint = new Button(mContext);
        btnHint.setBackgroundColor(Color.argb(170, 187, 187, 187));
        // Starts invisible and disabled; the verify methods and server replies reuse it as the
        // form's status line.
        btnHint.setId(LOGIN_ERR_HINT);
		btnHint.setText("提示");
		btnHint.setTextSize(18);
        btnHint.setTextColor(Color.WHITE);
        btnHint.setEnabled(false);
        btnHint.setVisibility(View.INVISIBLE);
        params = new LinearLayout.LayoutParams(
        		(int) (390*DEV_SCALE_W), 
        		LayoutParams.WRAP_CONTENT,
        		0.14f);
        btnHint.setLayoutParams(params);
        lay.addView(btnHint);
	}
	
	/*
	 * register layout
	 */
	void goRegisterLanbedorAccount(){
		//	create my layout
        LinearLayout lay = new LinearLayout(mContext);
        // Built the same way as the login form but with the REG_ ids, after the login layout has
        // been removed.
        lay.setId(REG_LAYOUT_ID);	
        lay.setLayoutParams(new RelativeLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        lay.setOrientation(LinearLayout.VERTICAL);
        lay.setGravity(Gravity.CENTER);
        
        //	set down
        this.setGravity(Gravity.CENTER);
        
        //	add back
        this.addView(lay);		//	添加到根布局中
        
        
        //	================================== add btn tip
        Button btnTip = new Button(mContext);
        btnTip.setBackgroundColor(Color.TRANSPARENT);
		btnTip.setText("注   册   信   息");
		btnTip.setTextSize(22);
        btnTip.setTextColor(Color.WHITE);
        btnTip.setEnabled(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        		(int) (400*DEV_SCALE_W), 
        		LayoutParams.WRAP_CONTENT,
        		0.16f);
        btnTip.setLayoutParams(params);
        lay.addView(btnTip);
        
        //	================================== add account edit
        EditText editA = new EditText(mContext);
        editA.setId(REG_EDIT_ACCOUNT_ID);	
        editA.setTextSize(18);
        editA.setSingleLine();
        editA.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        params = new LinearLayout.LayoutParams(
        		(int) (400*DEV_SCALE_W), 
        		LayoutParams.WRAP_CONTENT,
        		0.14f);
        // The 11-digit hint matches the length rule in isCellPhoneNumber.
        editA.setHint("请输入11位大陆手机号");
        editA.setLayoutParams(params);
        lay.addView(editA);
        
        //	================================== add password edit
        EditText editP = new EditText(mContext);
        editP.setId(REG_EDIT_PSW_ID);	
        editP.setTextSize(18);
        editP.setSingleLine();
        editP.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        params = new LinearLayout.LayoutParams(
        		(int) (400*DEV_SCALE_W), 
        		LayoutParams.WRAP_CONTENT,
        		0.14f);
        editP.setHint("请输入密码");
        editP.setLayoutParams(params);
        lay.addView(editP);
        
        //	=================================== add password 2 edit
        EditText editP2 = new EditText(mContext);
        editP2.setId(REG_EDIT_PSW_2_ID);	
        editP2.setTextSize(18);
        editP2.setSingleLine();
        editP2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        params = new LinearLayout.LayoutParams(
        		(int) (400*DEV_SCALE_W), 
        		LayoutParams.WRAP_CONTENT,
        		0.14f);
        editP2.setHint("请输入二次确认密码");
        editP2.setLayoutParams(params);
        lay.addView(editP2);
       
        
        //	================================== add BTN 1
        Button btn1 = new Button(mContext);
        btn1.setText("确     认");
		btn1.setTextSize(18);
        btn1.setId(REG_BTN_SURE);	
        btn1.setLayoutParams(new LinearLayout.LayoutParams(
        		(int) (400*DEV_SCALE_W), 
        		LayoutParams.WRAP_CONTENT,
        		0.14f));
        btn1.setOnClickListener(new OnLanbedorBtnClick());
        lay.addView(btn1);
        
        //	================================== add BTN 2
        Button btn2 = new Button(mContext);
        btn2.setText("取     消");
        btn2.setId(REG_BTN_CANCEL);	
		btn2.setTextSize(18);
        btn2.setLayoutParams(new LinearLayout.LayoutParams(
        		(int) (400*DEV_SCALE_W), 
        		LayoutParams.WRAP_CONTENT,
        		0.14f));
        btn2.setOnClickListener(new OnLanbedorBtnClick());
        lay.addView(btn2);

        //	=================================== hint button
        Button btnHint = new Button(mContext);
        btnHint.setBackgroundColor(Color.argb(170, 187, 187, 187));
        btnHint.setId(REG_ERR_HINT);
		btnHint.setText("提示");
		btnHint.setTextSize(18);
        btnHint.setTextColor(Color.WHITE);
        btnHint.setEnabled(false);
        btnHint.setVisibility(View.INVISIBLE);
        params = new LinearLayout.LayoutParams(
        		(int) (390*DEV_SCALE_W), 
        		LayoutParams.WRAP_CONTENT,
        		0.14f);
        btnHint.setLayoutParams(params);
        lay.addView(btnHint);
	}

	/**
	 * 设置注册或登录页面中的按钮和输入框是否可用
	 */
	void setEnableButton(String pageName, boolean enable){
		// Compares references with ==, which matches only because every caller in this class
		// passes the literals "register" or "login".
		if(pageName == "register"){
			//	get my layout
	    	mThisView.findViewById(REG_LAYOUT_ID).
	        		findViewById(REG_BTN_SURE).setEnabled(enable);
	    	mThisView.findViewById(REG_LAYOUT_ID).
	        		findViewById(REG_BTN_CANCEL).setEnabled(enable);
	    	mThisView.findViewById(REG_LAYOUT_ID).
	        		findViewById(REG_EDIT_ACCOUNT_ID).setEnabled(enable);
	    	mThisView.findViewById(REG_LAYOUT_ID).
	        		findViewById(REG_EDIT_PSW_ID).setEnabled(enable);
	    	mThisView.findViewById(REG_LAYOUT_ID).
	        		findViewById(REG_EDIT_PSW_2_ID).setEnabled(enable);
		}else if(pageName == "login"){
			//	get my layout
	    	mThisView.findViewById(LOGIN_LAYOUT_ID).
	        		findViewById(LOGIN_BTN_CANCEL).setEnabled(enable);
	    	mThisView.findViewById(LOGIN_LAYOUT_ID).
	        		findViewById(LOGIN_BTN_LOGIN_ID).setEnabled(enable);
	    	mThisView.findViewById(LOGIN_LAYOUT_ID).
	        		findViewById(LOGIN_BTN_REG_ID).setEnabled(enable);
	    	mThisView.findViewById(LOGIN_LAYOUT_ID).
	        		findViewById(LOGIN_EDIT_ACCOUNT_ID).setEnabled(enable);
	    	mThisView.findViewById(LOGIN_LAYOUT_ID).
	        		findViewById(LOGIN_EDIT_PSW_ID).setEnabled(enable);
		}
	}

	/*
	 * 判断登录页面是否输入合法
	 */
	boolean verifyLoginInfo(){
		//	get my layout
		LinearLayout lay = (LinearLayout) mThisView.findViewById(LOGIN_LAYOUT_ID);
		// Checks run in order and the first failure wins: each later check runs only while status
		// is still true, so only one message is shown.
		String err = null;
		boolean status = true;

		//	account is not empty
		String purStr = ((EditText) lay.findViewById(LOGIN_EDIT_ACCOUNT_ID)).
				getEditableText().toString();
		// An empty account is reported before the length check, so the account field is not
		// cleared in that case.
		if(purStr.isEmpty()){
			err = "手机号不能为空";
			status = false;
		}

		//	account is phone number
		EditText tmpTextView = (EditText) lay.findViewById(LOGIN_EDIT_ACCOUNT_ID);
		if(status){
			if(!isCellPhoneNumber(tmpTextView.getEditableText().toString())){
				// A wrong-length account (for example "123") is cleared so the user re-enters it.
				tmpTextView.setText("");
				err = "请输入11位大陆手机号";
				status = false;
			}
		}
		
		//	password is not empty
		purStr = ((EditText) lay.findViewById(LOGIN_EDIT_PSW_ID)).
				getEditableText().toString();
		if(status && purStr.isEmpty()){
			err = "请输入密码";
			status = false;
		}

		//	deal with hint
		Button btnHint = ((Button) lay.findViewById(LOGIN_ERR_HINT));
		// On failure the hint shows the error and a toast repeats it; on success the hint shows a
		// wait message while the request runs.
		if(!status){
			btnHint.setText(err);
			btnHint.setVisibility(View.VISIBLE);
			XHZ.showAToast(mContext, err, true);
		}else{
			btnHint.setText("请稍候…");
			btnHint.setVisibility(View.VISIBLE);
		}

		return status;
	}

	/*
	 * 判断注册页面是否输入合法
	 */
	boolean verifyRegisterInfo(){
		//	get my layout
		LinearLayout lay = (LinearLayout) mThisView.findViewById(REG_LAYOUT_ID);
		// Same first-failure-wins order as the login check, with extra rules for password length
		// and confirmation; no toast is shown here.
		String err = null;
		boolean status = true;

		//	account is not empty
		String purStr = ((EditText) lay.findViewById(REG_EDIT_ACCOUNT_ID)).
				getEditableText().toString();
		if(purStr.isEmpty()){
			err = "手机号不能为空";
			status = false;
		}

		//	account is phone number
		EditText tmpTextView = (EditText) lay.findViewById(REG_EDIT_ACCOUNT_ID);
		if(status){
			// Unlike on the login form, the account field is kept when its length is wrong.
			if(!isCellPhoneNumber(tmpTextView.getEditableText().toString())){
				err = "请使用11位大陆手机号";
				status = false;
			}
		}
		
		//	password is not empty
		purStr = ((EditText) lay.findViewById(REG_EDIT_PSW_ID)).
				getEditableText().toString();
		if(status && purStr.isEmpty()){
			err = "请输入密码";
			status = false;
		}

		//	password more than 6
		EditText tmpTextView1 = ((EditText) lay.findViewById(REG_EDIT_PSW_ID));
		purStr = tmpTextView1.getEditableText().toString();
		// The minimum is 6 characters; for example, "12345" fails here.
		if(status && purStr.length() < 6){
			err = "密码小于6位";
			status = false;
		}

		//	re password is not empty
		EditText tmpTextView2 = ((EditText) lay.findViewById(REG_EDIT_PSW_2_ID));
		purStr = tmpTextView2.getEditableText().toString();
		if(status && purStr.isEmpty()){
			err = "请输入二次确认密码";
			status = false;
		}

		//	password re same
		purStr = tmpTextView2.getEditableText().toString();
		// A mismatch clears both password fields so they are entered again together.
		if(status && !tmpTextView1.getEditableText().toString().equals(purStr)){
			tmpTextView1.setText("");
			tmpTextView2.setText("");
			err = "两次输入的密码不匹配";
			status = false;
		}

		//	deal with hint
		Button btnHint = ((Button) lay.findViewById(REG_ERR_HINT));
		if(!status){
			btnHint.setText(err);
			btnHint.setVisibility(View.VISIBLE);
		}else{
			btnHint.setText("请稍候…");
			btnHint.setVisibility(View.VISIBLE);
		}

		return status;
	}

	/**
	 * Accepts any string of exactly 11 characters; digits and prefixes are not checked.
	 */
	private boolean isCellPhoneNumber(String str){
		//	只检查长度是否为11位
		if(str.length() == 11){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Dispatches every form button by its view id. The two cancel buttons close the overlay, the
	 * register button swaps the login layout for the registration one, and the submit buttons
	 * validate their form before sending.
	 */
	class OnLanbedorBtnClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			if(v.getId() == LOGIN_BTN_CANCEL){
				//	delete this
				if(mThisView != null){
					mRootView.removeView(mThisView);
					mThisView = null;
				}
			}else if(v.getId() == LOGIN_BTN_REG_ID){		//	register account
				// The login layout is removed before the registration layout is added, so only one
				// form shows at a time.
				mThisView.removeView(findViewById(LOGIN_LAYOUT_ID));
				goRegisterLanbedorAccount();
			}else if(v.getId() == LOGIN_BTN_LOGIN_ID){		//	登录逻辑
				// The form is disabled only after validation passes, so a bad entry leaves it
				// editable.
				if(!verifyLoginInfo())
					return;
				setEnableButton("login", false);
				submitLanbedorLogin();
			}else if(v.getId() == REG_BTN_CANCEL){
				//	delete this
				if(mThisView != null){
					mRootView.removeView(mThisView);
					mThisView = null;
				}
			}else if(v.getId() == REG_BTN_SURE){
				if(!verifyRegisterInfo())
					return;
				// The request is started before the form is disabled; the reply arrives
				// asynchronously, so the controls are disabled before it is handled.
				submitLanbedorRegister();
				setEnableButton("register", false);
			}
		}
	}

	/*
	 * submit login, then check purchase records
	 */
	void submitLanbedorLogin(){
		//	get my layout
		LinearLayout lay = (LinearLayout) mThisView.findViewById(LOGIN_LAYOUT_ID);
		// Reads the account and password from the login form and sends func=1. The reply's first
		// line gives rst, and on success the second line gives the session, after which the record
		// checks start.
		String loginUser = null;
		String loginPassword = null;

		//	gain account and password
		loginUser = ((EditText) lay.findViewById(LOGIN_EDIT_ACCOUNT_ID)).
				getEditableText().toString();
		loginPassword = ((EditText) lay.findViewById(LOGIN_EDIT_PSW_ID)).
				getEditableText().toString();
		// The signature is the md5 of the salt, the user, md5(password), a timestamp and the
		// device id, joined by '_'; the password itself is sent only as its md5.
		String verifStr = "YOUR_SIGN_SALT" + loginUser + "_" + 
						CzHttpNetworkUtils.md5(loginPassword) + "_" + 
						CzHttpNetworkUtils.ts() + "_" + mDeviceId;

		// CzHttpNetworkUtils.ts() is called here as well as inside verifStr, so both timestamps
		// must fall within the same unit for the signature to match.
		String parmData = "func=1" + 
				"&un=" + loginUser +
				"&ps=" + CzHttpNetworkUtils.md5(loginPassword) + 
				"&ts=" + CzHttpNetworkUtils.ts() + 
				"&vs=" + CzHttpNetworkUtils.md5(verifStr) + 
				"&mac=" + mDeviceId;
		String url = CzAndHttpGet.CzApiURL + parmData;
		CzAsyncHttpListener listener = new CzAsyncHttpListener(){
			@Override
			public void onComplete(String result) {
				// Expects a reply such as "rst: 0\nsession: abc", which sets rst to 0 and mSession
				// to "abc".
				if(result != null){		
					//	获取session
					int rst = -1;
					String[] splStr = result.split("\n");
					if(splStr[0] != null){
						// The number is whatever follows "rst: "; a first line without that prefix
						// makes split return one element, and the [1] lookup throws.
						rst = Integer.valueOf(splStr[0].split("rst: ")[1]);
					}
					// rst 0 starts the record lookup; rst 1, 2/4 and 5 each clear the password and
					// re-enable the form; any other value falls through to the log line only.
					if(rst == 0){
						if(splStr[1] != null){
							mSession = splStr[1].split("session: ")[1];
						}
						//	UI err hint
						((Button) mThisView.
								findViewById(LOGIN_LAYOUT_ID).
								findViewById(LOGIN_ERR_HINT)).setText(
										"登录成功，正在检索购买记录…");
						//	go check new purchase record
						checkNewPurchaseRecord();
					}else if(rst == 1){
						((Button) mThisView.
								findViewById(LOGIN_LAYOUT_ID).
								findViewById(LOGIN_ERR_HINT)).setText(
										"登录失败，请检查系统时间");
						((EditText) mThisView.
								findViewById(LOGIN_LAYOUT_ID).
								findViewById(LOGIN_EDIT_PSW_ID)).setText("");
						setEnableButton("login", true);
					}else if(rst == 2 || rst == 4){
						((Button) mThisView.
								findViewById(LOGIN_LAYOUT_ID).
								findViewById(LOGIN_ERR_HINT)).setText(
										"登录失败，用户名或密码错误");
						((EditText) mThisView.
								findViewById(LOGIN_LAYOUT_ID).
								findViewById(LOGIN_EDIT_PSW_ID)).setText("");
						setEnableButton("login", true);
					}else if(rst == 5){
						((Button) mThisView.
								findViewById(LOGIN_LAYOUT_ID).
								findViewById(LOGIN_ERR_HINT)).setText(
								"登录失败，登录超过5台设备");
						((EditText) mThisView.
								findViewById(LOGIN_LAYOUT_ID).
								findViewById(LOGIN_EDIT_PSW_ID)).setText("");
						setEnableButton("login", true);
					}
					// A null result instead shows a toast and removes the overlay.
					System.out.println("登录    rst=" + rst);
				}else{
					XHZ.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
					if(mThisView != null){
						mRootView.removeView(mThisView);
						mThisView = null;
					}
				}
			}
		};
		new CzAndHttpGet((Context) mContext, listener, url).execute();
	}

	/**
	 * step 1: check purchase in app history
	 */
	void checkNewPurchaseRecord(){
		// Step one of the record lookup: func=5 reads the value stored under mNewBoughtAppKey for
		// this session. The signature covers the salt, the session, a timestamp and the key.
		String tmpStr = "YOUR_SIGN_SALT" + mSession + "_" + CzHttpNetworkUtils.ts() + 
				"_" + mNewBoughtAppKey;
		String tmpUrl = CzAndHttpGet.CzApiURL + "func=5" + 
				"&se=" + mSession + 
				"&ts=" + CzHttpNetworkUtils.ts() + 
				"&vn=" + mNewBoughtAppKey + 
				"&vs=" + CzHttpNetworkUtils.md5(tmpStr);
		CzAsyncHttpListener listener = new CzAsyncHttpListener(){
			@Override
			public void onComplete(String result) {
				// If the second line contains "value: 1", everything is already bought and is
				// unlocked locally with a success dialog. Any other reply, including a nonzero
				// rst, moves on to the order-number check.
				if(result != null){
					//	get rst
					int rst = -1;
					String[] splStr = result.split("\n");
					if(splStr[0] != null){
						rst = Integer.valueOf(splStr[0].split("rst: ")[1]);
					}
					boolean boughtAll = false;
					// A reply of "rst: 0\nvalue: 1" sets boughtAll to true.
					if(rst == 0){
						if(splStr[1] != null){
							if(splStr[1].contains("value: 1")){
								boughtAll = true;
							}
						}
					}
					if(boughtAll){
						//	存在新的购买记录
						System.out.println("存在新的购买记录");
						restorePurchaseInApp(true);
					}else{
						//	不存在新的购买记录，进入下一复查流程
						checkOutTradeNoHistory();
					}
				}else{
					XHZ.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
					if(mThisView != null){
						mRootView.removeView(mThisView);
						mThisView = null;
					}
				}
			}
		};
		new CzAndHttpGet((Context) mContext, listener, tmpUrl).execute();
	}

	/**
	 * step 2: check out trade no and history
	 */
	void checkOutTradeNoHistory(){
		// The timestamp is captured once so the signature and the ts parameter are guaranteed to
		// match.
		String tmpTs = CzHttpNetworkUtils.ts();
		// Reads the value under the key followed by "-outtradeno", where a previously started
		// order number is stored.
		String tmpStr = "YOUR_SIGN_SALT" + mSession + "_" + tmpTs + 
				"_" + mNewBoughtAppKey + "-outtradeno";

		String tmpUrl = CzAndHttpGet.CzApiURL + "func=5" + 
				"&se=" + mSession + 
				"&ts=" + tmpTs + 
				"&vn=" + mNewBoughtAppKey + "-outtradeno" + 
				"&vs=" + CzHttpNetworkUtils.md5(tmpStr);
		CzAsyncHttpListener listener = new CzAsyncHttpListener(){
			@Override
			public void onComplete(String result) {
				if(result != null){
					//	get rst
					int rst = -1;
					String[] splStr = result.split("\n");
					if(splStr[0] != null){
						rst = Integer.valueOf(splStr[0].split("rst: ")[1]);
					}
					// A nonzero rst shows an error and closes the overlay; a null result is not
					// handled by any branch here.
					if(rst == 0){
						if(splStr[1] != null){
							//	get history
							if(splStr[1].length() > 7){
								// "value: " is 7 characters, so a longer line carries an order
								// number; "value: A123" gives "A123".
								mHistoryOutTradeNo = splStr[1].split("value: ")[1];
								System.out.println("历史外部订单号:" + mHistoryOutTradeNo);

								//	检查历史记录
								checkHistoryOutTradeNoState();
							}else{
								//	无历史记录
								//	didn't bought yet
								if(mHandleAccountEvent == "purchase"){
									//	go buying alipay
									System.out.println("不存在历史购买记录，购买新课程");
									//	UI err hint
									((Button) mThisView.
											findViewById(LOGIN_LAYOUT_ID).
											findViewById(LOGIN_ERR_HINT)).setText(
											"未找到历史购买记录");

									// With no stored order, a purchase goes on to the payment
									// dialog, while a restore reports that nothing was found and
									// closes.
									setAliPurchase();
								}
								else if(mHandleAccountEvent == "restore"){
									//	提示，查无记录，返回按键
									XHZ.showAToast(mContext, 
											"未找到历史购买记录", false);
									// Restore with nothing found ends the flow here.
									if(mThisView != null){
										mRootView.removeView(mThisView);
										mThisView = null;
									}
									return;
								}
							}
						}
					}else{
						XHZ.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
						if(mThisView != null){
							mRootView.removeView(mThisView);
							mThisView = null;
						}
					}
				}
			}
		};
		new CzAndHttpGet((Context) mContext, listener, tmpUrl).execute();
	}

	/**
	 * step 2: check history state
	 */
	void checkHistoryOutTradeNoState(){
		// func=14 asks the server about the stored order number, signed with the salt, the
		// session, a timestamp and that order number.
		String tmpTs = CzHttpNetworkUtils.ts();
		String tmpStr = "YOUR_SIGN_SALT" + mSession + "_" + tmpTs + 
				"_" + mHistoryOutTradeNo;
		// The order number is sent as od, so mHistoryOutTradeNo must already be set by
		// checkOutTradeNoHistory.
		String tmpUrl = CzAndHttpGet.CzApiURL + "func=14" + 
				"&se=" + mSession + 
				"&ts=" + tmpTs + 
				"&od=" + mHistoryOutTradeNo + 
				"&vs=" + CzHttpNetworkUtils.md5(tmpStr);
		CzAsyncHttpListener listener = new CzAsyncHttpListener(){
			@Override
			public void onComplete(String result) {
				if(result != null){
					//	get rst
					int rst = -1;
					String[] splStr = result.split("\n");
					if(splStr[0] != null){
						rst = Integer.valueOf(splStr[0].split("rst: ")[1]);
					}
					if(rst == 0){
						if(splStr[1] != null){
							// "done: 1" means the old order completed. The record is then written
							// on the server (setHistoryTradePurchaseRecord) and unlocked locally
							// without a dialog (restorePurchaseInApp(false)). The local unlock
							// runs at once, without waiting for the server's reply.
							if(splStr[1].contains("done: 1")){
								//	检测到外部订单号已经处理
								//	update purchase
								System.out.println(mHistoryOutTradeNo + 
										" 存在历史残留购买记录");
								//	将历史外部订单号设为新购买记录
								setHistoryTradePurchaseRecord();
								//	新商品认证更新
								restorePurchaseInApp(false);						
							}else{
								System.out.println(mHistoryOutTradeNo + 
										" 不存在历史购买记录");
								//	didn't bought yet
								if(mHandleAccountEvent == "purchase"){
									//	go buying alipay
									System.out.println("不存在历史购买记录，购买新课程");
									//	UI err hint
									((Button) mThisView.
											findViewById(LOGIN_LAYOUT_ID).
											findViewById(LOGIN_ERR_HINT)).setText(
											"未找到历史购买记录");

									setAliPurchase();
								}
								else if(mHandleAccountEvent == "restore"){
									//	提示，查无记录，返回按键
									XHZ.showAToast(mContext, 
											"未找到历史购买记录", false);
									if(mThisView != null){
										mRootView.removeView(mThisView);
										mThisView = null;
									}
									return;
								}
							}
						}
					}else{
						XHZ.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
						if(mThisView != null){
							mRootView.removeView(mThisView);
							mThisView = null;
						}
					}
				}
			}
		};
		new CzAndHttpGet((Context) mContext, listener, tmpUrl).execute();
	}

	/**
	 * 更新本地已购买状态，可选显示恢复成功提示
	 * @param showSuccesHint
	 */
	void restorePurchaseInApp(boolean showSuccesHint){
		// The local unlock sets the bought flag through GlobalData and refreshes the HomeLayout
		// calendar; it runs whether or not the dialog is shown.
		GlobalData.setBuyAllVal(mContext);
		((HomeLayout) mRootView).updateCalendarItem();
		//	alert hint
		if(showSuccesHint){
			// With showSuccesHint false, nothing here removes the overlay; that is left to
			// whichever dialog the caller shows.
			String msgStr = null;
			if(mHandleAccountEvent == "restore"){
				msgStr = "成功为您恢复购买记录，现在可以下载新课程了！";
			}else if(mHandleAccountEvent == "purchase"){
				msgStr = "您已购买过全部内容，已经为您恢复了购买记录，" +
						"现在可以下载新课程了！";
			}
			Builder alertDialog = new AlertDialog.Builder(mContext);
			alertDialog.setCancelable(false);
			//	tip
			alertDialog.setTitle("课程恢复");
			alertDialog.setMessage(msgStr);
			//	positive
			alertDialog.setPositiveButton("好",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					// Dismissing the dialog is the exit of the restore path and removes the
					// overlay.
					if(mThisView != null){
						mRootView.removeView(mThisView);
						mThisView = null;
					}
					dialog.dismiss();
				}
			});
			alertDialog.show();
		}
	}

	/**
	 * Set by setMiPurchase and read by miPayHandler when it reports a successful payment, so it
	 * must be set before any payment callback arrives.
	 */
	MiBuyInfo miBuyInfo;
	/**
	 * 检查老版本购买记录，index为mOldBoughtAppKey的下标
	 */
	void checkOldPurchaseRecord(int index){
		// Checks one key of mOldBoughtAppKey; index must be within the array. The listener carries
		// the index so it can move on to the next key.
		String tmpStr = "YOUR_SIGN_SALT" + mSession + "_" + CzHttpNetworkUtils.ts() + 
				"_" + mOldBoughtAppKey[index];
		String tmpUrl = CzAndHttpGet.CzApiURL + "func=5" + 
				"&se=" + mSession + 
				"&ts=" + CzHttpNetworkUtils.ts() + 
				"&vn=" + mOldBoughtAppKey[index] + 
				"&vs=" + CzHttpNetworkUtils.md5(tmpStr);
		// Each request gets its own listener holding the index, so a reply is never matched
		// against the wrong key.
		CheckOldPurchaseListener listener = new CheckOldPurchaseListener(index);
		new CzAndHttpGet((Context) mContext, listener, tmpUrl).execute();
	}
	/**
	 * Walks the old keys one request at a time. For keys {a,b}: a miss on a checks b, and a miss
	 * on b falls back to payment or to the "not found" close.
	 */
	class CheckOldPurchaseListener implements CzAsyncHttpListener{
		int mCheckIndex;
		public CheckOldPurchaseListener(int i){
			mCheckIndex = i;
		}
		@Override
		public void onComplete(String result) {
			if(result != null){
				//	get rst
				int rst = -1;
				String[] splStr = result.split("\n");
				if(splStr[0] != null){
					rst = Integer.valueOf(splStr[0].split("rst: ")[1]);
				}
				// A nonzero rst or a missing second line stops the walk without any further
				// action.
				if(rst == 0 && splStr[1] != null){
					System.out.println(mOldBoughtAppKey[mCheckIndex] + 
							"=" + splStr[1]);
					// A hit copies the purchase onto the new key via setOldPurchaseRecordToNew and
					// skips the remaining keys.
					if(splStr[1].contains("value: 1")){
						System.out.println("存在历史购买记录");
						setOldPurchaseRecordToNew();
					}else{
						//	try other
						if(mCheckIndex == mOldBoughtAppKey.length - 1){
							//	didn't bought yet
							if(mHandleAccountEvent == "purchase"){
								// Reached only after the last key misses; as in the other lookups,
								// a purchase moves on to the payment dialog.
								System.out.println("不存在历史购买记录，购买新课程");
								//	UI err hint
								((Button) mThisView.
										findViewById(LOGIN_LAYOUT_ID).
										findViewById(LOGIN_ERR_HINT)).setText(
												"未找到历史购买记录");
								
								setAliPurchase();
							}
							else if(mHandleAccountEvent == "restore"){
								//	提示，查无记录，返回按键
								XHZ.showAToast(mContext, 
										"未找到历史购买记录", false);
								if(mThisView != null){
									mRootView.removeView(mThisView);
									mThisView = null;
								}
								return;
							}
						}else{
							//	check next
							mCheckIndex++;
							// Increments the index and sends the next request; the reply arrives
							// through a new listener created by checkOldPurchaseRecord.
							checkOldPurchaseRecord(mCheckIndex);
						}
					}
				}
			}else{
				XHZ.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
				if(mThisView != null){
					mRootView.removeView(mThisView);
					mThisView = null;
				}
			}
		}
	}

	/**
	 * 将账号存在历史购买记录，提示，下一步
	 */
	void setHistoryTradePurchaseRecord(){
		// Writes value 1 under mNewBoughtAppKey with func=6; the signature covers the salt, the
		// session, a timestamp and the key, but not the value.
		String tmpStr = "YOUR_SIGN_SALT" + mSession + "_" + CzHttpNetworkUtils.ts() + 
				"_" + mNewBoughtAppKey;
		// The vv parameter carries the value written; removePurchaseValue sends the same request
		// with vv=0.
		String tmpUrl = CzAndHttpGet.CzApiURL + "func=6" + 
				"&se=" + mSession + 
				"&ts=" + CzHttpNetworkUtils.ts() + 
				"&vn=" + mNewBoughtAppKey + 
				"&vv=1" + 
				"&vs=" + CzHttpNetworkUtils.md5(tmpStr);
		CzAsyncHttpListener listener = new CzAsyncHttpListener(){
			@Override
			public void onComplete(String result) {
				boolean saveRst = false;
				if(result != null){
					//	check result
					int rst = -1;
					String[] splStr = result.split("\n");
					if(splStr[0] != null){
						rst = Integer.valueOf(splStr[0].split("rst: ")[1]);
					}
					// Only rst 0 counts as saved; a missing or different rst shows the error toast
					// and closes.
					if(rst == 0)	saveRst = true;
					else saveRst = false;
				}else{
					XHZ.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
					if(mThisView != null){
						mRootView.removeView(mThisView);
						mThisView = null;
					}
					return;
				}
				// On success this unlocks locally as well and shows the order-restored dialog,
				// whose button removes the overlay.
				if(saveRst){
					GlobalData.setBuyAllVal(mContext);
					((HomeLayout) mRootView).updateCalendarItem();

					Builder alertDialog = new AlertDialog.Builder(mContext);
					alertDialog.setCancelable(false);
					//	tip
					alertDialog.setTitle("课程恢复");
					alertDialog.setMessage("检测到支付宝已购买订单记录，开通了全套课程，感谢您的支持！");
					//	positive
					alertDialog.setPositiveButton("我知道了",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							if(mThisView != null){
								mRootView.removeView(mThisView);
								mThisView = null;
							}
							dialog.dismiss();
						}
					});
					alertDialog.show();
				}else{
					XHZ.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
					if(mThisView != null){
						mRootView.removeView(mThisView);
						mThisView = null;
					}

					return;
				}
			}
		};
		new CzAndHttpGet((Context) mContext, listener, tmpUrl).execute();
	}
	/**
	 * 将老版本购买记录转存到新存储方式
	 */
	void setOldPurchaseRecordToNew(){
		// Same server write as setHistoryTradePurchaseRecord; only the dialog text differs, naming
		// the old-version purchase as the source.
		String tmpStr = "YOUR_SIGN_SALT" + mSession + "_" + CzHttpNetworkUtils.ts() + 
				"_" + mNewBoughtAppKey;
		String tmpUrl = CzAndHttpGet.CzApiURL + "func=6" + 
				"&se=" + mSession + 
				"&ts=" + CzHttpNetworkUtils.ts() + 
				"&vn=" + mNewBoughtAppKey + 
				"&vv=1" + 
				"&vs=" + CzHttpNetworkUtils.md5(tmpStr);
		CzAsyncHttpListener listener = new CzAsyncHttpListener(){
			@Override
			public void onComplete(String result) {
				boolean saveRst = false;
				if(result != null){
					//	check result
					int rst = -1;
					String[] splStr = result.split("\n");
					if(splStr[0] != null){
						rst = Integer.valueOf(splStr[0].split("rst: ")[1]);
					}
					if(rst == 0)	saveRst = true;
					else saveRst = false;
				}else{
					XHZ.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
					if(mThisView != null){
						mRootView.removeView(mThisView);
						mThisView = null;
					}
					return;
				}
				// The local unlock and the dialog happen only after the server confirms the write.
				if(saveRst){
					GlobalData.setBuyAllVal(mContext);
					((HomeLayout) mRootView).updateCalendarItem();

					Builder alertDialog = new AlertDialog.Builder(mContext);
					alertDialog.setCancelable(false);
					//	tip
					alertDialog.setTitle("课程恢复");
					alertDialog.setMessage("检测到该账号购买过我们老版本应用课程，" +
							"系统将自动为您开启全套课程，感谢您的支持！");
					//	positive
					alertDialog.setPositiveButton("我知道了",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							if(mThisView != null){
								mRootView.removeView(mThisView);
								mThisView = null;
							}
							dialog.dismiss();
						}
					});
					alertDialog.show();
				}else{
					XHZ.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
					if(mThisView != null){
						mRootView.removeView(mThisView);
						mThisView = null;
					}
					return;
				}
			}
		};
		new CzAndHttpGet((Context) mContext, listener, tmpUrl).execute();
	}

	/**
	 * Confirms the amount before payment; the price is shown as mPrice followed by ".00".
	 */
	void setAliPurchase(){
		String hint = "系统将打开支付宝进行￥" + mPrice + ".00的支付操作";

		Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setCancelable(false);
		//	tip
		alertDialog.setTitle("课程购买");
		alertDialog.setMessage(hint);
		//	positive
		alertDialog.setPositiveButton("使用支付宝",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				// goAlipay removes the overlay itself, so only the dialog needs dismissing here.
				goAlipay();
				dialog.dismiss();
			}
		});
		alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mThisView != null){
					mRootView.removeView(mThisView);
					mThisView = null;
				}
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * submit register
	 */
	void submitLanbedorRegister(){
		//	get my layout
		LinearLayout lay = (LinearLayout) mThisView.findViewById(REG_LAYOUT_ID);
		String loginUser = null;
		String loginPassword = null;
		// A random number from 0 to 99999 whose parity picks the nickname and the sex field.
		int baseIndex = (int) (Math.random()*100000);
		// For example, 4217 gives 1 (nickname "Adam", sx=1), and 4218 gives 0 (nickname "Eva",
		// sx=0).
		int nikeSex = baseIndex%2;

		//	gain account and password
		loginUser = ((EditText) lay.findViewById(REG_EDIT_ACCOUNT_ID)).
				getEditableText().toString();
		loginPassword = ((EditText) lay.findViewById(REG_EDIT_PSW_ID)).
				getEditableText().toString();
		// The device id doubles as the registration's user field and its mac parameter.
		String regdUser = mDeviceId;
		String regBirth = "20140618";
		String regVoca = "todo";
		String regNike = "Adam";
		if(nikeSex == 0){
			regNike = "Eva";
		}

		// The signature joins the salt, the device id, a timestamp, the user, the password, the
		// vocation, the nickname, the sex and the birth date with '_'. The server must receive
		// each of these in the same form to match it.
		String verifStr = "YOUR_SIGN_SALT" + regdUser + "_" + 
				CzHttpNetworkUtils.ts() + "_" +
				loginUser + "_" + loginPassword + "_" + 
				regVoca + "_" + regNike + "_" +
				nikeSex + "_" + regBirth;

		String parmData = "func=3" + 
				"&mac=" + regdUser +
				"&ts=" + CzHttpNetworkUtils.ts() + 
				"&un=" + loginUser +
				"&ps=" + loginPassword + 
				"&vc=" + regVoca + 
				"&nk=" + regNike + 
				"&sx=" + nikeSex + 
				"&bd=" + regBirth + 
				"&vs=" + CzHttpNetworkUtils.md5(verifStr);
		
		String url = CzAndHttpGet.CzApiURL + parmData;
		CzAsyncHttpListener listener = new CzAsyncHttpListener(){
			@Override
			public void onComplete(String result) {
				if(result != null){		
					//	获取session
					int rst = -1;
					String[] splStr = result.split("\n");
					if(splStr[0] != null){
						rst = Integer.valueOf(splStr[0].split("rst: ")[1]);
					}
					// rst 0 with a session line logs the user in straight away; rst 5 reports the
					// account as taken; any other value is not acted on.
					if(rst == 0){
						//	注册成功
						if(splStr[1] != null){
							mSession = splStr[1].split("session: ")[1];
							//	提示注册成功
							hintRegisterSucc();
						}
					}else if(rst == 5){
						// The form was disabled when submitting; hintAccountUsed re-enables it
						// once the user acknowledges.
						hintAccountUsed();
					}
				}else{
					XHZ.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
					if(mThisView != null){
						mRootView.removeView(mThisView);
						mThisView = null;
					}
				}
			}
		};
		new CzAndHttpGet((Context) mContext, listener, url).execute();
	}

	/*
	 * set and hint
	 */
	void hintAccountUsed(){
		((Button) mThisView.
				findViewById(REG_LAYOUT_ID).
				findViewById(REG_ERR_HINT)).setVisibility(View.INVISIBLE);

		// The status line is hidden before the dialog so the stale wait message does not linger.
		Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setCancelable(false);
		//	tip
		alertDialog.setTitle("提示");
		alertDialog.setMessage("该账号已被注册");
		//	positive
		alertDialog.setPositiveButton("我知道了",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				((EditText) mThisView.
						findViewById(REG_LAYOUT_ID).
						findViewById(REG_EDIT_ACCOUNT_ID)).setText("");
				((EditText) mThisView.
						findViewById(REG_LAYOUT_ID).
						findViewById(REG_EDIT_PSW_ID)).setText("");
				((EditText) mThisView.
						findViewById(REG_LAYOUT_ID).
						findViewById(REG_EDIT_PSW_2_ID)).setText("");
				// Clears all three fields and re-enables the registration form so a different
				// account can be entered.
				setEnableButton("register", true);
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * 提示注册成功并且引导功能
	 */
	void hintRegisterSucc(){
		//	UI err hint
		((Button) mThisView.
				findViewById(REG_LAYOUT_ID).
				findViewById(REG_ERR_HINT)).setVisibility(View.VISIBLE);
		((Button) mThisView.
				findViewById(REG_LAYOUT_ID).
				findViewById(REG_ERR_HINT)).setText("恭喜您注册成功");

		//	show hint and then set buy record or exit
		String hint = "请记住您的账号/密码，该账号保存您的购买记录，" +
				"重装应用时可恢复购买记录。";

		// The session from registration is already in mSession, so buying from here can go
		// straight to payment without a login.
		Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setCancelable(false);
		//	tip
		alertDialog.setTitle("恭喜您注册成功");
		alertDialog.setMessage(hint);
		//	positive
		alertDialog.setPositiveButton("购买全课程",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				((Button) mThisView.
						findViewById(REG_LAYOUT_ID).
						findViewById(REG_ERR_HINT)).setVisibility(View.INVISIBLE);

				// Buying goes straight to the payment dialog and skips the record lookup, since a
				// new account has no records.
				setAliPurchase();
				dialog.dismiss();
			}
		});
		alertDialog.setNegativeButton("暂时不买", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mThisView != null){
					mRootView.removeView(mThisView);
					mThisView = null;
				}
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * go alipay
	 */
	void goAlipay(){
		//	检查网络连接
		if(CzHttpNetworkUtils.checkNetworkInfo(mContext) == -1){
			// The network is checked again because time may have passed since the constructor's
			// check; without it the overlay closes with a toast.
			XHZ.showAToast(mContext, "请连接WIFI网络", false);
			if(mThisView != null){
				mRootView.removeView(mThisView);
				mThisView = null;
			}
			return;
		}
		//	准备购买的商品信息
		AliManager alimanager = new AliManager(mContext, mSession, mNewBoughtAppKey, 
				mProName, mProDesc, mRootView, "all");
		// The amount is passed as text; a price of 6 becomes "6.00". AliManager receives the
		// session, the key, the product texts and mRootView, so it can work after this overlay is
		// gone.
		alimanager.executeOrder(String.valueOf(mPrice + ".00"));
		
		// The overlay is removed right after the order starts; any result handling belongs to
		// AliManager.
		if(mThisView != null){
			mRootView.removeView(mThisView);
			mThisView = null;
		}
	}

	/**
	 * 删除回后台购买标记
	 */
	void removePurchaseValue(){
		// Writes value 0 under mNewBoughtAppKey with func=6, using the same signature layout as
		// the other writes.
		String tmpStr = "YOUR_SIGN_SALT" + mSession + "_" + CzHttpNetworkUtils.ts() + 
				"_" + mNewBoughtAppKey;
		String tmpUrl = CzAndHttpGet.CzApiURL + "func=6" + 
				"&se=" + mSession + 
				"&ts=" + CzHttpNetworkUtils.ts() + 
				"&vn=" + mNewBoughtAppKey + 
				"&vv=0" + 
				"&vs=" + CzHttpNetworkUtils.md5(tmpStr);
		CzAsyncHttpListener listener = new CzAsyncHttpListener(){
			@Override
			public void onComplete(String result) {
				boolean saveRst = false;
				if(result != null){
					//	check result
					int rst = -1;
					String[] splStr = result.split("\n");
					if(splStr[0] != null){
						rst = Integer.valueOf(splStr[0].split("rst: ")[1]);
					}
					if(rst == 0)	saveRst = true;
					else saveRst = false;
				}
				// A null reply or a nonzero rst re-sends the same request by calling this method
				// again, so it repeats until the server answers rst 0.
				if(!saveRst){
					removePurchaseValue();
				}else{
					XHZ.showAToast(mContext, 
							"清除了购买记录", true);
					if(mThisView != null){
						mRootView.removeView(mThisView);
						mThisView = null;
					}
				}
			}
		};
		new CzAndHttpGet((Context) mContext, listener, tmpUrl).execute();
		System.out.println("清除购买记录");
	}

	/**
	 * 小米购买
	 */
	void setMiPurchase(){
		// Requires mMiUserInfo from a successful Mi login, because createMiBuyInfo puts it in the
		// buy info.
		if(mMiPayCode != null){
			miBuyInfo = createMiBuyInfo(mMiPayCode, 1);
			mMiHandleFinish = false;
			MiCommplatform.getInstance().miUniPay((Activity) mContext, 
					miBuyInfo, new MiPaymentListener());
		}else{
			XHZ.showAToast(mContext, "小米支付暂未开发完成", false);
			// Without a pay code, the 404 message makes miLoginHandler close the overlay and clear
			// mMiPayProcessing.
			miLoginHandler.sendMessage(miLoginHandler.obtainMessage(404));
			return;
		}
	}

	/**
	 * Handles the MiCommplatform login result. Success stores the uid and starts the payment;
	 * errors are forwarded to miLoginHandler, which closes the overlay.
	 */
	class MiLoginListener implements OnLoginProcessListener{
		@Override
		public void finishLoginProcess(int code, MiAccountInfo arg1) {
			// Only the first callback after the reset in goSelectAccount is acted on.
			if(mMiHandleFinish == true){
				return;
			}
			// The flag is set before the switch, so even the ignored -18006 code marks this
			// attempt as handled.
			mMiHandleFinish = true;

			switch (code) {
			case 0:{
				//	login succeeded: get and set mi info
				XHZ.showAToast(mContext, "账户登录成功", false);
				// The uid is kept as text and later becomes the cpUserInfo of the buy info.
				mMiUserInfo = String.valueOf((arg1.getUid()));
				setMiPurchase();
			}
			break;
			case -18006:
				//	action already executing: do nothing
				break;
			case -102:{
				//	login failed
				XHZ.showAToast(mContext, 
						"小米账户登录失败", true);
				// Posting to the handler moves the view removal onto the handler's thread instead
				// of doing it in the SDK callback.
				miLoginHandler.sendMessage(miLoginHandler.obtainMessage(code));
			}
			break;
			case -12:
				//	login cancelled
				XHZ.showAToast(mContext, 
						"用户取消了登录操作", true);
				miLoginHandler.sendMessage(miLoginHandler.obtainMessage(code));
				break;
			default:
				XHZ.showAToast(mContext, 
						"小米账户登录失败", true);
				miLoginHandler.sendMessage(miLoginHandler.obtainMessage(404));
				break;
			}
		}
	}

	/**
	 * Handles the MiCommplatform payment result by forwarding codes to miPayHandler; a code
	 * outside the listed ones is mapped to 404.
	 */
	class MiPaymentListener implements OnPayProcessListener{
		@Override
		public void finishPayProcess(int code) {
			// setMiPurchase reset this flag just before miUniPay, so only the first result of this
			// payment is forwarded.
			if(mMiHandleFinish == true){
				return;
			}
			mMiHandleFinish = true;

			switch (code) {
			case 0:{
				//	payment succeeded: show dialog 
				miPayHandler.sendMessage(miPayHandler.obtainMessage(code));
			}
			break;

			case -18006:
				//	action already executing: do nothing
				break;

			case -18005:{
				//	already bought
				miPayHandler.sendMessage(miPayHandler.obtainMessage(code));
			}
			break;

			case -18004:{
				//	payment cancelled
				XHZ.showAToast(mContext, 
						"购买取消", true);
				miPayHandler.sendMessage(miPayHandler.obtainMessage(code));
			}
			break;

			case -18003:{
				//	payment failed
				XHZ.showAToast(mContext, 
						"购买失败", true);
				miPayHandler.sendMessage(miPayHandler.obtainMessage(code));
			}
			break;

			default:{
				//	other failed
				XHZ.showAToast(mContext, 
						"购买失败", true);
				// Mapping unknown codes to 404 sends them to the same close-without-unlock branch
				// as a failure.
				miPayHandler.sendMessage(miPayHandler.obtainMessage(404));
			}
			break;
			}
		}
	}

	/**
	 * 创建小米购买信息
	 * @param cpOrder
	 * @param pcnt
	 * @return
	 */
	private MiBuyInfo createMiBuyInfo(String cpOrder, int pcnt){
		// The count is the quantity passed in; setMiPurchase always passes 1.
		MiBuyInfo miBuyInfo = new MiBuyInfo();
		miBuyInfo.setProductCode(cpOrder);
		miBuyInfo.setCount(pcnt);
		// A fresh random UUID serves as the order id for each purchase; miPayHandler reports it
		// back to the server.
		miBuyInfo.setCpOrderId(UUID.randomUUID().toString());
		// mMiUserInfo must already hold the login uid, otherwise this field is null.
		miBuyInfo.setCpUserInfo(mMiUserInfo);
		return miBuyInfo;
	}

	/**
	 * 返回当前时间的格式化字符串
	 * 
	 * @param type	1--- yyyy-MM-dd-HH-mm-ss
	 * 				2--- yyyy年MM月dd日 HH:mm:ss
	 * 
	 * @return
	 */
	String currentTime2String(int type){
		// Only types 1 and 2 are supported; any other value leaves format null, and
		// SimpleDateFormat throws NullPointerException for a null pattern.
		String format = null;
		if(type == 1){
			format = "yyyy-MM-dd-HH-mm-ss";
		}else if(type == 2){
			format = "yyyy年MM月dd日 HH:mm:ss";
		}
		// Uses the default locale and time zone, so the timestamp reflects the device's local
		// time.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date());
	}
	

	/**
	 * Although declared last, these initializers run before the constructor body, so the scale
	 * factors and server root are ready when the constructor uses them.
	 */
	public float DEV_SCALE_W = XHZ.DEV_SCALE_W;
	public float DEV_SCALE_H = XHZ.DEV_SCALE_H;
	public String DOWNLOAD_SERVER_ROOT = XHZ.DOWNLOAD_SERVER_ROOT;
	
	/**
	 * Assigned in the constructor and cast to Activity for runOnUiThread and the Mi SDK calls, so
	 * it must be an Activity.
	 */
	Context mContext;
}
