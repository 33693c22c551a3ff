/*
 * Opens small pages written to storage, drives their elements from script, and checks the results
 * through the elements behind the script names or through touch and key events on the window's
 * views. open wraps every body in a page whose head declares log, so handlers can record their
 * calls in order and the test can read them back with log.join(). element and tap rely on the page
 * field and the current window that open leaves behind, so each test opens its page first. Numbers
 * read from script come back as Double, so size comparisons cast them.
 */
package com.calvolia.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.calvolia.TestApp;
import com.calvolia.adapter.image.ImageData;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.binary.SelectBox;
import com.calvolia.binary.UIComponent;
import com.calvolia.binary.WindowView;
import com.calvolia.core.AppInfo;
import com.calvolia.mscapp.MscMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/** Pages whose scripts read and write their elements, through the app's own window. */
@RunWith(RobolectricTestRunner.class)
public class ElementPropertyHandlerTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(true);
	/**
	 * The window view of the page opened last; tap sends its events through the first child of its
	 * container.
	 */
	private WindowView page;

	/** Writes a file of the storage. */
	private File write(String name, String text) throws IOException {
		File file = new File(storage.getRoot(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	/** Opens a page of the given body as the app opens its pages, with "log" an empty array. */
	private void open(String body) throws IOException {
		// Every body is wrapped the same way, so the ids in the body become script names in the
		// page window.
		File file = write("page.xml", "<page><head><script>var log = [];</script></head><body>" + body + "</body></page>");
		// The page is opened by absolute path, as the app opens its pages.
		AppInfo.getInstance().openWindow(file.getAbsolutePath());
		TestApp.frame(400);
		page = (WindowView) TestApp.window().view;
	}

	private Object run(String js) {
		return TestApp.run(js);
	}

	private UIComponent element(String id) {
		// A script name resolves to a ScriptObject, and element is the UI component that object
		// acts on.
		return ((ScriptObject) TestApp.window().getValue(id)).element;
	}

	/** A tap on the middle of the element, through the view the page is drawn in. */
	private void tap(UIComponent element) {
		// The point starts at the element's centre and adds every offset up to the root, which
		// puts it in window coordinates.
		int x = element.width / 2;
		int y = element.height / 2;
		for (UIComponent c = element; c != null; c = c.parent) {
			x += c.x;
			y += c.y;
		}
		View view = ((ViewGroup) page.getContainer()).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void baseMembersChangeTheElementsAndAClickRunsTheStoredHandler() throws IOException {
		open("<div id='box'><text id='a'>A</text></div><text id='label'>x</text>"
				+ "<div id='cells'><checkbox checked='true'>one</checkbox><checkbox>two</checkbox></div>"
				+ "<input id='name' value='v'/><list id='items'><text>i1</text><text>i2</text></list><div id='gone'><text>g</text></div>");
		// In order: label moves into box, a is removed, gone is emptied, name gets focus through
		// its new handler, and the click and delete handlers are stored.
		run("label.text = 'hello'; label.color = '#ff0000'; box.appendChild(label); box.remove(a); gone.clear();"
				+ "name.onfocus = function(e) { log.push('focus ' + e.value) }; name.focus();"
				+ "label.onclick = function(e) { e.text = 'clicked' };"
				+ "items.ondelete = function(e) { log.push('delete ' + e.text) }; items.deleteMode(true);");
		// box ends with the single child label; only the first checkbox is checked; and the focus
		// handler has already pushed one entry into log, which getContext reaches from the
		// element.
		assertEquals("hello,#ff0000,1,0,v,one 1,1", run("[label.text, label.color, box.childNodes.length, gone.childNodes.length,"
				+ " name.getFocusItem().value, cells.getCheckedCells()[0].text + ' ' + cells.getCheckedCells().length,"
				+ " name.getContext().log.length].join()"));

		tap(element("label"));
		// The second child of items is i2, and in delete mode a tap on it runs ondelete with that
		// item.
		tap((UIComponent) element("items").getChildren().elementAt(1));
		assertEquals("clicked", run("label.text"));
		// The click handler gets the element as its argument, so setting e.text changes the label.
		assertEquals("focus v,delete i2", run("log.join()"));
	}

	@Test
	public void geometryAndStyleAreReadAfterTheLayout() throws IOException {
		open("<div id='b'>box</div><div id='d' line='3'/>"
				+ "<div id='s' scroll='true' height='20'><text>1</text><text>2</text><text>3</text></div>");
		run("d.text = '1\\n2\\n3'");
		// The height with three lines is kept for comparison once line is set to 1.
		Object wrapped = run("d.offsetHeight");
		run("b.style = 'width:100;height:30;border:2'; b.disabled = true; d.line = '1'; d.ellipsis = true; s.scrollTo(0, 10)");
		// clientWidth is the width minus the border on both sides: 100 - 2 * 2 = 96.
		assertEquals("100,30,96,true,1,true,10", run("[b.offsetWidth, b.offsetHeight, b.clientWidth, b.disabled, d.line, d.ellipsis, s.scrollTop].join()"));
		assertTrue((Double) run("d.offsetHeight") < (Double) wrapped);
		// Three texts in a box 20 high make the content taller than the box.
		assertTrue((Double) run("s.scrollHeight") > (Double) run("s.offsetHeight"));
	}

	@Test
	public void childNodesAndTreeItemsAreReplacedAndAChildUrlLoadsItsItems() throws IOException {
		write("items.xml", "<items><treeitem text='s1'/><treeitem text='s2'/></items>");
		open("<div id='box'><text>a</text></div><div id='other'><text>b</text><text>c</text></div>"
				+ "<tree id='tr'><treeitem id='ti' text='top'/></tree><tree id='t2'><treeitem text='x'/><treeitem text='y'/></tree>");
		// box takes other.childNodes, yet other still reports two children; childurl loads the
		// treeitems of items.xml under ti.
		run("box.childNodes = other.childNodes; ti.childurl = 'items.xml'");
		assertEquals("b c,2,s1 s2", run("[box.childNodes.map(function(n) { return n.text }).join(' '), other.childNodes.length,"
				+ " ti.childNodes.map(function(n) { return n.text }).join(' ')].join()"));
		run("tr.treeitems = t2.treeitems");
		assertEquals("x y", run("tr.treeitems.map(function(n) { return n.text }).join(' ')"));
	}

	@Test
	public void listsSelectPageAndRefreshThroughTheCore() throws IOException {
		open("<select id='sel'><option value='a'>A</option><option value='b'>B</option></select>"
				+ "<pagelist id='pl'><text>1</text><text>2</text></pagelist>"
				+ "<list id='li' pagesize='1' pulltorefresh='true'><text>1</text><text>2</text><text>3</text></list>");
		// With pagesize 1 and three items, li has three pages. From page 1, two pageDowns reach 3
		// and one pageUp returns to 2, and each change logs the page shown.
		run("sel.getItem('B').select(true); pl.focusindex = 1; pl.cutlineColor = '#00ff00'; pl.pageCount = 3;"
				+ "li.onPageChanged = function() { log.push('page ' + li.displayPage) }; li.pageDown(); li.pageDown(); li.pageUp();"
				+ "li.onpulltorefresh = function() { log.push('pull') }; li.pushtorefresh = true;"
				+ "li.onpushtorefresh = function() { log.push('push') };");
		assertEquals("1,b,2,#00ff00,3,3,2", run("[sel.selectedIndex, sel.value, pl.getFocusItem().text, pl.cutlineColor, pl.pageCount,"
				+ " li.pageCount, li.displayPage].join()"));
		Object height = run("li.offsetHeight");
		// Running both refreshes makes the list taller, and ending them restores its earlier
		// height.
		run("li.runpulltorefresh(); li.runpushtorefresh()");
		assertTrue((Double) run("li.offsetHeight") > (Double) height);
		run("li.endpulltorefresh(); li.endpushtorefresh()");
		assertEquals(height, run("li.offsetHeight"));
		assertEquals("page 2,page 3,page 2,pull,push", run("log.join()"));
	}

	@Test
	public void textInputOpensTheKeyboardAndRunsTheKeyHandlers() throws IOException {
		open("<textarea id='ta'>hi</textarea><input id='name'/><mode id='md' mode='a'/>");
		Object rows3 = run("ta.offsetHeight");
		// Five rows make the textarea taller than before.
		run("ta.rows = 5; md.mode = 'b';");
		Object rows5 = run("ta.offsetHeight");
		run("ta.commonphrase = 'yes,no';"
				+ "name.onkeydown = function() { log.push('down') }; name.onkeyup = function() { log.push('up') };"
				+ "name.onkeypress = function() { log.push('press') }; name.onEnterClick = function(e) { log.push('enter ' + e.value) };"
				+ "name.input(true)");
		assertTrue((Double) rows5 > (Double) rows3);
		assertEquals("5,yes,no,b,function", run("[ta.rows, ta.commonphrase, md.mode, typeof name.onEnterClick].join()"));
		InputMethodManager keyboard = (InputMethodManager) MscMain.getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());

		// inputView is the view that receives key events while input is open.
		View input = LayoutManager.getInstance().inputView;
		for (int key : new int[] { KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_ENTER }) {
			input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		// A gives down, press and up; Enter gives down, the enter handler with value "a", and up,
		// with no press in between.
		assertEquals("down,press,up,down,enter a,up", run("log.join()"));
		run("name.input(false)");
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void aDateOpensItsPickerAWebElementLoadsAndRunsScriptAndMediaPlays() throws IOException {
		write("web/lib.js", "fromFile()");
		final ArrayList<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// The listener collects each player's shadow as the player is created, so the audio
		// element's player can be checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// a.mp3 is registered with a length of 1000 ms and no preparation delay, so the shadow
		// player can prepare and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(storage.getRoot(), "a.mp3").getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		open("<date id='dt' value='2024-05-06'/><web id='wb' height='50'/><audio id='au' src='a.mp3'/>");
		run("dt.datetime(true); wb.url = 'web/a.html'; au.play()");
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 2024-05-06 becomes year 2024, month 4, day 6,
		// compared as the single number 20240406.
		assertEquals(2024 * 10000 + 4 * 100 + 6, picker.getDatePicker().getYear() * 10000 + picker.getDatePicker().getMonth() * 100
				+ picker.getDatePicker().getDayOfMonth());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

		ViewGroup container = (ViewGroup) page.getContainer();
		// The web element's WebView is the last child of the page container.
		WebView web = (WebView) container.getChildAt(container.getChildCount() - 1);
		assertEquals("file://" + storage.getRoot() + "/web/a.html", shadowOf(web).getLastLoadedUrl());
		// The shadow web view does not load pages, so onPageFinished is called here before evalJs.
		shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
		run("wb.evalJs('x = 1')");
		assertEquals("x = 1", shadowOf(web).getLastEvaluatedJavascript());
		// evalJsFile finds lib.js in the folder of the web page and evaluates the file's text;
		// stop moves the player to END.
		run("wb.evalJsFile('lib.js'); au.stop()");
		assertEquals("fromFile()", shadowOf(web).getLastEvaluatedJavascript());
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void widgetPropertiesSliderAndTransitions() throws IOException {
		open("<file id='fv'/><icon id='ic' text='I'/><icontext id='it' lefticon='x.png'/><cache id='ca'/><progress id='pg' value='50'/>"
				+ "<img id='im'/><slider id='sl'/><div id='tb'/>");
		// A 20 by 10 bitmap is put into the window as img for the dataset assignment.
		TestApp.window().put("img", new ImageData(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888)));
		Object icon = run("ic.offsetHeight");
		run("fv.enable_open = false; ic.desp = 'more'; ic.icon_down = 'd.png'; it.lefticonsize = '40'; ca.cache = 'c1'; pg.showpercentage = 'true'; im.dataset = img;"
				+ "sl.minposition = 10; sl.maxposition = 90; sl.indicatorsrc = 'i.png'; sl.rotatetime = 500; sl.rotatemode = 'loop';"
				+ "sl.rotateX = '50%'; sl.sequence = '1,2'; sl.startRotate();"
				+ "tb.ontransend = function() { log.push('end') }; tb.startTrans(); tb.endTrans(); tb.endTrans();");
		// im takes its size from the dataset image, 20 by 10.
		assertEquals("false,more,d.png,40,c1,true,20,10", run("[fv.enable_open, ic.desp, ic.icon_down, it.lefticonsize, ca.cache,"
				+ " pg.showpercentage, im.offsetWidth, im.offsetHeight].join()"));
		assertEquals("10,90,i.png,500,loop,50%,1,2", run("[sl.minposition, sl.maxposition, sl.indicatorsrc, sl.rotatetime,"
				+ " sl.rotatemode, sl.rotateX, sl.sequence].join()"));
		// desp adds text that makes the icon taller.
		assertTrue((Double) run("ic.offsetHeight") > (Double) icon);
		assertEquals(40.0, run("it.offsetHeight"));
		// The second endTrans adds nothing, so ontransend runs once.
		assertEquals("end", run("log.join()"));
	}

	@Test
	public void aPropertyIsReadUnderItsIdAndWrittenUnderTheNextOne() throws IOException {
		open("<text id='t'>x</text><div id='tb' ontransend='log.push(1)'/>");
		// Writing offsetWidth does not change what it reads; enable false reads back as disabled
		// true; null written to ontransend leaves the handler from the attribute, which runs once.
		run("t.offsetWidth = 5; t.enable = false; t.onLongClick = function() {}; tb.ontransend = null; tb.startTrans(); tb.endTrans()");
		assertEquals((double) element("t").width, run("t.offsetWidth"));
		assertEquals("true,function,1", run("[t.disabled, typeof t.onLongClick, log.length].join()"));
	}

	@Test
	public void theSelectedIndexCountsFromZeroWhereTheBoxCountsFromOne() throws IOException {
		open("<select id='sel'><option value='a'>A</option><option value='b' selected='true'>B</option></select>");
		// selectedIndex counts from zero, so the second option is 1.
		assertEquals(1.0, run("sel.selectedIndex"));
		run("sel.selectedIndex = 0");
		// After selectedIndex is set to 0, the box reports position 1 and the value is a.
		assertEquals(1, ((SelectBox) element("sel")).getSelectedPosition());
		assertEquals("a", run("sel.value"));
	}

	@Test
	public void theCompressRateIsWrittenAsAPercentage() throws IOException {
		open("<photo id='ph'/>");
		// '80%' reads back as 80.
		assertEquals(80.0, run("ph.compress_rate = '80%'; ph.compress_rate"));
		// After the bare 50 and the lone '%', it reads 80.
		assertEquals(80.0, run("ph.compress_rate = 50; ph.compress_rate = '%'; ph.compress_rate"));
	}

	@Test
	public void aBoxIsPlacedAtItsLeftAndTopOnceBothAreSet() throws IOException {
		open("<div id='p' height='100'><text>above</text><div id='m' width='10' height='10'/></div>");
		// Before left and top are set, m sits in the flow below the text.
		int flowTop = element("m").y;
		// left alone leaves x at 0 and y at its place in the flow.
		run("m.left = 30");
		assertEquals(0, element("m").x);
		assertEquals(flowTop, element("m").y);
		// Once top is set as well, both values apply.
		run("m.top = 40");
		assertEquals(30, element("m").x);
		assertEquals(40, element("m").y);
		assertEquals("30,40", run("[m.offsetLeft, m.offsetTop].join()"));
	}
}
