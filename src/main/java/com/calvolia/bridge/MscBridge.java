/*
 * Static entry points that script and native code call to create handles, windows, bindings,
 * tasks, options and callbacks. It also runs script text inside a window, reads script sources,
 * and compiles them into an on-disk cache keyed by script path, which loadCachedScripts later
 * replays. The static handler and processor fields are shared with MscModule and stay null until
 * setHandler runs, so setHandler must come before any call that dispatches through them.
 * executeScript and loadCachedScripts both finish the same way: repaint, dispose the layout, then
 * run pending work.
 */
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

public class MscBridge {
	private static Object mosThread = null;
	/**
	 * After setHandler, handler and processor hold the same object, and MscModule's dispatch cases
	 * reach the native side through processor.
	 */
	static Dispatcher handler;
	public static ScriptProcessor processor;
	/**
	 * Shared static flags; releaseBinding resets lock and band to false but leaves closed as it
	 * is.
	 */
	public static boolean lock = false, band = false, closed = false;

	public static Object newHandle() {
		return new NativeHandle();
	}

	public static Object dispatchNative(int serverTag, int funId, Object funName, Object arguments){
		return handler.call(serverTag, funId, funName, arguments);
	}
	
	/**
	 * The node is loaded before the listener is attached, so the task is fully set up before any
	 * caller can see it.
	 */
	public static Object newTask(Object node, Listener task){
		UploadTask uploadTask = new UploadTask();
		uploadTask.loadTask(node);
		uploadTask.task = task;
		return uploadTask;
	}
	public static Object invokeRaw(Object scope,Object text, int line, Object sourceName ){
		return FileHelper.invoke(scope,text,line,sourceName);
	}
	public static Object newWindow(Object parent,Object view,Object body){
		return new WindowContext((ScriptObject)parent, view,body);
		
	}
	public static Object newBinding(Object host,String appId){
		return new AppBridge(host, appId);
	}
	
