/*
 * Registers one script function per command name and routes every call through dispatch to
 * AppContextHelper.invokeScript, with that name and an optional callback.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.AppContextHelper;
import com.script.engine.runtime.ScriptArray;
import com.script.engine.runtime.ScriptFunction;
import com.script.engine.runtime.ScriptObject;

/**
 * The script object $m.PositionInfo: the device's position. Each member hands its own name on to
 * GpsManager as the command, with the script function given (if any) as the caller it calls back.
 */
public class PositionModule extends ScriptObject {
	private static final String[] COMMANDS = { "initGPS", "online", "isopened", "start", "stop", "longitude",
			"latitude", "altitudes", "speed", "horinontalAccuracy", "verticalAccuracy" };

	public PositionModule() {
		super(OBJECT_PROTOTYPE);
		for (int i = 0; i < COMMANDS.length; i++) {
			// The id is 170001 plus the index, so "latitude" at index 6 gets 170007. Dispatch
			// subtracts 170001 to find the name again, so the order of COMMANDS must not change.
			defineFunction(COMMANDS[i], 170001 + i, 1);
		}
	}

	@Override
	public void dispatch(int id, ScriptArray stack, int base, int argCount) {
		// The first script argument sits at base + 2. Anything but a ScriptFunction there means
		// null is passed instead of a callback. The answer goes into slot base.
		Object function = argCount > 0 ? stack.get(base + 2) : null;
		stack.set(base, AppContextHelper.invokeScript(
				function instanceof ScriptFunction ? new ScriptCallback(this, function, null) : null, COMMANDS[id - 170001]));
	}
}
