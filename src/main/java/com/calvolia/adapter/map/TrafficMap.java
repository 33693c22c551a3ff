/*
 * Builds its MapHost in onCreate and registers as the "mapactivity" callback. It then queues setup
 * messages on the host's handler in a fixed order: child widgets (14), markers (1), mode (16),
 * centre (7), and finally the messages kept from before it opened. onCreate already runs on the
 * main looper, so all of these run after it returns, in that order. onDestroy removes the
 * callback, so later sends stop reaching this screen.
 */
package com.calvolia.adapter.map;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;

import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.ui.androidLayout.NativeWidget;
import com.calvolia.binary.UIComponent;
import com.calvolia.binary.WidgetLayout;
import com.calvolia.binary.WidgetNode;
import com.calvolia.event.ActionCallback;

/**
 * The map screen, opened by a page's map (MapObject.open): its content is the map view of its
 * MapHost, made on the map's markers, mode and centre, with the map's child elements as widgets
 * over it, each at its place in the map, taking taps as the page's elements do. While it exists
 * it is the callback named "mapactivity", so a message handed to
 * AppContextHelper.getCallbackResult("mapactivity", message) goes to its MapMessageHandler, after
 * the messages the page sent before it opened.
 */
public class TrafficMap extends Activity {
	/** The map the next screen opens on, set before it is started. */
	static MapObject opened;

	MapHost host;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		host = new MapHost(this);
		// opened must be set before the activity starts; it is read here but not cleared.
		host.mapObject = opened;
		host.createMapView();
		setContentView(MapHost.mapView);
		AppContextHelper.registerCallback("mapactivity", new ActionCallback() {
			public Object call(Object message) {
				// Returns the result of sendMessage, boxed as a Boolean.
				return host.handler.sendMessage((Message) message);
			}
		});
		for (int i = 0; i < opened.getChildren().size(); i++) {
			final UIComponent element = (UIComponent) opened.getChildren().elementAt(i);
			WidgetNode node = new WidgetNode();
			node.layout = new WidgetLayout();
			// Copies the element's position and size into a layout, so the widget sits over the
			// same spot on the map.
			node.layout.x = element.x;
			node.layout.y = element.y;
			node.layout.width = element.width;
			node.layout.height = element.height;
			NativeWidget widget = new NativeWidget(this, node) {
				protected void dispatchDraw(Canvas canvas) {
					element.paint(canvas);
				}

				public boolean onTouchEvent(MotionEvent event) {
					// Only the lift of a finger counts as a press, at the touch point within the
					// widget. Returning true keeps the rest of the gesture coming to this widget.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						element.onPress((int) event.getX(), (int) event.getY());
					}
					return true;
				}
			};
			host.handler.sendMessage(Message.obtain(null, 14, widget));
		}
		for (String address : opened.markers.keySet()) {
			host.handler.sendMessage(Message.obtain(null, 1, address));
		}
		host.handler.sendMessage(Message.obtain(null, 16, opened.getMode()));
		if (opened.properties.containsKey("longitude")) {
			// The centre is sent only when a longitude property is set.
			host.handler.sendMessage(Message.obtain(null, 7,
					new String[] { opened.properties.get("longitude"), opened.properties.get("latitude") }));
		}
		for (Message message : MapObject.pending) {
			host.handler.sendMessage(message);
		}
		// Cleared after everything is sent, so a later screen does not send the same messages
		// again.
		MapObject.pending.clear();
	}

	@Override
	protected void onDestroy() {
		AppContextHelper.removeCallback("mapactivity");
		super.onDestroy();
	}
}