	/**
	 * Scripts are run in list order. Keys that are null, blank or absent from ScriptCache are
	 * skipped without notice, and a failure in one script is printed while the loop goes on to the
	 * next. The repaint sequence runs only when the environment is non-null and the list is
	 * non-empty.
	 */
	public static Object loadCachedScripts(ArrayList scripts, Object environment){
	if(environment!=null&&scripts!=null&&scripts.size() > 0 ){
		for(int i=0;i<scripts.size();i++ ){
			String key = (String) scripts.get(i);
			if(key != null && !key.trim().equals("") && ScriptCache.getEntries().containsKey(key) ){
				try{
							// This path is built the same way as in cacheScript, so a file
							// compiled there is found here through the stored file name.
							String cacheDir = DisplayConfig.cacheRoot + AppInfo.appId + "/" + DisplayConfig.cacheDir;
							ScriptExecutor.runFile(cacheDir + ScriptCache.getEntries().get(key),  (ScriptObject)environment);
					} catch (IOException e) {
							e.printStackTrace();
					}  catch (Exception  e) {
							e.printStackTrace();
					}
			}
		}
		FileHelper.repaint(environment);
		AppContextHelper.disposeLayout();
		ObjectUtil.runPending();
	}
		return null;
	}
	public static Object newOptions(final boolean autoBind, boolean locked, final boolean lateinit,  boolean asyncTask){
		 return new ExecOptions(autoBind, locked, lateinit, asyncTask);
	}
	/**
	 * Resolves the path under the script root, reads the whole stream in 10 KB chunks, removes a
	 * UTF-8 byte order mark, then decodes as UTF-8 and trims. It returns null when no stream opens
	 * or any exception occurs, and the finally block closes the stream in both cases.
	 */
	public static String readScript(String path) {
		InputStream is = null;
		try {
			String fullPath = AppConfig.instance.getScriptRoot() + path;
			is = AppConfig.instance.openStream(fullPath);
			if (is != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[10 * 1024];
				int i = 0;
				while ((i = is.read(buffer)) > 0)
					out.write(buffer, 0, i);
				byte[] data = out.toByteArray();
				out.close();
				byte[] head = null;
				byte[] text = null;
				// drop a leading UTF-8 byte order mark
				if (data != null && data.length >= 3	&& data[0] == (byte) 0xef && data[1] == (byte) 0xbb && data[2] == (byte) 0xbf) {
							head = new byte[data.length - 3];
							System.arraycopy(data, 3, head, 0, head.length);
						}
				// For example, a 10-byte file that starts with the three mark bytes yields 7 bytes
				// of text.
				text = head == null ? data : head;
				return new String(text, "utf-8").trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtil.closeQuietly(is);
		}
		return null;
	}
	public static void setHandler(Dispatcher handler) {
		MscBridge.handler = handler;
		MscBridge.processor = handler;
	}
	/**
	 * The image pick is cleared and connections are released even when the window is null.
	 */
	public static void disposeWindow(Object window) {
			AppContextHelper.pickImage(null);
			if (window != null) {
				((WindowContext) window).dispose();
			}
			AppContextHelper.releaseConnections();
	}
	
	/**
	 * Objects that are not NativeHandle are ignored, and setHandleTime below behaves the same way.
	 */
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
	
	/**
	 * The worker thread starts only when tag is true; otherwise the call does nothing.
	 */
	public static void startThread(Object binding, Object window, int scriptSrc, Object argument, boolean tag) {
		if (tag) {
			new WorkerThread(binding, window, scriptSrc, argument).start();
		}
	}

	public static void bindArgs(Object binding, String[] args) {
		if(args != null){
			FileHelper.bindArgs((AppBridge)binding,args);
		}
	}
	
	/**
	 * Values are read by position: text, start, time, type, value. Start and time go through
	 * Long.parseLong, so a non-numeric entry throws NumberFormatException. setLocked is called
	 * only when lock is true, so false leaves the handle's lock as it was.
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
		return object != null ? ((WindowContext)object).body != null:false;
	}
	
	
	/**
	 * Logs the window id, its view's xml path and the code's opening characters, then runs the
	 * prepared code in the window's scope. Every Throwable is caught and printed, so a failing
	 * script returns null and the repaint steps still run.
	 */
	public static Object executeScript(String code, Object window){
		
		// Returns null without logging for a null window or blank code.
		if (window == null || code == null || code.trim().equals("") )  return null;
		Object result=null;
		if(window instanceof WindowContext){
			AdapterLog.log("dhs", new StringBuilder("*************start****************\nEnvirment window'id :").append(((WindowContext)window).windowId).toString());
			AdapterLog.log("dhs", new StringBuilder("window xmlPath:").append(((WindowView)(((WindowContext)window).view)).xmlPath).toString());
		}
		// Only a prefix is logged: 50 characters of code log the first 20, and 12 characters log
		// all 12.
		AdapterLog.log("dhs",new StringBuilder("js code:").append(code.substring(0,code.length()>20?20:code.length())).append("\n-------execute js start..").toString());
		long time=System.currentTimeMillis();
		try {
		
			 result= ScriptExecutor.execute(FileHelper.prepare(code), (ScriptObject)window);
		}  catch (IOException e) {
			
			e.printStackTrace();
		}catch (Exception e) {
			
			e.printStackTrace();
		}catch (Throwable e) {
			e.printStackTrace();
			AdapterLog.log("dhs","execute js Throwable"+e.getMessage());
		}
		AdapterLog.log("dhs","-------execute js over..");
		// execTime marks the end of script execution and is the start point for the repaint timing
		// logged below.
		long execTime=System.currentTimeMillis();
		AdapterLog.log("dhs", new StringBuilder("jsexce use time :").append(execTime-time).toString());
		FileHelper.repaint(window);
		AppContextHelper.disposeLayout();
		AdapterLog.log("dhs", new StringBuilder("repaint use time :").append(System.currentTimeMillis()-execTime).append("\n*************************************").toString());
		ObjectUtil.runPending();
		return result;
	}
	public static Object delegateCall(Object window, Object eventName, Object dom){
				return FileHelper.delegate(window, eventName, dom);
	}
	
	/**
	 * Static state is reset even when the binding is null or is not an AppBridge.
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
	public static void evalIn(Object scope, String key){
			FileHelper.evalIn(scope, key);
	}
	/**
	 * The window is wrapped as a ServerMessage and posted under the event name; a blank name is
	 * dropped by postTask.
	 */
	public static void  registerServerMsg(String eventName, Object window){
		
		ServerMessage msg = new ServerMessage( (ScriptObject)window);
		AdapterLog.log("servermsg", eventName, "I");
		postTask(eventName, msg);	
	}
	
	public static void postTask(String key, Object entrance){
		if (entrance == null || key == null || key.trim().equals("") )  return;
		ObjectUtil.post(new PostedTask(key, entrance));
	}
	/**
	 * A null content means the script is read from disk through readScript(key). The file name is
	 * the key with each '/' and '.' turned into '_', so "ui/main.js" becomes "ui_main_js". The
	 * cache entry and the stored record are written only after compileToFile returns, so a compile
	 * failure leaves both untouched.
	 */
	public static void cacheScript(String key,String content, Object scope){
			if( scope == null || key == null || key.trim().equals("") )  return;
			String script = null;
			if (content == null) {
				script = readScript(key);
			} else {
				script = content;
			}
			
			if (script != null && !script.trim().equals("")) {
				try {
					String cacheDir = DisplayConfig.cacheRoot + AppInfo.appId + "/" + DisplayConfig.cacheDir;
					String fileName = key.replace("/", "_").replace(".", "_");
					String cachePath = cacheDir + fileName;
					if(!com.calvolia.adapter.io.FileUtil.exists(cacheDir)){
						com.calvolia.adapter.io.FileUtil.mkdirs(cacheDir);
					}
					ScriptExecutor.compileToFile(cachePath, script, (ScriptObject)scope);
					ScriptCache.getEntries().put(key,fileName);
					// The stored record carries appId, key and file name with an empty byte
					// payload.
					com.calvolia.adapter.data.DataStore.save("MSC_JS_FILECACHE",AppConfig.storePath,new String[]{AppInfo.appId, key, fileName}, new byte[0], 0, 0);
					
				} catch (ScriptException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 

			} 
	}
	public static Object newCallback(Object scope, Object function, Object data){
		return new ScriptCallback((ScriptObject)scope, function, data);
	}
}
