/*
 * Opens the map screen from a page whose script calls map.open and setCenter and whose map element
 * holds a button, then drives the screen through the page's map script object and through messages
 * sent to the "mapactivity" callback. Each test starts from a fresh TrafficMap built from the
 * intent the boot started. MapHost, RouteStore.results and MenuManager.sideMenu are static, so
 * release tears them down after every test. The checks cover the views and overlays shown,
 * markers, centre, mode, my location, routes, system map intents, visibility and message-driven
 * widgets and overlays.
 */
package com.calvolia.adapter.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.calvolia.TestApp;
import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.ui.androidLayout.NativeWidget;
import com.calvolia.binary.Menu;
import com.calvolia.binary.MenuManager;
import com.calvolia.binary.RouteResult;
import com.calvolia.binary.RouteStore;
import com.calvolia.binary.WidgetLayout;
import com.calvolia.binary.WidgetNode;
import com.calvolia.display.DisplayConfig;
import com.calvolia.mscapp.AndroidAccess;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

/** The map screen, opened by a page's {@code <map>} and driven by its script. */
@RunWith(RobolectricTestRunner.class)
public class MapMessageHandlerTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(false);
	private ActivityController<AndroidAccess> app;
	private ActivityController<TrafficMap> screen;
	private MapHost host;

	@Before
	public void openTheMapFromAPage() throws Exception {
		// The page script runs on boot, so the map is open and centred at longitude 121.5,
		// latitude 31.2 before any test starts.
		TestApp.install("", "index.xml", "<page><script>map.open(); map.setCenter(121.5, 31.2);</script><body><map id=\"map\"><button width=\"60\" onclick=\"tapped = true\">+</button></map></body></page>");
		app = TestApp.boot();
		// The map screen is built from the activity intent the page's map.open started.
		screen = Robolectric.buildActivity(TrafficMap.class, shadowOf(app.get()).getNextStartedActivity()).setup();
		host = screen.get().host;
	}

	@After
	public void release() {
		// Some tests destroy the screen themselves, and destroying it twice is avoided.
		if (!screen.get().isDestroyed()) {
			screen.destroy();
		}
		// Clears the static map state so the next test's screen starts empty.
		MapHost.release();
		RouteStore.results.clear();
		MenuManager.sideMenu = null;
	}

	/** A message the page has no member for, handed to the map screen through the "mapactivity" callback. */
	private void send(int what, Object obj) {
		// Delivers the message through the named callback; idling then runs whatever it posted to
		// the main looper.
		AppContextHelper.getCallbackResult("mapactivity", Message.obtain(null, what, obj));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theScreenShowsTheMapViewAndLeavesTheCallbackWhenDestroyed() {
		assertSame(screen.get(), host.activity);
		// The map view must be the first child of the screen's content view.
		assertSame(MapHost.mapView, ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(MapHost.mapView.getOverlays().contains(host.pointOverlay));
		assertTrue(MapHost.mapView.getOverlays().contains(host.myLocationOverlay));
		// The page's button is the map view's last child, laid out with MapView.LayoutParams and
		// the width 60 set in the page.
		NativeWidget button = (NativeWidget) MapHost.mapView.getChildAt(MapHost.mapView.getChildCount() - 1);
		assertEquals(60, ((MapView.LayoutParams) button.getLayoutParams()).width);
		screen.destroy();
		// After destroy, the callback no longer reaches the screen and returns null.
		assertNull(AppContextHelper.getCallbackResult("mapactivity", Message.obtain()));
	}

	@Test
	public void aTapOnAWidgetRunsItsOnclick() {
		NativeWidget button = (NativeWidget) MapHost.mapView.getChildAt(MapHost.mapView.getChildCount() - 1);
		// A down and an up at the same point inside the widget count as a tap.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(true, TestApp.run("tapped"));
	}

	@Test
	public void aMapOpenedAgainShowsItsMarkersModeAndCentre() {
		TestApp.run("map.addMarker('home', 116.4, 39.9); map.addMarker('work', 116.3, 39.8); map.mode = 'traffic'");
		// Destroying and reopening checks that markers, mode and centre set earlier are shown
		// again on a new screen.
		screen.destroy();
		TestApp.run("map.open()");
		screen = Robolectric.buildActivity(TrafficMap.class, shadowOf(app.get()).getNextStartedActivity()).setup();
		host = screen.get().host;
		// Idling lets the new screen apply the restored state before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, host.pointOverlay.size());
		assertEquals("traffic", host.mapMode);
		// The centre is still the one the page set on boot.
		assertEquals("121.5 31.2", host.longitude + " " + host.latitude);
	}

	@Test
	public void aMarkerIsAddedThenRemoved() {
		TestApp.run("map.addMarker('home', 116.4, 39.9)");
		assertEquals(1, host.pointOverlay.size());
		TestApp.run("map.removeMarker('home')");
		assertEquals(0, host.pointOverlay.size());
		// Removing also drops the marker from the map object, not just from the overlay.
		assertFalse(host.mapObject.markers.containsKey("home"));
	}

	@Test
	public void theCentreMovesWithAnOutOfRangeLatitudeReset() {
		assertEquals("121.5 31.2", host.longitude + " " + host.latitude);
		TestApp.run("map.setCenter(121.5, 95)");
		// Latitude 95 is outside the allowed range and is reset to 0.0, while the longitude stays
		// 121.5.
		assertEquals("121.5 0.0", host.longitude + " " + host.latitude);
		// The stored property is updated as the string "0.0".
		assertEquals("0.0", host.mapObject.properties.get("latitude"));
	}

	@Test
	public void theModeChangesAndAnUnknownModeIsIgnored() {
		TestApp.run("map.mode = 'satellite'; map.mode = 'night'");
		// "night" is not a known mode, so the earlier "satellite" stays.
		assertEquals("satellite", host.mapMode);
	}

	@Test
	public void myLocationAsksForGpsFixesWhileOn() {
		ShadowLocationManager location = shadowOf((LocationManager) screen.get().getSystemService(Context.LOCATION_SERVICE));
		TestApp.run("map.showMyLocation(true)");
		// Turning my location on registers exactly one GPS listener.
		assertEquals(1, location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		// The string 'no' turns it off, leaving no GPS listener.
		TestApp.run("map.showMyLocation('no')");
		assertEquals(0, location.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
	}

	@Test
	public void routesAndTransitPlansAreShownThenRemoved() {
		RouteStore.results.put("walk", new RouteResult("1", new MKRoute()));
		RouteStore.results.put("ride", new RouteResult("1", new MKRoute()));
		// "walk" and "ride" are stored under kind "1" with plain routes, and "bus" under kind "3"
		// with a transit plan, so both route and transit overlays get used.
		RouteStore.results.put("bus", new RouteResult("3", new MKTransitRoutePlan()));
		TestApp.run("map.showRoute('walk'); map.showRoute('ride'); map.showRoute('bus')");
		assertTrue(host.overlays.contains(host.routeOverlay));
		assertTrue(host.overlays.contains(host.transitOverlay));
		TestApp.run("map.removeRoutes()");
		// After removeRoutes only two overlays remain.
		assertEquals(2, host.overlays.size());
	}

	@Test
	public void openSysMapOpensAMarkerAndRefusesAPlainString() {
		// addMarker takes longitude then latitude, while the geo URI lists latitude first: 116.4,
		// 39.9 becomes geo:39.9,116.4 with the query "park".
		assertEquals(true, TestApp.run("$m.openSysMap(map.addMarker('home', 116.4, 39.9), 'park')"));
		assertEquals("geo:39.9,116.4?q=park", shadowOf(app.get()).getNextStartedActivity().getDataString());
		// A plain place name is not a marker and returns false.
		assertEquals(false, TestApp.run("$m.openSysMap('Beijing', 'park')"));
	}

	@Test
	public void theMapIsHiddenShownAndClearedWithItsPopup() {
		host.popupView.setVisibility(View.VISIBLE);
		// Message 12 hides the popup.
		send(12, null);
		assertEquals(View.GONE, host.popupView.getVisibility());
		TestApp.run("map.visible = false");
		assertEquals(View.GONE, MapHost.mapView.getVisibility());
		TestApp.run("map.visible = true");
		assertEquals(View.VISIBLE, MapHost.mapView.getVisibility());
		// Message 5 hides the map view and removes all its children.
		send(5, null);
		assertEquals(View.GONE, MapHost.mapView.getVisibility());
		assertEquals(0, MapHost.mapView.getChildCount());
	}

	@Test
	public void widgetBesideASideMenuIsShiftedAndNarrowedThenRemoved() {
		// A side menu must exist for a widget with hasMenu to be shifted.
		MenuManager.sideMenu = new Menu();
		WidgetNode node = new WidgetNode();
		node.layout = new WidgetLayout();
		node.layout.x = 10;
		node.layout.y = 20;
		node.layout.width = 300;
		node.layout.height = 50;
		node.layout.hasMenu = true;
		NativeWidget widget = new NativeWidget(screen.get(), node);
		send(14, widget);
		MapView.LayoutParams params = (MapView.LayoutParams) widget.getLayoutParams();
		// The shift is 80 times the density scale; at scale 2 it is 160, making x 170 and width
		// 140.
		int menu = 80 * DisplayConfig.densityScale;
		assertSame(MapHost.mapView, widget.getParent());
		assertEquals(10 + menu, params.x);
		assertEquals(20, params.y);
		assertEquals(300 - menu, params.width);
		// Message 15 removes the widget that message 14 added.
		send(15, widget);
		assertEquals(-1, MapHost.mapView.indexOfChild(widget));
	}

	@Test
	public void overlaysAreAddedAndRemoved() {
		Overlay overlay = new Overlay();
		// Message 17 adds an overlay and message 18 removes it again.
		send(17, overlay);
		assertTrue(host.overlays.contains(overlay));
		send(18, overlay);
		assertFalse(host.overlays.contains(overlay));
	}
}
