/*
 * Combines the script-request methods of ScriptProcessor with one generic call routed by server
 * tag and function id.
 */
package com.calvolia.runtime;

import com.calvolia.engine.ScriptProcessor;

/**
 * The core as the script bridge sees it: the processor of script requests, and the target of
 * native calls by server tag and function id.
 */
public interface Dispatcher extends ScriptProcessor {
	Object call(int serverTag, int funId, Object funName, Object args);
}
