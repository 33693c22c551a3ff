package com.calvolia.adapter.map;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.calvolia.adapter.AppContextHelper;
import com.calvolia.event.ActionCallback;

/**
 * The map screen, opened by a page's map (MapObject.open): its content is the map view of its
 * MapHost, made on the map's markers. While it exists it is the callback named "mapactivity", so
 * a message handed to AppContextHelper.getCallbackResult("mapactivity", message) goes to its
 * MapMessageHandler, after the messages the page sent before it opened.
 */
public class TrafficMap extends Activity {
	/** The map the next screen opens on, set before it is started. */
	static MapObject opened;

	MapHost host;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		host = new MapHost(this);
		host.mapObject = opened;
		host.createMapView();
		setContentView(MapHost.mapView);
		AppContextHelper.registerCallback("mapactivity", new ActionCallback() {
			public Object call(Object message) {
				return host.handler.sendMessage((Message) message);
			}
		});
		for (Message message : MapObject.pending) {
			host.handler.sendMessage(message);
		}
		MapObject.pending.clear();
	}

	@Override
	protected void onDestroy() {
		AppContextHelper.removeCallback("mapactivity");
		super.onDestroy();
	}
}
