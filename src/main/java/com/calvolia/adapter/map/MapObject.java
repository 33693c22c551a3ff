/*
 * Connects a page's map element to the map screen. Script calls and attribute changes become
 * numbered messages passed through the "mapactivity" callback. Markers and properties stay on the
 * object, so a screen opened later can rebuild them. send keeps a message in pending when the
 * callback gives null, and TrafficMap sends and clears pending when it opens. The message numbers
 * match the cases of MapMessageHandler.
 */
package com.calvolia.adapter.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.calvolia.adapter.AppContextHelper;
import com.calvolia.binary.GeoPoint2;
import com.calvolia.bridge.ElementPropertyHandler;
import com.calvolia.bridge.ScriptContext;
import com.calvolia.mscapp.MscMain;
import com.calvolia.widget.ModeWidget;
import com.script.engine.runtime.ScriptArray;
import com.script.engine.runtime.ScriptObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The map of a page (the {@code <map>} tag): its markers by address and its properties
 * (longitude, latitude), shown by the map screen (TrafficMap) it opens. Its mode ("street",
 * "satellite" or "traffic"), its "visible" attribute and the map members of its script object
 * reach the map screen as MapMessageHandler's messages, handed to
 * AppContextHelper.getCallbackResult("mapactivity", message); those sent while no map screen is
 * open reach the next one when it opens.
 */
public class MapObject extends ModeWidget {
	public final Map<String, MapPoint> markers = new LinkedHashMap<String, MapPoint>();
	public final Map<String, String> properties = new HashMap<String, String>();

	/** Opens the map screen on this map. */
	public void open() {
		// Set before the activity starts because TrafficMap.onCreate reads it to find its map.
		TrafficMap.opened = this;
		Activity activity = MscMain.getActivity();
		activity.startActivity(new Intent(activity, TrafficMap.class));
	}

	/** Messages sent while no map screen was open; the next map screen gets them when it opens. */
	static final List<Message> pending = new ArrayList<Message>();

	/** Hands message what, with obj, to the map screen, or keeps it for the next one. */
	static void send(int what, Object obj) {
		Message message = Message.obtain(null, what, obj);
		// A kept message is sent later by TrafficMap.onCreate, after the map's widgets, markers,
		// mode and centre.
		if (AppContextHelper.getCallbackResult("mapactivity", message) == null) {
			pending.add(message);
		}
	}

	/** The map screen is told the mode (message 16), then the mode is kept as the attribute. */
	@Override
	public byte setMode(String mode) {
		send(16, mode);
		return super.setMode(mode);
	}

	/** "visible" also shows ("true") or hides the map view (message 9). */
	@Override
	public void setAttribute(String name, String value) {
		super.setAttribute(name, value);
		if ("visible".equals(name)) {
			// The value is wrapped in a one-element array, the same shape as the messages scripts
			// send, whose obj is always a String array.
			send(9, new String[] { value });
		}
	}

	@Override
	public Object toScriptObject(ScriptContext context) {
		return new MapScript(context, this);
	}

	/**
	 * The script object of a page's map: the element members, and the map's own. open() opens the
	 * map screen; each of the others sends the message numbered id - 190000 with its arguments as
	 * strings: addMarker(address, longitude, latitude) (1), removeMarker(address) (2),
	 * showRoute(key) (3, a result in RouteStore.results), removeRoutes() (4),
	 * setCenter(longitude, latitude) (7) and showMyLocation(show) (11).
	 */
	static class MapScript extends ElementPropertyHandler {
		/**
		 * Each id minus 190000 is the message number the call sends, so showRoute (190003) sends 3
		 * and setCenter (190007) sends 7.
		 */
		private static final ScriptObject MEMBERS = new ScriptObject(ElementPropertyHandler.attributeIds)
				.defineFunction("open", 190000, 0).defineFunction("addMarker", 190001, 3)
				.defineFunction("removeMarker", 190002, 1).defineFunction("showRoute", 190003, 1)
				.defineFunction("removeRoutes", 190004, 0).defineFunction("setCenter", 190007, 2)
				.defineFunction("showMyLocation", 190011, 1);

		MapScript(ScriptContext context, MapObject map) {
			super(context);
			prototype = MEMBERS;
			element = map;
		}

		@Override
		public void dispatch(int id, ScriptArray stack, int base, int argCount) {
			// Lower ids are the element's own members, handled by ElementPropertyHandler.
			if (id < 190000) {
				super.dispatch(id, stack, base, argCount);
				return;
			}
			MapObject map = (MapObject) element;
			String[] args = new String[argCount];
			for (int i = 0; i < args.length; i++) {
				// The arguments start at base + 2, so the first is at base + 2 and the third at
				// base + 4; every argument is also read as a string.
				args[i] = stack.getString(base + 2 + i);
			}
			if (id == 190000) {
				map.open();
			} else if (id == 190001) {
				// The marker is stored under its address before the message puts it on the map; the
				// script gets the marker, a place $m.openSysMap opens.
				MapPoint marker = new MapPoint();
				// GeoPoint2 gets the third argument (latitude) first and the second (longitude)
				// next, so addMarker("Mall", 116.3, 39.9) builds GeoPoint2(39.9, 116.3).
				marker.point = new GeoPoint2(stack.getNumber(base + 4), stack.getNumber(base + 3));
				// A second marker at the same address replaces the first one in markers.
				map.markers.put(args[0], marker);
				send(1, args[0]);
				// Puts the marker at stack position base, where the script receives it.
				stack.set(base, marker);
			} else {
				// Any other id sends its argument strings; removeMarker("Mall") sends message 2
				// with {"Mall"}.
				send(id - 190000, args);
			}
		}
	}
}
