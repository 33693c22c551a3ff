package com.calvolia.bridge;

import com.calvolia.adapter.AdapterLog;
import com.calvolia.adapter.AppContextHelper;
import com.calvolia.app.AppConfig;
import com.calvolia.app.ScriptCache;
import com.calvolia.engine.ScriptProcessor;
import com.calvolia.core.AppInfo;
import com.calvolia.runtime.Dispatcher;
import com.calvolia.display.DisplayConfig;
import com.calvolia.task.Listener;
import com.calvolia.binary.WindowView;
import com.calvolia.util.ObjectUtil;
import com.calvolia.util.StreamUtil;
import com.script.engine.compiler.ScriptException;
import com.script.engine.runtime.ScriptObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Static entry points used by the script engine.
 */
public class MscBridge {
	private static Object mosThread = null;
	static Dispatcher handler;
	public static ScriptProcessor processor;
	public static boolean lock = false, band = false, closed = false;

	public static Object newHandle() {
		return new NativeHandle();
	}

	public static Object dispatchNative(int serverTag, int funId, Object funName, Object arguments){
		return handler.call(serverTag, funId, funName, arguments);
	}
	
	public static Object newTask(Object path, Listener task){
		UploadTask uploadTask = new UploadTask();
		uploadTask.loadTask(path);
		uploadTask.task = task;
		return uploadTask;
	}
	public static Object invokeRaw(Object data,Object text, int line, Object par ){
		return AppContextHelper.isMainThread() ?  FileHelper.invoke(data,text,line,par) : FileHelper.invoke(data,text,line,par);
	}
	public static Object newWindow(Object source,Object source2,Object source3){
		return new WindowContext((ScriptObject)source, source2,source3);
		
	}
	public static Object newBinding(Object source,String source2){
		return new AppBridge(source, source2);
	}
	
