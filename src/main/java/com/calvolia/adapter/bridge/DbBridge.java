package com.calvolia.adapter.bridge;

import com.calvolia.adapter.db.DbManager;
import com.calvolia.adapter.data.WifiConfig;
import com.calvolia.bridge.MscBridge;
import com.script.engine.runtime.ScriptFunction;
import com.script.engine.runtime.ScriptObject;
import com.script.engine.runtime.ScriptArray;

import java.util.List;

public class DbBridge extends ScriptObject{

    /**
     * Created lazily on first getInstance call, so every script caller shares one result and one
     * callback.
     */
    private static DbBridge instance;
    
    private static final ScriptObject baseBridge = new ScriptObject(ScriptObject.OBJECT_PROTOTYPE).defineFunction("size", 450001, -1).defineFunction("status", 450003, -1).defineFunction("getMatched", 450007, 0).defineFunction("refresh", 450008, 0).defineFunction("close", 450009, 0).defineFunction("configs", 450010, -1).defineFunction("deleteFrom", 450012, 1).defineFunction("getOpenState", 450014, 0).defineFunction("getPath", 450015, 0).defineFunction("onsync", 450016, -1);
    
    private DbManager dbManager = DbManager.getInstance();
    
    Object result;
    ScriptFunction callback = null;
    
    private DbBridge() {
		super(baseBridge);
	}
    
    public static DbBridge getInstance(){
    	if(instance == null){
    		instance = new DbBridge();
    	}
    	return instance;
    }

	/**
	 * Dispatches by numeric id; any id not listed here goes to the ScriptObject base.
	 */
	@Override
	public void dispatch(int func, ScriptArray stack, int i, int flag) {
		
		switch (func) {
		case 450001:
			stack.set(i, (double) dbManager.getSize());
			break;
		case 450003:
			stack.set(i, dbManager.getStatus());
			break;
		// Each config is wrapped in its own WifiConfigHandler at the same index, so an empty list
		// yields an empty stack.
		case 450007:
			List<WifiConfig> wifiConfig = dbManager.getMatchedConfigs();
			ScriptArray result_wifiConfig = new ScriptArray();
			for(int j = 0 , len = wifiConfig.size();j < len ; j++ ){
				WifiConfigHandler wifiItem = new WifiConfigHandler(wifiConfig.get(j));
				result_wifiConfig.set(j, wifiItem);
			}
			stack.set(i, result_wifiConfig);
			break;
		case 450008:
			dbManager.refresh();
			sync();
			break;
		case 450009:
			dbManager.close();
			break;
		case 450010:
			List<WifiConfig> configs = dbManager.getConfigs();
			ScriptArray result_configs = new ScriptArray();
			for(int j = 0 , len = configs.size();j < len ; j++ ){
				WifiConfigHandler wifiItem = new WifiConfigHandler(configs.get(j));
				result_configs.set(j, wifiItem);
			}
			stack.set(i, result_configs);
			break;
		case 450012:
			// The argument is read from slot i+2, while return values in other cases go to slot i.
			int deleteBeginningIdsWifiConfig = (int)stack.getNumber(i+2);
			dbManager.deleteFrom(deleteBeginningIdsWifiConfig);
			break;
		case 450014:
			stack.set(i, Integer.valueOf(dbManager.getOpenState()));
			break;
		case 450015:
			stack.set(i, dbManager.getPath());
			break;
		case 450016:
			stack.set(i, this.callback);
			break;
		case 450017:
			// result is captured before the new callback is read from slot i, so sync delivers
			// this result to that callback.
			this.result = MscBridge.processor.processSrc(
					(byte) 42, null, 
					null, this, 
					null);
			this.callback = (ScriptFunction)stack.get(i);
			break;
		default:
			super.dispatch(func, stack, i, flag);
			break;
		}
	}
	
	/**
	 * Runs after each refresh. Does nothing until case 450017 has stored a callback; the result
	 * fills slots 0 and 1 and the callback fills slot 2.
	 */
	public void sync(){
		if(callback != null){
			ScriptArray result = new ScriptArray();
			result.set(0, this.result);
			result.set(1, this.result);
			result.set(2, callback);
			callback.call(result,1,0);
		}
	}

}
