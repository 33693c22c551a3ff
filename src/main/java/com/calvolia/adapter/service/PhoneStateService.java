/*
 * Looks up a phone number in a configured database table and shows the result as a floating
 * overlay that takes no focus or touches, optionally recording numbers in a "recent" table. One
 * static database handle, pDBM, is shared by all methods: a FileDatabase when pbs_encode is false,
 * otherwise a SqlDatabase, both rooted at dataPath + appId + "/jsdata/". onCreate resolves appId
 * and paths, builds or closes and reopens the handle, trims the recent table and creates the call
 * listener. listenPhoneNumber opens the database if needed, queries, shows the overlay and updates
 * the recent table. The small static helpers dispatch on the handle's runtime type, and onDestroy
 * closes the handle and stops phone-state callbacks.
 */
package com.calvolia.adapter.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvolia.adapter.AdapterLog;
import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.data.FileDatabase;
import com.calvolia.adapter.data.SqlDatabase;
import com.calvolia.display.DisplayConfig;
import com.calvolia.mscapp.MscMain;
import com.calvolia.util.ObjectUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * @function PBS组件使用
 * 
 */
public class PhoneStateService extends Service {
	
	/**
	 * Static so the static overlay methods can reach it; it is set in onCreate, and while it is
	 * null showAddress fails inside its catch.
	 */
	private static WindowManager windowManager;
	private TelephonyManager telephonyManager;
	private MyPhoneStateListener callListener;
	/**
	 * The one overlay currently on screen, or null.
	 */
	private static LinearLayout addressView;
	/**
	 * Either a SqlDatabase or a FileDatabase; for any other object the helpers return false, -1 or
	 * null.
	 */
	private static Object pDBM;
	private Context context;
	public static String appId;
	public static boolean pbs_boot = false;
	public static boolean pbs_encode;// 数据库是否加密
	public static String pbs_dbfile = "";// 数据库路径
	public static String pbs_dtable = "";// 数据表
	public static String pbs_columnwhere = "";// 条件列名
	/**
	 * Index 0 is the address column and index 1 the department column of the lookup SELECT.
	 */
	public static String[] pbs_column = new String[2];// 输出结果列名
	/**
	 * updateRecentTable writes only when this is "1".
	 */
	public static String pbs_mode = "0";// 默认不记录最近用户的归属地
	public static String pbs_rtable = "";
	public static String dataPath = DisplayConfig.cacheRoot;
	/**
	 * listenPhoneNumber queries only while this is true; onDestroy resets it.
	 */
	public static boolean isRunning = false; // 监听Service是否已经启动
	public static final String RECENTTABLE_NAME = "recent";
	/**
	 * Cached query prefix, built once from pbs_column, pbs_dtable and pbs_columnwhere; later
	 * changes to them are not picked up while it is non-empty.
	 */
	private static String sql = null;
	
	/**
	 * 
	 * @param db
	 * @return boolean
	 */
	public static boolean dbIsOpen(Object db){
	  boolean dbOpenState = false;
	  if(db instanceof SqlDatabase){
		  dbOpenState = ((SqlDatabase)db).isOpen;
	  }else if(db instanceof FileDatabase){
		  dbOpenState = ((FileDatabase)db).isOpen;
	  }
	  return dbOpenState;
	}
	
	public static void removeView() {
		// Repeat calls do nothing, and clearing the field lets showAddress build a fresh view.
		if (addressView != null && windowManager != null) {
			windowManager.removeView(addressView);
			addressView = null;
		}
	}
	
	/**
	 * 
	 * @param dataPath
	 * @return void
	 * 设置数据库路径
	 */
	public static void setJSDataPath(Object db,String dataPath){
		AdapterLog.write("PBS PhoneStateService setJSDataPath: jsdataPath = " + dataPath);
		if(db instanceof SqlDatabase){
			SqlDatabase.jsDataPath = dataPath;
		}else if(db instanceof FileDatabase){
			FileDatabase.jsDataPath = dataPath;
		}
	}
	