	/**
	 * Runs cached compiled scripts in the given environment, skipping blank keys and keys with no
	 * cache entry. A failing script is logged and the rest still run.
	 */
	public static Object loadCachedScripts(ArrayList scripts, Object envirment){
	if(envirment!=null&&scripts!=null&&scripts.size() > 0 ){
		for(int i=0;i<scripts.size();i++ ){
			String key = (String) scripts.get(i);
			if(key != null && !key.trim().equals("") && ScriptCache.getEntries().containsKey(key) ){
				try{
							String rsp = DisplayConfig.cacheRoot + AppInfo.appId + "/" + DisplayConfig.cacheDir;
							ScriptExecutor.runFile(rsp + (String) ScriptCache.getEntries().get(key),  (ScriptObject)envirment);
					} catch (IOException e) {
							e.printStackTrace();
					}  catch (Exception  e) {
							e.printStackTrace();
					}
			}
		}
		// Repaint, layout disposal and pending work run only when an environment and a non-empty
		// list were given.
		FileHelper.repaint(envirment);
		AppContextHelper.disposeLayout();
		ObjectUtil.runPending();
	}
		return null;
	}
	public static Object newOptions(final boolean autoBind, boolean locked, final boolean lateinit,  boolean asyncTask){
		 return new ExecOptions(autoBind, locked, lateinit, asyncTask);
	}
	/**
	 * Returns the trimmed UTF-8 text, or null when no stream opens or any exception occurs. The
	 * stream is closed in every case.
	 */
	public static String readScript(String path) {
		InputStream is = null;
		try {
			String value = AppConfig.instance.getScriptRoot() + path;
			is = AppConfig.instance.openStream(value);
			if (is != null) {
				ByteArrayOutputStream bas0 = new ByteArrayOutputStream();
				byte[] byrr = new byte[10 * 1024];
				int i = 0;
				// The read loop stops at end of stream (-1) and also on a zero-length read.
				while ((i = is.read(byrr)) > 0)
					bas0.write(byrr, 0, i);
				byte[] bfr = bas0.toByteArray();
				bas0.close();
				byte[] head = null;
				byte[] bfr2 = null;
				// drop a leading UTF-8 byte order mark
				if (bfr != null && bfr.length >= 3	&& bfr[0] == (byte) 0xef && bfr[1] == (byte) 0xbb && bfr[2] == (byte) 0xbf) {
							head = new byte[bfr.length - 3];
							System.arraycopy(bfr, 3, head, 0, head.length);
						}
				bfr2 = head == null ? bfr : head;
				return new String(bfr2, "utf-8").trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtil.closeQuietly(is);
		}
		return null;
	}
	/**
	 * Must run before dispatchNative or any processor use. The same dispatcher serves as both
	 * handler and processor.
	 */
	public static void setHandler(Dispatcher handler) {
		MscBridge.handler = handler;
		MscBridge.processor = handler;
	}
	/**
	 * The picked image is cleared and connections are released even when window is null.
	 */
	public static void disposeWindow(Object window) {
			AppContextHelper.pickImage(null);
			if (window != null) {
				((WindowContext) window).dispose();
			}
			AppContextHelper.releaseConnections();
	}
	
	public static void setHandleMode(Object object, int value) {
		if(object instanceof NativeHandle){
			((NativeHandle)object).setMode(value);
		}
	}

	
	public static void setHandleTime(Object object, long value) {
		if(object instanceof NativeHandle){
			((NativeHandle)object).setTime(value);
		}
	}
	
	public static void startThread(Object newBinding, Object window, int scriptSrc, Object swMgr, boolean tag) {
		if (tag) {
			new WorkerThread(newBinding, window, scriptSrc, swMgr).start();
		}
	}

	public static void bindArgs(Object binding, String[] args) {
		if(args != null){
			FileHelper.bindArgs((AppBridge)binding,args);
		}
	}
	
	/**
	 * values needs at least five entries: text, start and time (decimal longs), type, and value. A
	 * shorter non-empty array throws ArrayIndexOutOfBoundsException. The lock is only ever set
	 * here, never cleared.
	 */
	public static void fillHandle(Object object,String[] values, boolean lock){
		if(object instanceof NativeHandle && values!=null &&values.length>0){
			NativeHandle handle = (NativeHandle) object;
			handle.setText(values[0]);
			handle.setStart(Long.parseLong(values[1]));
			handle.setTime(Long.parseLong(values[2]));
			handle.setType(values[3]);
			handle.setValue(values[4]);
			if(lock){
				handle.setLocked(lock);
			}
		}
	}
	
	
	public static String getHandleText(Object object){
		return (object instanceof NativeHandle) ? ((NativeHandle)object).getText(): null;
	}
	
	public static boolean isHandleReady(Object object){
		return (object instanceof NativeHandle) ? ((NativeHandle)object).isReady(): false;
	}
	public static boolean hasWindowBody(Object object){
		// Any non-null object must be a WindowContext, or the cast throws ClassCastException.
		return object != null ? ((WindowContext)object).body != null:false;
	}
	
	
	public static Object executeScript(String path, Object window){
		
		// Returns null without logging for a null window or a blank path.
		if (window == null || path == null || path.trim().equals("") )  return null;
		Object resObj=null;
		if(window instanceof WindowContext){
			AdapterLog.log("dhs", new StringBuilder("*************start****************\nEnvirment window'id :").append(((WindowContext)window).windowId).toString());
			AdapterLog.log("dhs", new StringBuilder("window xmlPath:").append(((WindowView)(((WindowContext)window).view)).xmlPath).toString());
		}
		// Only the first 20 characters are logged, so 50 characters of code log as 20.
		AdapterLog.log("dhs",new StringBuilder("js code:").append(path.substring(0,path.length()>20?20:path.length())).append("\n-------execute js start..").toString());
		long time=System.currentTimeMillis();
		// Every Throwable is logged and swallowed. Repaint still runs, and null is returned.
		try {
		
			 resObj= ScriptExecutor.execute(FileHelper.prepare(path), (ScriptObject)window);
		}  catch (IOException e) {
			
			e.printStackTrace();
		}catch (Exception e) {
			
			e.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
			AdapterLog.log("dhs","execute js Throwable"+e.getMessage());
		}
		AdapterLog.log("dhs","-------execute js over..");
		long execTime=System.currentTimeMillis();
		AdapterLog.log("dhs", new StringBuilder("jsexce use time :").append(execTime-time).toString());
		FileHelper.repaint(window);
		AppContextHelper.disposeLayout();
		AdapterLog.log("dhs", new StringBuilder("repaint use time :").append(System.currentTimeMillis()-execTime).append("\n*************************************").toString());
		ObjectUtil.runPending();
		return resObj;
	}
	public static Object delegateCall(Object windowevent, Object eventName, Object dom){
				return FileHelper.delegate(windowevent, eventName, dom);
	}
	
	/**
	 * The static flags are reset even when binding is null or not an AppBridge.
	 */
	public static void releaseBinding(Object binding){
		mosThread = null;
		lock = false;
		band = false;
		if(binding != null && binding instanceof AppBridge ){
			AppBridge appbridge = ((AppBridge)binding);
			appbridge.resetCount();
			appbridge.dispose();
		}
	}
	public static void evalIn(Object data, String key){
			FileHelper.evalIn(data, key);
	}
	public static void  registerServerMsg(String eventName, Object window){
		
		ServerMessage msg = new ServerMessage( (ScriptObject)window);
		AdapterLog.log("servermsg", eventName, "I");
		postTask(eventName, msg);	
	}
	
	public static void postTask(String key, Object entrance){
		// A blank key or null entrance is dropped without posting.
		if (entrance == null || key == null || key.trim().equals("") )  return;
		ObjectUtil.post(new PostedTask(key, entrance));
	}
	public static void cacheScript(String key,String content, Object source){
			if( source == null || key == null || key.trim().equals("") )  return;
			String path = null;
			// With no content given, the script is read from the script root using the key as its
			// path.
			if (content == null) {
				path = readScript(key);
			} else if (content != null) {
				path = content;
			}
			
			if (path != null && !path.trim().equals("")) {
				try {
					String rsp = DisplayConfig.cacheRoot + AppInfo.appId + "/" + DisplayConfig.cacheDir;
					// The cache file name replaces "/" and "." with "_", so "js/main.js" becomes
					// "js_main_js".
					String tempKey = key.replace("/", "_").replace(".", "_");
					String fullData = rsp + tempKey;
					if(!com.calvolia.adapter.io.FileUtil.exists(rsp)){
						com.calvolia.adapter.io.FileUtil.mkdirs((Object) rsp);
					}
					// Compilation runs first, so the key is only mapped and persisted after
					// compileToFile returns without throwing.
					ScriptExecutor.compileToFile(fullData, path, (ScriptObject)source);
					ScriptCache.getEntries().put(key,tempKey);
					com.calvolia.adapter.data.DataStore.save("MSC_JS_FILECACHE",AppConfig.storePath,new String[]{AppInfo.appId, key, tempKey}, new byte[0], 0, 0);
					
				} catch (ScriptException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 

			} 
	}
	public static Object newCallback(Object source1, Object sorce2, Object data){
		return new ScriptCallback((ScriptObject)source1, sorce2, data);
	}
}
