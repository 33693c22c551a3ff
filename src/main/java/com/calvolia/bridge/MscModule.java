/*
 * Script-visible object whose functions are declared in the static functions table; each entry
 * maps a script name to a numeric id that dispatch switches on. dispatch reads call arguments from
 * res starting at index ret + 2 and writes each result at ret. Unknown ids fall through to the
 * superclass. Many cases forward to MscBridge.processor with a byte opcode, so
 * MscBridge.setHandler must have run first; the others call platform helpers directly. The single
 * instance also puts sub-module objects into the shared functions table when it is built.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.PackageReceiver;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.mail.MailAttachment;
import com.calvolia.adapter.mail.MailSender;
import com.calvolia.config.AppConstants;
import com.calvolia.event.ActionCallback;
import com.calvolia.display.DisplayConfig;
import com.calvolia.display.LanguageStore;
import com.calvolia.binary.AppContext;
import com.calvolia.util.ObjectUtil;
import com.script.engine.runtime.ScriptArray;
import com.script.engine.runtime.ScriptFunction;
import com.script.engine.runtime.ScriptObject;

import java.util.List;
import java.util.Vector;

class MscModule extends ScriptObject{
	/**
	 * Created lazily by getInstance and then reused for every call.
	 */
	private static MscModule instance=null;

	private ActionCallback shellCallback;
	private ScriptFunction shellFunction;
	/**
	 * The functions table is handed to super and then receives the sub-modules, so they appear as
	 * properties next to the defined functions. Device and filesystem each get a separate
	 * DeviceModule instance.
	 */
	private MscModule(){
		super(functions);
		 functions.put("Device",new DeviceModule());
		 functions.put("filesystem", new DeviceModule());
		 functions.put("Messaging", MessagingFactory.create());
		 functions.put("Telephony", new TelephonyModule());
		 functions.put("PositionInfo", new PositionModule());
		 // Multimedia exposes Camera through an inner object passed to the ScriptObject
		 // constructor, in the same way this class passes functions to super.
		 functions.put("Multimedia", new ScriptObject( new ScriptObject(
		 OBJECT_PROTOTYPE).put(
		 "Camera", new CameraModule())));
		 functions.put("Recorder", new AudioPage());
		 functions.put("Contacts",( new ContactsModule()));
		 functions.put("Calendar",( new CalendarModule()));
		 functions.put("PIM", new PimModule());
	}
	
	public static MscModule getInstance(){
		if(instance==null){
			instance=new MscModule();
		}
		return instance;
	}
	
	
	
	/**
	 * Only the callback and function are kept; invokeScript reads these fields right after this
	 * call.
	 */
	private void bind(final ActionCallback callback, ScriptFunction function, String path, boolean offline) {

		 this.shellFunction=function;
		 this.shellCallback = callback;
	}
	
	/**
	 * Requires exactly two parameters with a ScriptFunction second, and otherwise returns quietly.
	 * An offline path ending in .mscp is handled at once by calling the callback with the
	 * function; any other path, or any online call, goes to PackageReceiver.
	 */
	private void invokeScript(Object[] paramArr, boolean offline) {
		String path;
		if(paramArr.length!=2||!(paramArr[1] instanceof ScriptFunction)){
			return;
		}
		ScriptFunction function=(ScriptFunction) paramArr[1];
		final ActionCallback callback=new ShellCallback(this);
		// local .mscp packages are bound here, everything else goes through the package receiver
		if(offline&&paramArr[0].toString().endsWith(".mscp")){
			path=(String) paramArr[0];
			bind(callback, function, path, offline);
			shellCallback.call(shellFunction);
		}else{
			PackageReceiver.loadPackage(callback, function, (String) paramArr[0], offline);
		}

	}
	
	@Override
	public void dispatch(int funId, ScriptArray res, int ret, int num){
		boolean flag=false;
		String packageAppId;
		
		String appVersion="-1";
		switch(funId){
		// The path is normalized before both the processor call and invokeScript, so both see the
		// same path. The app id returned for opcode 36 becomes the script result.
		case 160001:
			Object[] paramArr=new Object[num];
			for (int i = 0; i < num; i++) {
			    paramArr[i]=res.get(ret + 2+i);
			}
			if (paramArr!=null&&paramArr.length>0) {
				if (paramArr[0] instanceof String) {
					paramArr[0]=FileHelper.normalizePath((String) paramArr[0]);
				}
			}
			packageAppId = (String) MscBridge.processor.processSrc((byte)36, paramArr, null,MscModule.this, null);
			invokeScript(paramArr,true);
			res.set(ret, packageAppId);
			break;
		// 160002 and 160025 both send their first argument with opcode 37 and return the version
		// string.
		case 160002: 
			String cmd=res.getString(ret + 2);
			appVersion = (String) MscBridge.processor.processSrc((byte)37, cmd, null, this, null);
			res.set(ret,appVersion);
			break;
			
		case 160003://$m.listApp();
			// Returned names are copied into a script array at the same indices.
			String[] apps=(String[]) MscBridge.processor.processSrc((byte)38, null, null,MscModule.this, null);
			ScriptArray appList=new ScriptArray();
			for (int i = 0; i < apps.length; i++) {
				appList.set(i, apps[i]);
			}
			res.set(ret, appList);
			break;
		// Only the first two arguments reach the processor as a two-element array.
		case 160004://$m.getAppProperty(a,b);
			
			String a=res.getString(ret + 2);
			String b=res.getString(ret + 3);
			String[] params=new String[num];
			for(int i=0;i<num;i++) {
				params[i]= res.getString(ret + 2+i);
			}
			String property = (String) MscBridge.processor.processSrc((byte)39, new String[]{a,b},
			null,MscModule.this, null);
			res.set(ret, property); 
			
			break;	
		// Every argument is passed as a string to command 57, and no result is set.
		case 160005:// $m.run(x,y,z); 
			String[] runArgs=new String[num];
			for (int i = 0; i < num; i++) {
				runArgs[i]=res.getString(ret + 2+i);
			}
			MscBridge.processor.processCmd(null, ((byte)57), runArgs);
			break;
		case 160006://　$m.del(name);
			String name=res.getString(ret + 2);
			int deleted = MscBridge.processor.processCmd(null, ((byte)49), name);
			res.set(ret, deleted);
			
			
			break;
		case 160007: 
			// An empty IMSI is returned as null and a null stays null; 160008, 160011 and 160012
			// follow the same rule.
			String imsi=DisplayConfig.getImsi();
			res.set(ret, imsi!=null&&imsi.equals("")?null:imsi);
			break;
		case 160008: 
			String imei=DisplayConfig.getImei();
			res.set(ret, imei!=null&&imei.equals("")?null:imei);
			break;	
		case 160009:
			res.set(ret, PlatformInfo.buildInfoString());
			break;
			
		// Neither id sets a result, and 160026 has no entry in the functions table.
		case 160010: 
		case 160026: 
			break;
			
		case 160011: 
			String cell=DisplayConfig.getCellId();
			res.set(ret, cell!=null&&cell.equals("")?null:cell);
			break;
		case 160025:
			String versionNumber = res.getString(ret + 2);
			appVersion = (String) MscBridge.processor.processSrc((byte)37, versionNumber, null, this, null);
			res.set(ret, appVersion);
			break;
		case 160012: 
			String lac=DisplayConfig.getLac();
			res.set(ret, lac!=null&&lac.equals("")?null:lac);
			break;
		// Width and height arrive as strings and are parsed with Integer.parseInt, so non-numeric
		// input throws out of dispatch.
		case 160013:// jpg转png
			String path=res.getString(ret+2);
			int width=Integer.parseInt(res.getString(ret+3));
			int height=Integer.parseInt(res.getString(ret+4));
			res.set(ret, AppContext.convertJpgToPng(path, width, height));
			
			break;
		case 160015:// 添加快捷方式
			String bookmark=res.getString(ret+2);
			String imagePath=res.getString(ret+3);
			String jsEvent=res.getString(ret+4);
			String title=res.getString(ret+5);
			// The array order is bookmark, image path, event, title.
			MscBridge.processor.processCmd(null, (byte)74, new String[]{bookmark,imagePath,jsEvent,title});
			break;
		
		case 160016: //获取网络状态
			res.set(ret, MscBridge.processor.processSrc((byte)59, null,null,MscModule.this,null));
			break;
		case 160017: // $m.setDefaultAPN(a,b,c,d); 设置接入点
			String apn= res.getString(ret + 2);
			String host = res.getString(ret + 3);
			String port = res.getString(ret + 4);
			String dns = res.getString(ret + 5);
			int apnSet = MscBridge.processor.processCmd(null, (byte)78, new String[]{apn,host,port,dns});
			res.set(ret,apnSet);
			
			break;	
		// The uninstall command runs first. With exactly two arguments, both are also passed to
		// invokeScript with offline false, which sends them to PackageReceiver when the second is
		// a function.
		case 160018://  $m.uninstall(n); //n是传入的应用代码
			String appId = res.getString(ret + 2);
			int uninstalled = MscBridge.processor.processCmd(null, (byte)79, appId);
			if (num==2) {
				Object[] param=new Object[num];
				for (int i = 0; i < num; i++) {
				    param[i]=res.get(ret + 2+i);
				}
				invokeScript(param,false);
			}
			res.set(ret, uninstalled);
			break;	
		// 160020 and 160021 return fixed values, -1 and false.
		case 160020://$m.getAPNS();
			res.set(ret, -1);
			break;	
		case 160021://$m.setAPNS(param)
			res.set(ret, false);
			break;
		
			
		// A null country is returned as the string "null", not as null.
		case 160022://国家代码
			String country = PlatformInfo.getCountry(AppContextHelper.appContext);
			if (country == null) {
				country = "null";
			}
			res.set(ret, country);
			break;
			
			
			
		// The result is true only when the processor returns the string "true".
		case 160023://$m.isInstall(n):
			String _name = res.getString(ret + 2);
			Object value = MscBridge.processor.processSrc((byte)86, _name, null, MscModule.this, null);
			res.set(ret, "true".equals(value));
			break;
		case 160024:
			res.set(ret, "");
			break;
		
		//$m.sendMail(a,b,c,d)
		case 160027:
			Object attachment = res.get(ret + 2);
			String data = res.getString(ret + 3);
			if(attachment instanceof MailAttachment){
				MailSender.sendAttachment((MailAttachment)attachment, data);
			}else{
			String mailTo = res.getString(ret + 2);
			String cc = res.getString(ret + 3);
			String subject = res.getString(ret + 4);
			String text = res.getString(ret + 5);
			MailSender.sendMail(mailTo, cc, subject, text);
			}
			break;
		case 160028: // $m.compressVideo(path);
			res.set(ret,null);
			break;
		case 160029: // $m.openSysMail(*)//当值为"main"时，表示启动邮件进程；
		// 其他情况下，表示只启用邮件基本模块；
			String mode = res.getString(ret + 2);
			if (ObjectUtil.isEqual("main", mode)) {
				MailSender.openMailApp();
			} else {
				// Any mode other than "main" opens mail with every field null.
				MailSender.sendMail(null,null,null,null);
			}
			break;
		case 160030: // $m.openSysMap(address,m,n);//地图
			Object address = res.get(ret + 2);
			String push = res.getString(ret + 3);
			boolean opened = AppContextHelper.openMap(address, push);
			res.set(ret, opened);
			break;
		case 160031: // $m.captureScreen();
			// The result is true unless takeScreenshot returns an empty string; a null return also
			// gives true.
			boolean captured = !"".equals(AppContextHelper.takeScreenshot());
			res.set(ret, captured);
			break;
		case 160032: //$m.getScreenSize();

			String screenSize=DisplayConfig.getScreenSizeText();
			res.set(ret, screenSize);
			break;
		case 160034://$m.listLanguage();
			List languages = LanguageStore.listLanguages();
			ScriptArray languageList = new ScriptArray();
			for (int i = 0; i < languages.size(); i++) {
				// Writing at languageList.size() appends, so the languages keep the list order.
				languageList.set(languageList.size(), languages.get(i));
			}
			res.set(ret, languageList);
			break;
		case 160035://$m.getLanguage();
			res.set(ret, AppConstants.language);
			break;
		// A null, empty or unlisted language returns false with no state changed. Otherwise the
		// requested and previous languages are recorded before applying. A null or false reload
		// applies without reloading the language store, while a true reload also loads the store
		// for AppConstants.language.
		case 160036://$m.setLanguage(xx);
			String language=res.getString(ret + 2);
			Boolean reload=res.getBoolean(ret + 3);
			boolean isWrong = false;
			if( language== null ||  language.equals("") ||!LanguageStore.languageMap.containsKey(language)){
				isWrong = true;
			}
			if (isWrong) {
				flag = false;
			} else {
				AppConstants.requestedLanguage = language;
				AppConstants.previousLanguage = AppConstants.activeLanguage;
				if (ObjectUtil.isNull(reload) || !reload) {
					if (AppConstants.applyLanguage(false)) {
						flag = true;
					} else {
						flag = false;
					}
				} else {
					if (AppConstants.applyLanguage(true)) {
						LanguageStore.load(AppConstants.language);
						flag = true;
					} else {
						flag = false;
					}
				}
			}
			res.set(ret, flag);
			break;
		case 160037://$m.getSysLanguage(); 
			
			res.set(ret, PlatformInfo.getLanguage());
			break;
		case 160039://$m.getWiFiMAC();
			res.set(ret, DisplayConfig.getMacAddress());
			break;
		case 160041:
			Vector packageNames = AppContextHelper.getInstalledPackageNames();
			ScriptArray packageList = new ScriptArray();
			for (int i = 0; i < packageNames.size(); i++) {
				packageList.set(i, packageNames.elementAt(i));
			}
			res.set(ret, packageList);
			break;
			
				
		case 160042://启动PBS的访问点采集
			// Boot always starts with reg false.
			boolean reg = false;
			AppContextHelper.startPbsServiceBoot(AppContextHelper.appContext,reg);
			break;
			
		case 160043://停止PBS的访问点采集的服务
			AppContextHelper.stopPhoneStateService();
			break;
		case 160044:
			// 160044 and 160045 copy their string arrays into script arrays index by index.
			String[] memory = PlatformInfo.getMemoryStats();
			ScriptArray memoryList = new ScriptArray();
			for(int i = 0;i<memory.length;i++){
				memoryList.set(i,memory[i]);
			}
			res.set(ret,memoryList);			
			break;
		case 160045:
			String[] cardInfo = PlatformInfo.getSdcardStats();
			ScriptArray cardList = new ScriptArray();
			for(int i = 0;i<cardInfo.length;i++){
				cardList.set(i,cardInfo[i]);
			}
			res.set(ret,cardList);
			break;
		case 160046:
			String rssi = PlatformInfo.getWifiRssi();
			res.set(ret, rssi);
			break;
		case 160047:
			// The phone listener is registered before the extra info is read.
			PlatformInfo.registerPhoneListener();
			String extraInfo = PlatformInfo.getExtraInfo();
			res.set(ret, extraInfo);
			break;
		// Ids not handled above are passed to ScriptObject's own dispatch.
		default:
			 super.dispatch(funId, res, ret, num);
			 break;			
			}
		}

	
	public String toString() {
		return "[object MSC]";
	}
	   
	
	/**
	 * Each defineFunction binds a script-visible name to the id that dispatch switches on. A name
	 * with no id here cannot reach its case from script.
	 */
	public static final ScriptObject functions = new ScriptObject(ScriptObject.OBJECT_PROTOTYPE)
	
	.defineFunction("shell", 160001, 4)
	.defineFunction("getVersion", 160002, 0)
	.defineFunction("listApp", 160003, 0)
	.defineFunction("run", 160005, 0)
	.defineFunction("del", 160006, 1)
	.defineFunction("getAppProperty", 160004, 2)
	.defineFunction("getIMSI", 160007, 0)
	.defineFunction("getCellid", 160011, 0)
	.defineFunction("getIMEI", 160008, 0)
	.defineFunction("getLac", 160012, 0)
	.defineFunction("phonemodel", 160009, -1)
	.defineFunction("convertJPGtoPNG", 160013, 3)
	.defineFunction("addShortcutToHome", 160015, 4)
	.defineFunction("getActivityNetwork", 160016, 0)
	.defineFunction("setDefaultAPN", 160017, 4)
	.defineFunction("uninstall", 160018, 1)
	.defineFunction("getAPNS", 160020, 0)
	.defineFunction("setAPNS", 160021, 1)
	.defineFunction("getCarrierID", 160022, 0)
	.defineFunction("isInstall", 160023, 1)
	.defineFunction("getAPNSNotification", 160024, 0)
	.defineFunction("version", 160025, -1)
	.defineFunction("sendMail", 160027, 4)
	.defineFunction("compressVideo", 160028, 1)
	.defineFunction("openSysMail", 160029, 0)
	.defineFunction("openSysMap",160030,3)
	.defineFunction("captureScreen",160031,0)
	.defineFunction("getScreenSize",160032,0)
	.defineFunction("listLanguage",160034,0)
	.defineFunction("getLanguage",160035,0)
	.defineFunction("setLanguage",160036,0)
	.defineFunction("getSysLanguage",160037,0)
	.defineFunction("getWiFiMAC",160039,0)
	.defineFunction("listThirdAppName",160041,0)
	.defineFunction("startPBS",160042,0)
	.defineFunction("stopPBS",160043,0)
	.defineFunction("getMemoryInfo",160044,0)
	.defineFunction("getCardInfo",160045,0)
	.defineFunction("getWifiRssi",160046,0)
	.defineFunction("getBsss",160047,0)
	
	
	;
	
	 
	

}
