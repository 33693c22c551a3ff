/*
 * Holds the state one map screen works with: the overlays, controller, popup view and centre, plus
 * a handler on the main looper that applies map changes in order. The map manager and map view are
 * static and shared by all hosts. createMapView must run before any message that uses
 * mapController or overlays, and release tears the shared objects down.
 */
package com.calvolia.adapter.map;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.calvolia.adapter.AppContextHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The state of the map screen, TrafficMap, which is its activity. Map changes are sent to handler
 * and run one at a time on the main looper (see MapMessageHandler). There is one map manager and
 * one map view per process.
 */
public class MapHost {

	public static BMapManager mapManager = null;
	public static MapView mapView = null;

	/** The markers on the map, in the order they were added. */
	public static class PointOverlay extends Overlay {
		/**
		 * Keyed by address. Adding a key again replaces its point and keeps the key's first
		 * position in the order.
		 */
		private final Map<String, MapPoint> points = new LinkedHashMap<String, MapPoint>();

		public void addPoint(String key, MapPoint point) {
			if (point != null) {
				points.put(key, point);
			}
		}

		public void removePoint(MapPoint point) {
			// Removes only the first entry whose value equals point.
			points.values().remove(point);
		}

		public int size() {
			return points.size();
		}
	}

	public final Activity activity;
	public final Handler handler;
	/** The page's map the screen shows, set by TrafficMap. */
	public MapObject mapObject;
	public PointOverlay pointOverlay = new PointOverlay();
	public View popupView;
	public RouteOverlay routeOverlay;
	public TransitOverlay transitOverlay;
	public List<Overlay> overlays = new ArrayList<Overlay>();
	public GeoPoint center;
	public double latitude;
	public double longitude;
	public MapController mapController;
	public MyLocationOverlay myLocationOverlay;
	public String mapMode = "street";

	public MapHost(Activity activity) {
		this.activity = activity;
		// The popup view exists before the map so createMapView can attach it; it starts hidden.
		this.popupView = new View(activity);
		this.popupView.setVisibility(View.GONE);
		this.handler = new MapMessageHandler(this, Looper.getMainLooper());
	}

	/**
	 * Makes the map view (and the map manager when there is none), with the markers and the
	 * current-location overlay on it, centred on the stored position.
	 */
	public void createMapView() {
		if (mapManager == null) {
			mapManager = new BMapManager(activity);
			mapManager.init(AppContextHelper.mapKey, null);
		}
		// start runs on every call, even when the manager is left over from an earlier screen.
		mapManager.start();
		mapView = new MapView(activity);
		mapController = mapView.getController();
		// The view's own overlay list replaces the empty one, so later additions go onto the map.
		overlays = mapView.getOverlays();
		overlays.add(pointOverlay);
		myLocationOverlay = new MyLocationOverlay(activity, mapView);
		overlays.add(myLocationOverlay);
		mapView.addView(popupView, new MapView.LayoutParams(0, 0, MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, 3));
		// Coordinates are kept in microdegrees: latitude 39.9 becomes 39900000, and the cast
		// truncates toward zero.
		center = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
		mapController.setCenter(center);
	}

	/** Drops the map view and stops the map manager. */
	public static void release() {
		if (mapView != null) {
			mapView.removeAllViews();
			mapView.getOverlays().clear();
			mapView = null;
		}
		if (mapManager != null) {
			mapManager.stop();
			mapManager = null;
		}
	}
}
