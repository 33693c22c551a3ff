package com.calvolia.adapter.map;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.calvolia.adapter.AdapterLog;
import com.calvolia.adapter.ui.MenuHelper;
import com.calvolia.adapter.ui.androidLayout.NativeWidget;
import com.calvolia.binary.MenuManager;
import com.calvolia.binary.RouteResult;
import com.calvolia.binary.RouteStore;
import com.calvolia.binary.WidgetLayout;
import com.calvolia.binary.WidgetNode;
import com.calvolia.util.ObjectUtil;

/**
 * Handler bound to the given Looper, so all map changes run one message at a time on that looper's
 * thread. msg.what selects the action.
 */
class MapMessageHandler extends Handler {

	final MapHost host;

	MapMessageHandler(MapHost host, Looper looper) {
		super(looper);
		this.host = host;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: // add a marker by its address
			String address = "";
			address = (String) msg.obj;
			// The marker must already be stored in host.mapObject.markers under this key; this
			// case only puts it on the point overlay.
			MapPoint point = (MapPoint) host.mapObject.markers
					.get(address);
			host.pointOverlay.addPoint(address, point);
			AdapterLog.log("pointOverlay.size():"
					+ host.pointOverlay.size());
			break;
		case 2: // delete a marker by its address

			host.popupView
					.setVisibility(View.GONE);
			// Here msg.obj is a String array and only its first element is used as the key. The
			// point must still be present in markers at this step.
			address = ((String[]) msg.obj)[0];
			point = (MapPoint) host.mapObject.markers
					.get(address);
			point.overlayItem = null;
			host.pointOverlay.removePoint((MapPoint) host.mapObject.markers
					.get(address));
			if (host.mapObject.markers != null
					&& host.mapObject.markers
							.containsKey(address)) {
				// The entry leaves the markers map only after it is off the overlay, so the lookup
				// above still finds it.
				host.mapObject.markers.remove(address);
			}
			break;
		case 3: // show a searched route or transit plan
			try {
				address = ((String[]) msg.obj)[0];
				RouteResult plan = (RouteResult) RouteStore.results
						.get(address);
				// Only a plan whose type equals "3" is drawn as a transit plan; any other plan
				// goes to the plain route overlay, and a key with no plan draws nothing. An
				// exception while building either overlay is caught, and the overlay list is then
				// not changed.
				if (plan != null
						&& !ObjectUtil.isEqual(plan.getType(), "3")) {
					host.routeOverlay = new RouteOverlay(
							host.activity,
							MapHost.mapView);
					MKRoute route = (MKRoute) plan
							.getData();
					host.routeOverlay.setData(route);
					host.overlays.add(host.routeOverlay);

				} else if (plan != null) {

					host.transitOverlay = new TransitOverlay(
							host.activity,
							MapHost.mapView);
					MKTransitRoutePlan transitPlan = (MKTransitRoutePlan) plan.getData();
					host.transitOverlay.setData(transitPlan);

					host.overlays.add(host.transitOverlay);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 4: // remove the shown routes
			// Each overlay field is checked before removal because it stays null until case 3 has
			// created that kind of overlay; every overlay of that kind goes, not only the last.
			if (host.routeOverlay != null) {
				host.overlays.removeIf(o -> o instanceof RouteOverlay);
			}
			if (host.transitOverlay != null) {
				host.overlays.removeIf(o -> o instanceof TransitOverlay);
			}
			break;
		case 5: // clear the widgets on the map
			if (MapHost.mapView != null) {
				MapHost.mapView.setVisibility(View.GONE);
				MapHost.mapView.removeAllViews();
			}
			break;
		case 7: // set longitude and latitude
			try {
				Double longitude = null, latitude = null;
				// Both values must be present. A parse failure is caught and logged, and the
				// center is left as it was.
				if (((String[]) msg.obj)[0] != null) {
					longitude = Double.parseDouble(((String[]) msg.obj)[0]);
				}
				if (((String[]) msg.obj)[1] != null) {
					latitude = Double.parseDouble(((String[]) msg.obj)[1]);
				}

				if (longitude != null && latitude != null) {
					// A latitude or longitude out of range is reset to 0.
					if (latitude > 90 || latitude < -90 || longitude > 180 || longitude < -180) {
						if (latitude > 90 || latitude < -90) {
							latitude = 0d;
						}
						if (longitude > 180 || longitude < -180) {
							longitude = 0d;
						}
					}

					// GeoPoint takes whole microdegrees. For example, latitude 39.9 becomes
					// 39900000 and longitude 116.4 becomes 116400000, with the fraction dropped by
					// the cast.
					host.center = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));

					host.latitude = latitude;
					host.longitude = longitude;

					// The properties copy the coordinates after any reset to 0.
					host.mapObject.properties.put("longitude", String.valueOf(host.longitude));
					host.mapObject.properties.put("latitude", String.valueOf(host.latitude));
					host.mapController.animateTo(host.center);
					host.mapController.setCenter(host.center);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				AdapterLog.error(ex);
			}
			break;

		case 9: // show or hide the map view
			if ("true".equals(((String[]) msg.obj)[0])) {
				MapHost.mapView.setVisibility(View.VISIBLE);
			} else {
				MapHost.mapView.setVisibility(View.GONE);
			}
			break;
		case 10: // move back to the stored center
			try {
				// Rebuilds the center from the latitude and longitude that case 7 last stored.
				host.center = new GeoPoint((int) (host.latitude * 1E6), (int) (host.longitude * 1E6));
				host.mapController.animateTo(host.center);
				host.mapController.setCenter(host.center);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 11: // show or hide the current location
			String show = "";

			try {
				show = ((String[]) msg.obj)[0];
				// Anything other than exactly "true", including null, turns location off.
				if (show != null && show.equals("true")) {
					host.myLocationOverlay.enableMyLocation();
				} else {
					host.myLocationOverlay.disableMyLocation();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;

		case 12:
			host.popupView
					.setVisibility(View.GONE);
			break;
		case 13:
			host.createMapView();
			break;
		case 14: // add a native widget on top of the map
			NativeWidget nativeWidget = (NativeWidget) msg.obj;
			WidgetLayout layout = null;
			if (nativeWidget != null) {
				layout = ((WidgetNode) nativeWidget
						.getComponent()).layout;
			}
			// Menu position 0 or 1 shifts the widget right by the side-menu width and narrows it
			// by the same amount. For example, x 0 and width 480 with an 80-wide menu give x 80
			// and width 400. Positions 2 and 3 shift it down by the top-menu height instead.
			if (layout != null)
				if (layout.hasMenu
						&& (layout.menuPosition == 1 || layout.menuPosition == 0)) {
					int left = MenuHelper
							.menuWidth(MenuManager.getSideMenu()
									.getMenuType());
					MapHost.mapView.addView(
							nativeWidget,
							new MapView.LayoutParams(layout.getX()
									+ left, layout
									.getY(), layout
									.getWidth()
									- left, layout
									.getHeight(),
									3));
				} else if (layout.hasMenu
						&& (layout.menuPosition == 2 || layout.menuPosition == 3)) {
					int top = MenuHelper
							.menuHeight(MenuManager.getTopMenu()
									.getMenuType());

					MapHost.mapView.addView(
							nativeWidget,
							new MapView.LayoutParams(layout.getX(),
									layout.getY()
											+ top, layout
											.getWidth(), layout
											.getHeight()
											- top,
									3));
				} else {
					MapHost.mapView.addView(
							nativeWidget,
							new MapView.LayoutParams(layout.getX(),
									layout.getY(),
									layout.getWidth(),
									layout.getHeight(),
									3));
				}

			break;
		case 15: // remove a native widget from the map
			NativeWidget view = (NativeWidget) msg.obj;
			if (view != null)
				MapHost.mapView.removeView(view);
			break;
		case 16: // set the map mode
			String mode = (String) msg.obj;

			// An unknown mode changes neither the view nor host.mapMode.
			if ("satellite".equals(mode)) {
				MapHost.mapView.setSatellite(true);
				MapHost.mapView.setTraffic(false);
				host.mapMode = mode;
			} else if ("street".equals(mode)) {
				MapHost.mapView.setSatellite(false);
				MapHost.mapView.setTraffic(false);
				host.mapMode = mode;
			} else if ("traffic".equals(mode)) {
				MapHost.mapView.setSatellite(false);
				MapHost.mapView.setTraffic(true);
				host.mapMode = mode;
			}
			break;

		case 17:
			Overlay overlay = (Overlay) msg.obj;
			host.overlays.add(overlay);
			break;
		case 18:
			Overlay removedOverlay = (Overlay) msg.obj;
			host.overlays
					.remove(removedOverlay);
			break;
		default:
			break;
		}

		// Runs after every message, unknown ones included. postInvalidate can also be called off
		// the UI thread.
		if (MapHost.mapView != null)
			MapHost.mapView.postInvalidate();

		AdapterLog.log("The worker thread id = "
				+ Thread.currentThread().getId() + "------myHandler"
				+ msg.what);
	}
}
