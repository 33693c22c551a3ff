package com.calvolia.adapter.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.calvolia.adapter.ui.androidLayout.NativeWidget;
import com.calvolia.binary.Menu;
import com.calvolia.binary.MenuManager;
import com.calvolia.binary.RouteResult;
import com.calvolia.binary.RouteStore;
import com.calvolia.binary.WidgetLayout;
import com.calvolia.binary.WidgetNode;
import com.calvolia.display.DisplayConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapMessageHandlerTest {
	private MapHost host;
	private MapView map;

	@Before
	public void createTheMap() {
		host = new MapHost(Robolectric.buildActivity(Activity.class).setup().get());
		host.latitude = 39.9;
		host.longitude = 116.4;
		send(13, null);
		map = MapHost.mapView;
	}

	@After
	public void release() {
		MapHost.release();
		RouteStore.results.clear();
		MenuManager.sideMenu = null;
	}

	private void send(int what, Object obj) {
		host.handler.sendMessage(host.handler.obtainMessage(what, obj));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertCenter(int latE6, int lonE6) {
		GeoPoint center = map.getMapCenter();
		assertEquals(latE6, center.getLatitudeE6());
		assertEquals(lonE6, center.getLongitudeE6());
	}

	@Test
	public void createdViewHoldsMarkersLocationAndStoredCentre() {
		assertTrue(map.getOverlays().contains(host.pointOverlay));
		assertTrue(map.getOverlays().contains(host.myLocationOverlay));
		assertCenter(39900000, 116400000);
	}

	@Test
	public void markersAreAddedAndDeletedByKey() {
		host.mapObject.markers.put("home", new MapPoint());
		send(1, "home");
		assertEquals(1, host.pointOverlay.size());
		send(2, new String[] { "home" });
		assertEquals(0, host.pointOverlay.size());
		assertFalse(host.mapObject.markers.containsKey("home"));
	}

	@Test
	public void routesAndTransitPlansAreShownThenRemoved() {
		RouteStore.results.put("walk", new RouteResult("1", new MKRoute()));
		RouteStore.results.put("bus", new RouteResult("3", new MKTransitRoutePlan()));
		send(3, new String[] { "walk" });
		send(3, new String[] { "bus" });
		assertTrue(map.getOverlays().get(2) instanceof RouteOverlay);
		assertTrue(map.getOverlays().get(3) instanceof TransitOverlay);
		send(4, null);
		assertEquals(2, map.getOverlays().size());
	}

	@Test
	public void centreIsSetWithOutOfRangeLatitudeZeroedAndRestored() {
		send(7, new String[] { "121.5", "31.2" });
		assertCenter(31200000, 121500000);
		assertEquals("31.2", host.mapObject.properties.get("latitude"));
		send(7, new String[] { "121.5", "95" });
		assertCenter(0, 121500000);
		host.mapController.setCenter(new GeoPoint(1, 1));
		send(10, null);
		assertCenter(0, 121500000);
	}

	@Test
	public void mapPopupAndWidgetsAreShownAndHidden() {
		host.popupView.setVisibility(View.VISIBLE);
		send(12, null);
		assertEquals(View.GONE, host.popupView.getVisibility());
		send(9, new String[] { "false" });
		assertEquals(View.GONE, map.getVisibility());
		send(9, new String[] { "true" });
		assertEquals(View.VISIBLE, map.getVisibility());
		send(5, null);
		assertEquals(View.GONE, map.getVisibility());
		assertEquals(0, map.getChildCount());
	}

	@Test
	public void myLocationIsTurnedOnAndOff() {
		send(11, new String[] { "true" });
		assertTrue(host.myLocationOverlay.isMyLocationEnabled());
		send(11, new String[] { "no" });
		assertFalse(host.myLocationOverlay.isMyLocationEnabled());
	}

	@Test
	public void widgetBesideASideMenuIsShiftedAndNarrowedThenRemoved() {
		MenuManager.sideMenu = new Menu();
		WidgetNode node = new WidgetNode();
		node.layout = new WidgetLayout();
		node.layout.x = 10;
		node.layout.y = 20;
		node.layout.width = 300;
		node.layout.height = 50;
		node.layout.hasMenu = true;
		NativeWidget widget = new NativeWidget(map.getContext(), node);
		send(14, widget);
		MapView.LayoutParams params = (MapView.LayoutParams) widget.getLayoutParams();
		int menu = 80 * DisplayConfig.densityScale;
		assertSame(map, widget.getParent());
		assertEquals(10 + menu, params.x);
		assertEquals(20, params.y);
		assertEquals(300 - menu, params.width);
		send(15, widget);
		assertEquals(-1, map.indexOfChild(widget));
	}

	@Test
	public void modeSwitchesSatelliteAndTrafficAndIgnoresUnknown() {
		send(16, "satellite");
		assertTrue(map.isSatellite());
		send(16, "traffic");
		assertFalse(map.isSatellite());
		assertTrue(map.isTraffic());
		send(16, "night");
		assertEquals("traffic", host.mapMode);
		assertTrue(map.isTraffic());
	}

	@Test
	public void overlaysAreAddedAndRemoved() {
		Overlay overlay = new Overlay();
		send(17, overlay);
		assertTrue(map.getOverlays().contains(overlay));
		send(18, overlay);
		assertFalse(map.getOverlays().contains(overlay));
	}
}