	/**
	 * 
	 * @return void
	 */
	private static void showAddress(Context context, String address,String department) {
		try {
			// Removes the previous overlay first so only one is shown at a time.
			removeView();
			final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.y += 100;
			// The overlay neither takes focus nor intercepts touches.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			params.format = PixelFormat.TRANSLUCENT;
			params.type = WindowManager.LayoutParams.TYPE_TOAST;
			addressView = new LinearLayout(context);
			addressView.setOrientation(LinearLayout.VERTICAL);
			addressView.setGravity(Gravity.CENTER);
			TextView textAddress = new TextView(context);
			textAddress.setText(address);
			textAddress.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);
			TextView textDepartment = new TextView(context);
			textDepartment.setText(department);
			textDepartment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			addressView.addView(textAddress, lParams);
			addressView.addView(textDepartment, lParams);
			windowManager.addView(addressView, params);
		} catch (Exception ex) {
			ex.printStackTrace();
			AdapterLog.write("PBS PhoneStateService showAddress is error !");
		}
	}
	
   /**
    * 监听处理
    * 
    * @param context
    * @param dtnPhoneNumber
    * @return void
    */
	public static void listenPhoneNumber(Context context,String dtnPhoneNumber) {
		try {
			// appId falls back to the "AutoRunApplication" preference when empty.
			if (ObjectUtil.isEmpty(appId)) {
				appId = AppContextHelper.getPrefString(context,"AutoRunApplication");
			}
			
			// The fallback path is the "SysParamDIR" preference plus "data/apps/", which also
			// fills in the cache root. The database folder is then dataPath + appId + "/jsdata/",
			// for example "<root>data/apps/<appId>/jsdata/".
			if(ObjectUtil.isEmpty(dataPath)){
		    	DisplayConfig.cacheRoot = AppContextHelper.getPrefString(context, "SysParamDIR") + "data/apps/";
				dataPath = DisplayConfig.cacheRoot;
			}
			
			AppContextHelper.startPbsService(context);
			AdapterLog.write("PBS PhoneStateService listenPhoneNumber: pbs_encode = " + pbs_encode);
			//配置为不加密时走不加密接口模式，否则走加密接口模式
			if(!ObjectUtil.isEmpty(pbs_encode)&&!pbs_encode){
				if (pDBM == null) {
					pDBM = new FileDatabase(dataPath + appId + "/jsdata/");
				}
			}else{
				if(pDBM == null){
					pDBM = new SqlDatabase(dataPath + appId + "/jsdata/");
				}
			}
			
			if (pDBM != null) {
				// 打开数据库失败的话，再来数据时，尝试再一次打开
				if (dbIsOpen(pDBM) == false) {
					setJSDataPath(pDBM,dataPath + appId + "/jsdata/");
					MscMain.appId = appId;
					if (openDatabase(pDBM) && !tableExists(pDBM)) {
						execSQL(pDBM,"CREATE TABLE IF NOT EXISTS "+ RECENTTABLE_NAME + " (mobile text primary key not null ,dialtimes text not null,dialtime text ,dialmode text );");
					}
				}
				if (pDBM != null&& isRunning	&& dbIsOpen(pDBM)&& !ObjectUtil.isEmpty(dtnPhoneNumber)) {
					if(ObjectUtil.isEmpty(sql)) {
						sql = "select " + pbs_column[0] + ", " + pbs_column[1] + " from " + pbs_dtable + " where " + pbs_columnwhere + "=";
					}
					
					// The number is trimmed and its single quotes doubled, so " 12'3 " becomes
					// '12''3' in the WHERE clause.
					Cursor cursor = query(pDBM, sql + "'" + dtnPhoneNumber.trim().replace("'", "''") + "'");
					AdapterLog.write("PBS PhoneStateService listenPhoneNumber dbquery: sql = " + sql + dtnPhoneNumber.trim());
					String address = "";			
					String department = dtnPhoneNumber;
					// With no match, the first line is empty and the number shows on the second;
					// the recent table is not updated.
					if (cursor == null || cursor.getCount() <= 0) {
						showAddress(context, address, dtnPhoneNumber);
						if (cursor != null) {
							cursor.close();
						}
					} else {
						AdapterLog.write("PBS PhoneStateService listenPhoneNumber cursorCount = " + cursor.getCount());
						if (cursor != null && cursor.getCount() > 0) {
							cursor.moveToFirst();
							// Only the first matching row is used.
							address = cursor.getString(0);
							department = cursor.getString(1);
						}
						showAddress(context, address, department);
						cursor.close();
						// Recording happens only after a successful match.
						updateRecentTable(pDBM, 1, dtnPhoneNumber);
					}
				}
			}
		} catch (Exception ex) {
			AdapterLog.write("PBS PhoneStateService listenPhoneNumber  Error !!!");
			ex.printStackTrace();
		}

	}

	/**
	 * 
	 * @return boolean
	 */
	public static boolean tableExists(Object db){
		boolean isExists = false;
		if(db instanceof SqlDatabase){
			isExists = ((SqlDatabase)db).tableExists(RECENTTABLE_NAME);
		}else if(db instanceof FileDatabase){
			isExists = ((FileDatabase)db).tableExists(RECENTTABLE_NAME);
		}
		return isExists;
	}
	
	/**
	 * 
	 * @return boolean
	 */
	public static boolean openDatabase(Object db) {
		// Only ret == 0 counts as open; a SqlDatabase stays at -1 unless pbs_encode is true and
		// prepare returns 0.
		boolean isOpen = false;
		int ret = -1;
		if(db instanceof SqlDatabase){
			((SqlDatabase)db).setDbFile(pbs_dbfile);
			if (pbs_encode){
				ret = ((SqlDatabase)db).prepare();
			}
		}else if(db instanceof FileDatabase){
			ret = ((FileDatabase)db).open(pbs_dbfile);
		}
		if (ret == 0) {
			isOpen = true;
		}
		return isOpen;
	}
	
	/**
	 * 
	 * @return Cursor
	 */
	private static Cursor query(Object db,String sql){
		Cursor cursor = null;
		if(db instanceof SqlDatabase){
			cursor = ((SqlDatabase)db).query(sql);
		}else if(db instanceof FileDatabase){
			cursor = ((FileDatabase)db).query(sql);
		}
		return cursor;
	}
	
	private void closeDatabase(Object db) {
        if (db instanceof SqlDatabase) {
            ((SqlDatabase) db).close();
        } else if (db instanceof FileDatabase) {
            ((FileDatabase) db).close();
        }
    }
	
	/**
	 * 
	 * @return int
	 */
	public static int execSQL(Object db,String sql){
		// Returns -1 when db is neither supported type.
		int isexec = -1;
		if(db instanceof SqlDatabase){
			isexec = ((SqlDatabase)db).exec(sql);
		}else if(db instanceof FileDatabase){
			isexec = ((FileDatabase)db).exec(sql);
		}
		return isexec;
	}
	
	/**
	 * 获取当前时间
	 * 
	 * @return String
	 */
	public static String getSysDateTime(){
		 // The fixed-width, most-significant-first format sorts correctly as text, which the
		 // "order by dialtime" trim relies on.
		 return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
	
	/**
	 * 
	 * @param i 1：插入或更新
	 * @return int
	 * 更新最近电话号码表
	 */
	public static int updateRecentTable(Object db,int i,String number) {
		int isexec = -1;
		if((ObjectUtil.isEmpty(pbs_mode) && pbs_mode.equals("0"))){
			return isexec;
		}
		// Only i == 1 with mode "1" writes; every other case returns -1.
		if (i == 1 && pbs_mode.equals("1")) {
			String updateSql;
			Cursor cursor = query(db,"select * from " + RECENTTABLE_NAME+ " where mobile = " + toSqlLiteral(number));
			if (cursor != null) {
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					// dialtimes is stored as text, so "4" is parsed, incremented and written back
					// as 5; a non-numeric value throws and is caught by listenPhoneNumber.
					int dialtimes = Integer.parseInt(cursor.getString(cursor.getColumnIndex("dialtimes")).trim());
					dialtimes++;
					updateSql = "update " + RECENTTABLE_NAME + " set dialtimes="
							+ dialtimes + ",dialtime='" + getSysDateTime()+ "',dialmode='i' where mobile =" + toSqlLiteral(number);
				} else {
					// A new number starts with count 1 and dialmode 'i'.
					updateSql = "insert into " + RECENTTABLE_NAME+ " values(" + toSqlLiteral(number) + ",1,'" + getSysDateTime()+ "','i')";
				}
				isexec = execSQL(db,updateSql);
				cursor.close();
			}
		}
		return isexec;
	}

	private static String toSqlLiteral(String value) {
		// String.valueOf turns null into "null"; for example, O'Neil becomes 'O''Neil'.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * 打开数据库，并只保留最近的20条记录
	 */
	private void initPhoneStateService(Object db) {
		if (dbIsOpen(db) == false){
			if(openDatabase(db)){
				if(!tableExists(db)){
					execSQL(db,"CREATE TABLE IF NOT EXISTS "+ RECENTTABLE_NAME + " (mobile text primary key not null ,dialtimes text not null,dialtime text ,dialmode text );");
				}
			}
		}
		if (dbIsOpen(db)) {
			// Oldest rows come first, so deleting the first count − 20 keeps the 20 newest; with
			// 23 rows, the 3 oldest are removed.
			Cursor cursor = query(db,"select mobile from " + RECENTTABLE_NAME+ " order by dialtime Asc");

			if (cursor != null) {
				int cursorCount = cursor.getCount();
				if (cursorCount > 20) {
					cursor.moveToFirst();
					for (int i = 0; i < cursorCount - 20; i++) {
						execSQL(db,"delete from " + RECENTTABLE_NAME + " where mobile ="+ toSqlLiteral(cursor.getString(0)));
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = PhoneStateService.this;
		// If either id is empty, MscMain.appId is reloaded from preferences; the service's appId
		// then always adopts it.
		if (ObjectUtil.isEmpty(appId) || ObjectUtil.isEmpty(MscMain.appId)) {
			MscMain.appId = AppContextHelper.getPrefString(context,	"AutoRunApplication");
		}
		appId = MscMain.appId;
		dataPath = DisplayConfig.cacheRoot;
		windowManager = (WindowManager) getSystemService("window");
		telephonyManager = (TelephonyManager) getSystemService("phone");

		if(ObjectUtil.isEmpty(dataPath)){
	    	DisplayConfig.cacheRoot = AppContextHelper.getPrefString(context, "SysParamDIR") + "data/apps/";
			dataPath = DisplayConfig.cacheRoot;
		}

		// The PBS service is started when the configuration is incomplete or encryption is off.
		if (ObjectUtil.isEmpty(pbs_dtable) 
				|| ObjectUtil.isEmpty(pbs_dbfile)
				|| ObjectUtil.isEmpty(pbs_encode) 
				|| pbs_encode == false){
			AppContextHelper.startPbsService(context);
		}

		AdapterLog.write("PBS PhoneStateService onCreate pbs_encode = "	+ pbs_encode);
		if(!ObjectUtil.isEmpty(pbs_encode)&&!pbs_encode){
	        // An existing handle is closed rather than replaced; initPhoneStateService reopens it
	        // if dbIsOpen reports it closed.
	        if (pDBM == null) {
				pDBM = new FileDatabase(dataPath + appId + "/jsdata/");
			}else{
				closeDatabase(pDBM);
			}			
		}else{
	        if (pDBM == null) {
				pDBM = new SqlDatabase(dataPath + appId + "/jsdata/");
			}else{
				closeDatabase(pDBM);
			}		
		}
			
		initPhoneStateService(pDBM);
		callListener = new MyPhoneStateListener(context, telephonyManager);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing pDBM makes the next onCreate or lookup build a handle matching pbs_encode at
		// that time.
		if (pDBM != null) {
			if (dbIsOpen(pDBM)) {
				closeDatabase(pDBM);
			}
			pDBM = null;
		}
		// LISTEN_NONE stops further callbacks to callListener.
		telephonyManager.listen(callListener, MyPhoneStateListener.LISTEN_NONE);
		telephonyManager = null;
		isRunning = false;
	}

}
