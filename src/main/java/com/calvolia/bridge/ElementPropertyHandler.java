/*
 * Exposes a UI element to scripts as properties and methods. A static table maps script names to
 * numeric command ids, and dispatch switches on the id to read or change the wrapped element.
 * Property reads write their value into the stack slot at argc, property writes take the new value
 * from that same slot, and method-style calls read their arguments from argc+2 onward. Nearly
 * every case tests the element's concrete type first, so a property the element lacks is either
 * ignored or answered with a default. Ids this class does not handle go to the base class; for all
 * others the byte status is handed to setResult.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.AdapterLog;
import com.calvolia.adapter.KeyboardHelper;
import com.calvolia.adapter.io.FileUtil;
import com.calvolia.adapter.image.ImageData;
import com.calvolia.adapter.ui.Widget;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.binary.AttachmentView;
import com.calvolia.binary.BoxElement;
import com.calvolia.binary.BrowserView;
import com.calvolia.binary.CacheView;
import com.calvolia.binary.DateField;
import com.calvolia.binary.DateTimePicker;
import com.calvolia.binary.EditBox;
import com.calvolia.binary.EditField;
import com.calvolia.binary.FileView;
import com.calvolia.binary.IconItem;
import com.calvolia.binary.IconText;
import com.calvolia.binary.LayoutElement;
import com.calvolia.binary.LayoutScheduler;
import com.calvolia.binary.ListContainer;
import com.calvolia.binary.ListPage;
import com.calvolia.binary.MediaElement;
import com.calvolia.binary.MultiLineEdit;
import com.calvolia.binary.PageView;
import com.calvolia.binary.PagedList;
import com.calvolia.binary.PhotoPicker;
import com.calvolia.binary.ProgressBar;
import com.calvolia.binary.RotateSlider;
import com.calvolia.binary.ScrollList;
import com.calvolia.binary.SelectBox;
import com.calvolia.binary.SelectComponent;
import com.calvolia.binary.StyledElement;
import com.calvolia.binary.TextUtil;
import com.calvolia.binary.TreeItem;
import com.calvolia.binary.TreeView;
import com.calvolia.binary.UIComponent;
import com.calvolia.binary.WebElement;
import com.calvolia.util.ObjectUtil;
import com.calvolia.util.StreamUtil;
import com.calvolia.widget.ModeWidget;
import com.script.engine.runtime.ScriptArray;
import lombok.SneakyThrows;

import java.io.InputStream;

/**
 * Wraps one element for scripts. In the table built here several names share one id, such as
 * appendChild and add or readonly and readOnly, so those aliases run the same case. Entries with
 * an argument count of -1 are properties. In dispatch a read arrives with the listed id and a
 * write arrives with that id plus one: enable_open is read under 70079 and written under 70080.
 */
public class ElementPropertyHandler extends ScriptObject {
	// Script-visible members: name, command id, argument count (-1 for properties)
	public static final com.script.engine.runtime.ScriptObject attributeIds = new com.script.engine.runtime.ScriptObject(BASE_COMMANDS)
			.defineFunction("onchange", 75001, -1).defineFunction("onblur", 75003, -1).defineFunction("onfocus", 75005, -1)
			.defineFunction("onclick", 75007, -1).defineFunction("ondelete", 75009, -1).defineFunction("onEnterClick", 75055, -1)
			.defineFunction("onLongClick", 75030, -1).defineFunction("onkeydown", 75020, -1).defineFunction("onkeyup", 75022, -1)
			.defineFunction("onkeypress", 75024, -1).defineFunction("onPageChanged", 75049, -1).defineFunction("ontransend", 75080, -1)
			.defineFunction("appendChild", 70017, 1).defineFunction("add", 70017, 1).defineFunction("focus", 70101, 0)
			.defineFunction("getFocusItem", 70030, 0).defineFunction("getItem", 75043, 1).defineFunction("remove", 70090, 1)
			.defineFunction("clear", 70089, 0).defineFunction("getContext", 70116, 1).defineFunction("getCheckedCells", 70123, 0)
			.defineFunction("deleteMode", 70124, 1).defineFunction("endpulltorefresh", 75017, 1).defineFunction("endpushtorefresh", 75065, 1)
			.defineFunction("runpulltorefresh", 75084, 1).defineFunction("runpushtorefresh", 75085, 1).defineFunction("play", 75041, 0)
			.defineFunction("stop", 75042, 0).defineFunction("scrollTo", 75044, 2).defineFunction("pageUp", 75047, 0)
			.defineFunction("pageDown", 75048, 0).defineFunction("refresh", 75071, 0).defineFunction("evalJs", 75073, 1)
			.defineFunction("evalJsFile", 75075, 1).defineFunction("select", 75076, 1).defineFunction("datetime", 75077, 1)
			.defineFunction("startTrans", 75078, 0).defineFunction("endTrans", 75079, 0).defineFunction("align", 70059, -1)
			.defineFunction("animation", 70146, -1).defineFunction("arrow", 70126, -1).defineFunction("background", 70041, -1)
			.defineFunction("background_focus", 70108, -1).defineFunction("background_down", 70110, -1)
			.defineFunction("backgroundalign", 70063, -1).defineFunction("badgenumber", 70136, -1).defineFunction("bgcolor", 70043, -1)
			.defineFunction("border", 70112, -1).defineFunction("bordercolor", 70114, -1).defineFunction("cache", 75013, -1)
			.defineFunction("caption", 70005, -1).defineFunction("checked", 70018, -1).defineFunction("commonphrase", 70083, -1)
			.defineFunction("color", 70031, -1).defineFunction("class", 70144, -1).defineFunction("clickX", 70117, -1)
			.defineFunction("clickY", 70118, -1).defineFunction("checkbox", 70128, -1).defineFunction("childNodes", 75018, -1)
			.defineFunction("cutline", 70152, -1).defineFunction("cutlineColor", 75045, -1).defineFunction("clientWidth", 70172, -1)
			.defineFunction("clientHeight", 70174, -1).defineFunction("compress_rate", 70186, -1).defineFunction("desp", 75011, -1)
			.defineFunction("digest", 70099, -1).defineFunction("dock", 70065, -1).defineFunction("displayPage", 75032, -1)
			.defineFunction("disabled", 75051, -1).defineFunction("dataset", 75082, -1).defineFunction("enable_audio", 70071, -1)
			.defineFunction("enable_download", 70077, -1).defineFunction("enable_open", 70079, -1)
			.defineFunction("enable_photography", 70069, -1).defineFunction("enable_preview", 70075, -1)
			.defineFunction("enable_video", 70073, -1).defineFunction("enable", 70026, -1).defineFunction("enableadd", 70067, -1)
			.defineFunction("enabledel", 70024, -1).defineFunction("endyear", 70162, -1).defineFunction("ellipsis", 75107, -1)
			.defineFunction("filetype", 70020, -1).defineFunction("format", 70051, -1).defineFunction("focusindex", 75015, -1)
			.defineFunction("height", 70039, -1).defineFunction("href", 70011, -1).defineFunction("hrefLocation", 70022, -1)
			.defineFunction("icon", 70091, -1).defineFunction("icon_down", 75037, -1).defineFunction("icon_focus", 75039, -1)
			.defineFunction("id", 70015, -1).defineFunction("innerMSC", 70035, -1).defineFunction("items", 70028, -1)
			.defineFunction("invert", 70140, -1).defineFunction("verticalalign", 70154, -1).defineFunction("input", 75057, 1)
			.defineFunction("indicatorsrc", 75094, -1).defineFunction("lefticon", 70134, -1).defineFunction("lefticonsize", 75086, -1)
			.defineFunction("line", 70081, -1).defineFunction("rows", 70081, -1).defineFunction("listcells", 70132, -1)
			.defineFunction("loop", 70119, -1).defineFunction("left", 75066, -1).defineFunction("mode", 70085, -1)
			.defineFunction("minposition", 75090, -1).defineFunction("maxposition", 75092, -1).defineFunction("name", 70047, -1)
			.defineFunction("options", 70055, -1).defineFunction("onpulltorefresh", 75026, -1).defineFunction("onpushtorefresh", 75061, -1)
			.defineFunction("offsetHeight", 70164, -1).defineFunction("offsetWidth", 70166, -1).defineFunction("offsetLeft", 70168, -1)
			.defineFunction("offsetTop", 70170, -1).defineFunction("line", 75109, -1).defineFunction("prefetch", 70142, -1)
			.defineFunction("pulltorefresh", 75028, -1).defineFunction("pushtorefresh", 75063, -1).defineFunction("pageCount", 75053, -1)
			.defineFunction("readonly", 70049, -1).defineFunction("readOnly", 70049, -1).defineFunction("righticon", 70138, -1)
			.defineFunction("righticonsize", 75088, -1).defineFunction("rotatetime", 75096, -1).defineFunction("rotatemode", 75098, -1)
			.defineFunction("rotateX", 75100, -1).defineFunction("rotateY", 75102, -1).defineFunction("selected", 70057, -1)
			.defineFunction("selectedIndex", 70087, -1).defineFunction("selectedItems", 70102, -1).defineFunction("size", 70033, -1)
			.defineFunction("sndcaption", 70093, -1).defineFunction("src", 70013, -1).defineFunction("src_focus", 70104, -1)
			.defineFunction("src_down", 70106, -1).defineFunction("style", 70150, -1).defineFunction("subcaption", 70095, -1)
			.defineFunction("subcaptionwidth", 70097, -1).defineFunction("startyear", 70160, -1).defineFunction("scrollWidth", 70176, -1)
			.defineFunction("scrollHeight", 70178, -1).defineFunction("scrollLeft", 70180, -1).defineFunction("scrollTop", 70182, -1)
			.defineFunction("showpercentage", 70184, -1).defineFunction("sequence", 75104, -1).defineFunction("startRotate", 75106, 0)
			.defineFunction("tabitems", 70148, -1).defineFunction("target", 70045, -1).defineFunction("text", 70003, -1)
			.defineFunction("type", 70001, -1).defineFunction("treeitems", 70156, -1).defineFunction("childurl", 70158, -1)
			.defineFunction("top", 75068, -1).defineFunction("url", 75035, -1).defineFunction("loadingbgcolor", 75059, -1)
			.defineFunction("valign", 70061, -1).defineFunction("value", 70007, -1).defineFunction("visible", 70009, -1)
			.defineFunction("volume", 70121, -1).defineFunction("width", 70037, -1).defineFunction("writeable", 70053, -1);

	/**
	 * Hands the shared name table to the base class and keeps the context. Later cases cast the
	 * context's view to PageView, BrowserView or ListPage for relayout, reloads and resets.
	 */
	public ElementPropertyHandler(ScriptContext context) {
		super(attributeIds);
		this.context = context;
	}

	/**
	 * Runs one script command against the wrapped element. For properties the value travels in
	 * stack slot argc in both directions. Method arguments start two slots higher, so scrollTo's x
	 * and y sit at argc+2 and argc+3. When the element is not of the type a case expects, the case
	 * leaves both the element and the stack untouched.
	 */
	@Override
	@SneakyThrows
	public void dispatch(int commandId, ScriptArray stack, int argc,
			int retval) {
		// With no element bound the method returns without calling setResult, so no status is
		// reported for the command.
		if (this.element == null) {
			return;
		}

		// Status passed to setResult after the switch. It stays -1 for every getter and for any
		// setter whose type test fails or that never assigns it.
		byte return_val = -1;
		switch (commandId) {
		// Only attachment views and file views carry an open flag; any other element reports
		// false.
		case 70079:
			stack.set(
					argc,
					(this.element instanceof AttachmentView) ? ((AttachmentView) this.element).openEnabled
							: (this.element instanceof FileView) ? ((FileView) this.element).openEnabled
									: false);
			break;
		// Attachments refresh through update after the flag changes. File views instead raise
		// openEnabledSet alongside the flag and get no update call.
		case 70080: {
			boolean isSet = stack.getBoolean(argc);
			if ((this.element instanceof AttachmentView)) {
				AttachmentView attachment = (AttachmentView) this.element;
				attachment.openEnabled = isSet;
				attachment.update();
			} else if ((this.element instanceof FileView)) {
				FileView fileView = (FileView) this.element;
				fileView.openEnabledSet = true;
				fileView.openEnabled = isSet;
			}
			break;
		}
		// The row count comes only from multi-line edits; any other element reports 0.
		case 70081:
			stack.set(
					argc,
					(this.element instanceof MultiLineEdit) ? ((MultiLineEdit) this.element).rows
							: 0);
			break;
		case 70082: {
			// Text that cannot be parsed falls back to three rows, so "abc" becomes setRows(3).
			// The status is whatever setRows returns.
			int rows = ObjectUtil.parseInt(stack.getString(argc), 3);
			if ((this.element instanceof MultiLineEdit)) {
				return_val = ((MultiLineEdit) this.element).setRows(rows);
			}
			break;
		}
		case 70083:
			stack.set(
					argc,
					(this.element instanceof MultiLineEdit) ? ((MultiLineEdit) this.element).commonPhrase
							: null);
			break;
		case 70084: {
			String txt = stack.getString(argc);
			if ((this.element instanceof MultiLineEdit)) {
				MultiLineEdit edit = (MultiLineEdit) this.element;
				// A non-null, non-empty phrase shows the phrase bar, and an empty or null one
				// hides it, before the phrase itself is stored. Any multi-line edit reports status
				// 1.
				if ((txt != null) && (!txt.equals(""))) {
					edit.getPhraseBar().setVisible(true);
				} else {
					edit.getPhraseBar().setVisible(false);
				}
				edit.setCommonPhrase(txt);
				return_val = 1;
			}
			break;
		}
		// The mode is null for elements that are not mode widgets.
		case 70085:
			String mode_val = null;
			if ((this.element instanceof ModeWidget)) {
				ModeWidget svb = (ModeWidget) this.element;
				mode_val = svb.getMode();
			}
			stack.set(argc, mode_val);
			break;
		case 70086: {
			String mode = stack.getString(argc);
			if ((this.element instanceof ModeWidget)) {
				ModeWidget svb = (ModeWidget) this.element;
				return_val = svb.setMode(mode);
			}
			break;
		}
		// Script indices are one below the select box position, so position 3 reports 2. Elements
		// other than select boxes report 0, which is indistinguishable from a real first index.
		case 70087:
			int index = 0;
			if ((this.element instanceof SelectBox)) {
				SelectBox selectBox = (SelectBox) this.element;
				index = selectBox.getSelectedPosition() - 1;
			}
			stack.set(argc, index);
			break;
		case 70088: {
			// This applies the reverse shift: a script index of 2 becomes setSelectedPosition(3).
			int selectedIndex = stack.getInt(argc);
			if ((this.element instanceof SelectBox)) {
				SelectBox selectable = (SelectBox) this.element;
				selectable.setSelectedPosition(selectedIndex + 1);
			}
			break;
		}
		// Later type checks overwrite earlier ones. A styled element's stylesheet therefore wins
		// over both the picker style and the plain style, and null is reported as "".
		case 70150:
			String style = this.element.getStyle();
			if ((this.element instanceof DateTimePicker)) {
				style = ((DateTimePicker) this.element).getPickerStyle();
			}
			if ((this.element instanceof StyledElement)) {
				style = ((StyledElement) this.element).getStyleSheet();
			}
			style = style == null ? "" : style;
			stack.set(argc, style);
			break;
		case 70151:
			String styleStr = stack.getString(argc);
			// The setter tries the picker first, then the stylesheet, then the plain style. Only
			// the plain path re-applies style against the current view, cast to PageView. If a box
			// then needs relayout, it is marked and the scheduler is flushed at once, giving
			// status 0 instead of 1.
			if ((this.element instanceof DateTimePicker)) {
				((DateTimePicker) this.element).setPickerStyle(styleStr);
			} else if ((this.element instanceof StyledElement)) {
				StyledElement styled = (StyledElement) this.element;
				styled.setStyleSheet(styleStr);
				return_val = 1;
			} else {
				this.element.setStyle(styleStr);
				this.element.applyStyle((PageView) this.context.view);
				if (((this.element instanceof BoxElement))
						&& (((BoxElement) this.element).needsRelayout())) {
					LayoutScheduler.mark(this.context.view, this.element);
					LayoutScheduler.flush();
					return_val = 0;
				} else {
					return_val = 1;
				}
			}
			break;
		case 70156:
			// A tree view's items are those of its root.
			stack.set(argc, FileHelper.toNodeList(this.context, this.element instanceof TreeView ? ((TreeView) this.element).tree.getRoot() : this.element));
			break;
		case 70157: {
			// The new value must be a script array whose entries each wrap a tree item; an entry
			// of any other kind makes the cast throw. Existing children are removed first, so the
			// assignment replaces the items rather than appending to them. The status is 0
			// whatever the element type.
			ScriptArray items = (ScriptArray) stack.get(argc);
			if ((this.element instanceof TreeView)) {
				TreeView treeView = (TreeView) this.element;
				treeView.tree.getRoot().removeChildren(this.context.view);
				TreeItem[] treeItems = new TreeItem[items.size()];
				for (int i = 0; i < items.size(); i++) {
					treeItems[i] = (TreeItem) ((ElementPropertyHandler) items.get(i)).element;
					treeView.tree.getRoot().addChild(treeItems[i]);
				}
			} else if ((this.element instanceof TreeItem)) {
				TreeItem treeItem = (TreeItem) this.element;
				treeItem.removeChildren(this.context.view);
				TreeItem[] treeItems = new TreeItem[items.size()];
				for (int i = 0; i < items.size(); i++) {
					treeItems[i] = (TreeItem) ((ElementPropertyHandler) items.get(i)).element;
					treeItem.addChild(treeItems[i]);
				}
			}
			return_val = 0;
			break;
		}
		case 70158: {
			// Elements that are not tree items and items with a null URL both report "".
			String childUrl = "";
			if ((this.element instanceof TreeItem)) {
				childUrl = ((TreeItem) this.element).childUrl;
			}
			stack.set(argc, childUrl == null ? "" : childUrl);
			break;
		}
		case 70159: {
			String childUrl = stack.getString(argc);
			if ((this.element instanceof TreeItem)) {
				TreeItem treeItem = (TreeItem) this.element;
				// Old children are dropped before the new URL is stored. The whole tree is then
				// reloaded from its root rather than from this item.
				if (treeItem.getChildren() != null) {
					treeItem.getChildren().clear();
				}
				treeItem.childUrl = childUrl;
				treeItem.getTree().reload(treeItem.getTree().getRoot());
			}
			break;
		}
		// Offset and client sizes are written only for layout elements. For anything else the slot
		// at argc keeps whatever it held on entry.
		case 70164:
			if ((this.element instanceof LayoutElement)) {
				int _height = ((LayoutElement) this.element).getOffsetHeight();
				stack.set(argc, Integer.valueOf(_height));
			}
			break;
		case 70166:
			if ((this.element instanceof LayoutElement)) {
				int _width = ((LayoutElement) this.element).getOffsetWidth();
				stack.set(argc, Integer.valueOf(_width));
			}
			break;
		case 70168:
			if ((this.element instanceof LayoutElement)) {
				LayoutElement edit = (LayoutElement) this.element;
				int left;
				// In position mode 7 a box reports its stored left coordinate instead of the
				// computed offset. Mode 7 is also the value the left and top setters pass to
				// relayout.
				if ((edit.positionMode == 7) && ((edit instanceof BoxElement))) {
					left = ((BoxElement) edit).left;
				} else {
					left = ((LayoutElement) this.element).getOffsetLeft();
				}
				stack.set(argc, Integer.valueOf(left));
			}
			break;
		case 70170:
			if ((this.element instanceof LayoutElement)) {
				LayoutElement edit = (LayoutElement) this.element;
				int top;
				// This mirrors the left case: in mode 7 a box reports its stored top value.
				if ((edit.positionMode == 7) && ((edit instanceof BoxElement))) {
					top = ((BoxElement) edit).top;
				} else {
					top = edit.getOffsetTop();
				}
				stack.set(argc, Integer.valueOf(top));
			}
			break;
		case 70172:
			if ((this.element instanceof LayoutElement)) {
				int _width = ((LayoutElement) this.element).getClientWidth();
				stack.set(argc, Integer.valueOf(_width));
			}
			break;
		case 70174:
			if ((this.element instanceof LayoutElement)) {
				int _height = ((LayoutElement) this.element).getClientHeight();
				stack.set(argc, Integer.valueOf(_height));
			}
			break;
		// Scroll extents come from a box's scroll size or an edit box's content size; other
		// elements report 0.
		case 70176:
			stack.set(argc, Integer.valueOf((this.element instanceof BoxElement) ? ((BoxElement) this.element).getScrollWidth()
					: (this.element instanceof EditBox) ? ((EditBox) this.element).getContentWidth() : 0));
			break;
		case 70178:
			stack.set(argc, Integer.valueOf((this.element instanceof BoxElement) ? ((BoxElement) this.element).getScrollHeight()
					: (this.element instanceof EditBox) ? ((EditBox) this.element).getContentHeight() : 0));
			break;
		case 70180: {
			// A box or edit box that is not scrollable reports 0, whatever its actual scroll
			// position.
			int scrollLeft = 0;
			if ((this.element instanceof BoxElement)) {
				BoxElement box = (BoxElement) this.element;
				if (box.scrollable) {
					scrollLeft = box.getScrollLeft();
				}
			} else if ((this.element instanceof EditBox)) {
				EditBox editBox = (EditBox) this.element;
				if (editBox.scrollable) {
					scrollLeft = editBox.getScrollLeft();
				}
			}

			stack.set(argc, Integer.valueOf(scrollLeft));
			break;
		}
		case 70182: {
			int scrollTop = 0;
			if ((this.element instanceof BoxElement)) {
				BoxElement box = (BoxElement) this.element;
				if (box.scrollable) {
					scrollTop = box.getScrollTop();
				}
			} else if ((this.element instanceof EditBox)) {
				EditBox editBox = (EditBox) this.element;
				if (editBox.scrollable) {
					scrollTop = editBox.getScrollTop();
				}
			}
			stack.set(argc, Integer.valueOf(scrollTop));
			break;
		}
		// Elements that are not progress bars report null. The setter's status comes from
		// setShowPercentage.
		case 70184:
			stack.set(
					argc,
					(this.element instanceof ProgressBar) ? ((ProgressBar) this.element).getShowPercentage()
							: null);
			break;
		case 70185: {
			String str = stack.getString(argc);
			if ((this.element instanceof ProgressBar)) {
				ProgressBar bar = (ProgressBar) this.element;
				return_val = bar.setShowPercentage(str);
			}
			break;
		}
		case 70186: {
			if ((this.element instanceof PhotoPicker)) {
				int t = ((PhotoPicker) this.element).getCompressRate();
				stack.set(argc, Integer.valueOf(t));
			}
			break;
		}
		case 70187: {
			// Only values ending in "%" are accepted. "75%" strips the sign and sets 75, while
			// "abc%" parses to the fallback and sets 0. A lone "%" or a value without the sign is
			// ignored.
			String v = stack.getString(argc);
			if ((this.element instanceof PhotoPicker)
					&& !ObjectUtil.isEmpty(v)
					&& ObjectUtil.endsWith(v, "%")) {
				int flag = v.length();
				if (flag > 1) {
					String tv = v.substring(0, flag - 1);
					int out = ObjectUtil.parseInt(tv, 0);
					((PhotoPicker) this.element)
							.setCompressRate(out);
				}
			}
			break;
		}
		// Icon item descriptions; other elements report null, and the setter's status comes from
		// setDescription.
		case 75011:
			stack.set(
					argc,
					(this.element instanceof IconItem) ? ((IconItem) this.element).getDescription()
							: null);
			break;
		case 75012: {
			String strEasyMore = stack.getString(argc);
			if ((this.element instanceof IconItem)) {
				IconItem item = (IconItem) this.element;
				return_val = item.setDescription(strEasyMore);
			}
			break;
		}
		// Elements that are not cache views report "".
		case 75013: {
			String strCache;
			if ((this.element instanceof CacheView)) {
				CacheView cwv = (CacheView) this.element;
				strCache = cwv.getCache();
			} else {
				strCache = "";
			}
			stack.set(argc, strCache);
			break;
		}
		case 75014: {
			String strCache = stack.getString(argc);
			if ((this.element instanceof CacheView)) {
				CacheView cwv = (CacheView) this.element;
				cwv.setCache(strCache);
			}
			break;
		}
		// The focus index is -1 when the element is not a paged list. The setter's status comes
		// from setFocusIndex.
		case 75015:
			stack.set(
					argc,
					(this.element instanceof PagedList) ? ((PagedList) this.element).getFocusIndex()
							: -1);
			break;
		case 75016: {
			int i_index = stack.getInt(argc);
			if ((this.element instanceof PagedList)) {
				return_val = ((PagedList) this.element).setFocusIndex(i_index);
			}
			break;
		}
		// Ends a pull-to-refresh by passing the list to the shared processor as command 90. The
		// push variant uses 99, and the run variants use 106 and 107.
		case 75017:
			if ((this.element instanceof ScrollList)) {
				MscBridge.processor.processCmd(null, (byte) 90, this.element);
			}
			break;
		// Child nodes are listed through FileHelper for any element type, with no type check.
		case 75018:
			stack.set(argc, FileHelper.toNodeList(this.context, this.element));
			break;
		case 75019: {
			// The value must be a script array of wrapped elements. A node that already has a
			// parent is cloned before insertion, leaving the original where it is, while a
			// parentless node is inserted directly. Box children are cleared only when the view is
			// a PageView, and a list container is reset only when the view is a ListPage; in other
			// views the new nodes are appended to what is there. The status is 1 even when the
			// element is neither kind.
			ScriptArray pStack = (ScriptArray) stack.get(argc);
			if ((this.element instanceof BoxElement)) {
				BoxElement box = (BoxElement) this.element;
				if ((this.context.view instanceof PageView)) {
					PageView placeHolders = (PageView) this.context.view;
					box.clearChildren();
				}
				for (int i = 0; i < pStack.size(); i++) {
					UIComponent node = ((ElementPropertyHandler) pStack
							.get(i)).element;
					if (node.parent != null) {
						UIComponent cloneNode = (UIComponent) node
								.clone();
						box.addChild(cloneNode, box);
					} else {
						box.addChild(node, box);
					}
				}
			} else if ((this.element instanceof ListContainer)) {
				ListContainer container = (ListContainer) this.element;
				if ((this.context.view instanceof ListPage)) {
					container.reset(this.context.view);
				}
				for (int i = 0; i < pStack.size(); i++) {
					UIComponent node = ((ElementPropertyHandler) pStack
							.get(i)).element;
					if (node.parent != null) {
						UIComponent cloneNode = (UIComponent) node
								.clone();
						container.addItem(this.context.view, cloneNode);
					} else {
						container.addItem(this.context.view, node);
					}
				}
			}
			return_val = 1;
			break;
		}
		// Key handlers on edit boxes are stored and returned exactly as the script supplied them,
		// with no conversion.
		case 75020:
			if ((this.element instanceof EditBox)) {
				stack.set(argc,
						((EditBox) this.element).onKeyDown);
			}
			break;
		case 75021:
			if ((this.element instanceof EditBox)) {
				((EditBox) this.element).onKeyDown = stack
						.get(argc);
			}
			break;
		case 75022:
			if ((this.element instanceof EditBox)) {
				stack.set(argc,
						((EditBox) this.element).onKeyUp);
			}
			break;
		case 75023:
			if ((this.element instanceof EditBox)) {
				((EditBox) this.element).onKeyUp = stack
						.get(argc);
			}
			break;
		case 75024:
			if ((this.element instanceof EditBox)) {
				stack.set(argc,
						((EditBox) this.element).onKeyPress);
			}
			break;
		case 75025:
			if ((this.element instanceof EditBox)) {
				((EditBox) this.element).onKeyPress = stack
						.get(argc);
			}
			break;
		case 75026:
			if ((this.element instanceof ScrollList)) {
				stack.set(argc,
						((ScrollList) this.element).onPullToRefresh);
			}
			break;
		case 75027:
			if ((this.element instanceof ScrollList)) {
				((ScrollList) this.element).onPullToRefresh = stack
						.get(argc);
			}
			break;
		// The pull-to-refresh flag applies to scroll lists only. The setter's status comes from
		// setPullToRefresh.
		case 75028:
			if ((this.element instanceof ScrollList)) {
				stack.set(argc, ((ScrollList) this.element).isPullToRefresh());
			}
			break;
		case 75029:
			if ((this.element instanceof ScrollList)) {
				boolean value = stack.getBoolean(argc);
				ScrollList bslist = (ScrollList) this.element;
				return_val = bslist.setPullToRefresh(value);
			}
			break;
		// Long-click handlers are assigned for every element except media elements and file views,
		// which this case skips.
		case 75031:
			if (!(this.element instanceof MediaElement)
					&& !(this.element instanceof FileView)) {
				this.element.onLongClick = stack.get(argc);
			}
			break;
		case 75032:
			if ((this.element instanceof ScrollList)) {
				int i = ((ScrollList) this.element).getDisplayPage();
				stack.set(argc, i);
			}
			break;
		// The status is 0 whether or not the element is a scroll list.
		case 75033:
			if ((this.element instanceof ScrollList)) {
				int i = stack.getInt(argc);
				ScrollList slm = (ScrollList) this.element;
				slm.setDisplayPage(i);
			}
			return_val = 0;
			break;
		// The URL is kept as the element's "url" attribute on every element. Setting it asks a
		// browser view to reload the element and returns that reload's status; in other views the
		// value is only stored.
		case 75035:
			stack.set(argc, this.element.getAttribute("url"));
			break;
		case 75036: {
			String imgUrl = stack.getString(argc);
			this.element.setAttribute("url", imgUrl);
			if ((this.context.view instanceof BrowserView)) {
				BrowserView browser = (BrowserView) this.context.view;
				return_val = browser.reloadElement(this.element);
			}
			break;
		}
		// Down and focus icons apply to icon items only; other elements report null, and the
		// setters' status comes from the item.
		case 75037:
			stack.set(
					argc,
					(this.element instanceof IconItem) ? ((IconItem) this.element)
							.getDownIcon() : null);
			break;
		case 75038: {
			String iconStr = stack.getString(argc);
			if ((this.element instanceof IconItem)) {
				IconItem item = (IconItem) this.element;
				return_val = item.setDownIcon(iconStr);
			}
			break;
		}
		case 75039:
			stack.set(
					argc,
					(this.element instanceof IconItem) ? ((IconItem) this.element)
							.getFocusIcon() : null);
			break;
		case 75040: {
			String iconStr = stack.getString(argc);
			if ((this.element instanceof IconItem)) {
				IconItem item = (IconItem) this.element;
				return_val = item.setFocusIcon(iconStr);
			}
			break;
		}
		// Play disposes the widget before calling play, so each play begins from a disposed
		// widget. Stop only disposes. Both write null as the call result.
		case 75041:
			if ((this.element instanceof Widget)) {
				((Widget) this.element).dispose();
				((Widget) this.element).play();
			}
			stack.set(argc, null);
			break;
		case 75042:
			if ((this.element instanceof Widget)) {
				((Widget) this.element).dispose();
			}
			stack.set(argc, null);
			break;
		// The item key is the first method argument, at argc+2. The item found is converted to a
		// script object against this context.
		case 75043:
			stack.set(
					argc,
					(this.element instanceof SelectBox) ? ((SelectBox) this.element)
							.getItem(stack.getString(argc + 2)).toScriptObject(this.context)
							: null);
			break;
		case 75044: {
			// Coordinates that are missing or not numeric become -1. The element and both values
			// then go to processor command 36. Any exception is printed, and the status stays -1.
			int xy = argc + 2;
			try {
				int x = ObjectUtil.parseInt(stack.getString(xy), -1);
				int y = ObjectUtil.parseInt(stack.getString(xy + 1),
						-1);

				Object[] arg = new Object[3];
				arg[0] = this.element;
				arg[1] = Integer.valueOf(x);
				arg[2] = Integer.valueOf(y);
				MscBridge.processor.processCmd(null, (byte) 36, arg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		// Stored cutline colours are left-padded with zeros to six digits and prefixed with "#",
		// so "ff" becomes "#0000ff". An empty string or one longer than six characters gets only
		// the "#".
		case 75045:
			if ((this.element instanceof PagedList)) {
				PagedList cnl = (PagedList) this.element;
				String correctColorString = cnl.getCutlineColor();
				int colorPrefix = correctColorString.length();
				StringBuffer colorStrBuffer = new StringBuffer(
						"#");
				String colorPrefixStr = "";
				if (colorPrefix == 1) {
					colorPrefixStr = "00000";
				} else if (colorPrefix == 2) {
					colorPrefixStr = "0000";
				} else if (colorPrefix == 3) {
					colorPrefixStr = "000";
				} else if (colorPrefix == 4) {
					colorPrefixStr = "00";
				} else if (colorPrefix == 5) {
					colorPrefixStr = "0";
				} else if (colorPrefix == 6) {
					colorPrefixStr = "";
				}
				colorStrBuffer.append(colorPrefixStr).append(
						correctColorString);
				stack.set(argc,
						colorStrBuffer.toString());
			}
			break;
		case 75046:
			// The setter reports status 0 for any element, paged list or not.
			String cutLineVal = stack.getString(argc);
			if ((this.element instanceof PagedList)) {
				PagedList cnl = (PagedList) this.element;
				cnl.setCutlineColor(cutLineVal);
			}
			return_val = 0;
			break;
		// Page up and page down turn a scroll list by -1 and +1 pages respectively.
		case 75047:
			if ((this.element instanceof ScrollList)) {
				ScrollList list = (ScrollList) this.element;
				list.turnPage(-1);
			}
			break;
		case 75048:
			if ((this.element instanceof ScrollList)) {
				ScrollList list = (ScrollList) this.element;
				list.turnPage(1);
			}
			break;
		case 75049:
			if ((this.element instanceof ScrollList)) {
				stack.set(argc,
						((ScrollList) this.element).onPageChanged);
			}
			break;
		case 75050:
			if ((this.element instanceof ScrollList)) {
				((ScrollList) this.element).onPageChanged = stack
						.get(argc);
			}
			break;
		// Disabled is the negation of the enabled flag and works on every element. The setter
		// reports status 0.
		case 75051:
			stack.set(argc, !this.element.isEnabled());
			break;
		case 75052: {
			boolean disabled = stack.getBoolean(argc);
			this.element.setEnabled(!disabled);
			return_val = 0;
			break;
		}
		// When an element is both a scroll list and a paged list, the paged list's count is
		// written last and wins.
		case 75053:
			if ((this.element instanceof ScrollList)) {
				int i = ((ScrollList) this.element).getPageCount();
				stack.set(argc, i);
			}

			if ((this.element instanceof PagedList)) {
				stack.set(argc, ((PagedList) this.element).getPageCount());
			}

			break;
		case 75054: {
			// A page count that cannot be parsed falls back to 5. The status comes from
			// setPageCount.
			int pageCount = ObjectUtil.parseInt(stack.getString(argc),
					5);
			if ((this.element instanceof PagedList)) {
				return_val = ((PagedList) this.element).setPageCount(pageCount);
			}
			break;
		}
		// This applies to edit fields only. A handler object set from a script takes precedence
		// over the stored script text.
		case 75055:
			if ((this.element instanceof EditField)) {
				Object script = this.element.onEnterClick != null ? this.element.onEnterClick : this.element.onEnterClickScript;
				// A null or empty handler is reported as "".
				if (!ObjectUtil.isEmpty(script)) {
					stack.set(argc, script);
				} else {
					stack.set(argc, "");
				}
			}
			break;
		case 75056:
			if ((this.element instanceof EditField)) {
				// Clearing the script text means the getter reports only the newly assigned value.
				// Even a null assignment then reads back as "".
				this.element.onEnterClickScript = null;
				this.element.onEnterClick = stack.get(argc);
			}
			break;
		case 75057: {
			// The flag is a method argument at argc+2. When true, any keyboard is hidden first if
			// the layout manager has an input view, and then this field's input opens. When false,
			// the keyboard is only hidden.
			boolean show = stack.getBoolean(argc + 2);
			if ((this.element instanceof EditField)) {
				if (show) {
					if (LayoutManager.getInstance() != null
							&& LayoutManager.getInstance().inputView != null) {
						KeyboardHelper.hide();
					}
					((EditField) this.element).showInput();
				} else {
					KeyboardHelper.hide();
				}
			}
			break;
		}
		case 75058:
			break;
		// The loading background colour follows the same attribute-plus-reload pattern as url.
		case 75059:
			stack.set(argc, this.element.getAttribute("loadingbgcolor"));
			break;
		case 75060:
			this.element.setAttribute("loadingbgcolor", stack.getString(argc));
			if ((this.context.view instanceof BrowserView)) {
				return_val = ((BrowserView) this.context.view).reloadElement(this.element);
			}
			break;
		case 75061:
			if ((this.element instanceof ScrollList)) {
				stack.set(argc,
						((ScrollList) this.element).onPushToRefresh);
			}
			break;
		case 75062:
			if ((this.element instanceof ScrollList)) {
				((ScrollList) this.element).onPushToRefresh = stack
						.get(argc);
			}
			break;
		case 75063:
			if ((this.element instanceof ScrollList)) {
				stack.set(argc, ((ScrollList) this.element).isPushToRefresh());
			}
			break;
		case 75064:
			if ((this.element instanceof ScrollList)) {
				boolean value = stack.getBoolean(argc);
				ScrollList bslist = (ScrollList) this.element;
				return_val = bslist.setPushToRefresh(value);
			}
			break;
		case 75065:
			if ((this.element instanceof ScrollList)) {
				MscBridge.processor.processCmd(null, (byte) 99, this.element);
			}
			break;
		// Left and top are reported only after they have been set on the box; otherwise the slot
		// stays untouched.
		case 75066:
			if ((this.element instanceof BoxElement)) {
				BoxElement box = (BoxElement) this.element;
				if (box.hasLeft) {
					stack.set(argc, Integer.valueOf(box.left));
				}
			}
			break;
		case 75067: {
			String left = stack.getString(argc);
			if ((this.element instanceof BoxElement)) {
				BoxElement box = (BoxElement) this.element;
				// Blank or null values are ignored. The flag is raised before parsing, and
				// relayout in mode 7 runs only once top has also been set. For example, setting
				// left first leaves the status at -1, and a later top assignment then triggers
				// relayout and returns its status.
				if ((left != null) && (!left.trim().equals(""))) {
					box.hasLeft = true;
					TextUtil.parseLeft(box, left);
					if ((box.hasTop) && (box.hasLeft)) {
						return_val = ((BoxElement) this.element).relayout(this.context.view,
								(byte) 7);
					}
				}
			}
			break;
		}
		case 75068:
			if ((this.element instanceof BoxElement)) {
				BoxElement box = (BoxElement) this.element;
				if (box.hasTop) {
					stack.set(argc, Integer.valueOf(box.top));
				}
			}
			break;
		// This mirrors the left setter. Because both flags are required, whichever of left and top
		// is set second triggers relayout.
		case 75069: {
			String top = stack.getString(argc);
			if ((this.element instanceof BoxElement)) {
				BoxElement box = (BoxElement) this.element;
				if ((top != null) && (!top.trim().equals(""))) {
					box.hasTop = true;
					TextUtil.parseTop(box, top);
					if ((box.hasTop) && (box.hasLeft)) {
						return_val = ((BoxElement) this.element).relayout(this.context.view,
								(byte) 7);
					}
				}
			}
			break;
		}
		// The reload is skipped while the web element is still loading.
		case 75071:
			if ((this.element instanceof WebElement)
					&& (!((WebElement) this.element).isLoading())) {
				((WebElement) this.element).reload();
			}
			break;
		case 75073: {
			// The script text is the method argument at argc+2. Empty text returns before
			// setResult. Evaluation is skipped while the page is loading, and a failure is logged
			// together with the script text rather than rethrown.
			String s_evaljs = stack.getString(argc + 2);
			if ((ObjectUtil.isEmpty(s_evaljs))) {
				return;
			}
			try {
				if ((this.element instanceof WebElement)) {
					WebElement webview = (WebElement) this.element;
					boolean isLoading = webview.isLoading();
					if (!isLoading) {
						webview.evalJs(s_evaljs);
					}
				}
			} catch (Exception e) {
				AdapterLog.error("DHS_WebView ID_EVALJS _script =" + s_evaljs);
			}

			break;
		}
		case 75075: {
			// An empty name, or one starting with "?", returns before setResult. Otherwise the
			// name is resolved against the page's base URL, made absolute, read as text and
			// evaluated. The stream is closed in finally on every path, including when opening it
			// fails and it is still null.
			String jsFilename = stack.getString(argc + 2);
			if ((ObjectUtil.isEmpty(jsFilename))
					|| (jsFilename.startsWith("?"))) {
				return;
			}
			InputStream stream = null;
			try {
				if ((this.element instanceof WebElement)) {
					WebElement webview = (WebElement) this.element;
					boolean isLoading = webview.isLoading();
					if (!isLoading) {
						String strPath = ObjectUtil.resolvePath(
								webview.getBaseUrl(),
								jsFilename);
						strPath = FileUtil.toAbsolutePath(strPath);
						stream = FileUtil.openStream(strPath);
						String s_evaljs = TextUtil.readString(stream);
						if ((webview != null)
								&& (!ObjectUtil
										.isEmpty(s_evaljs))) {
							webview.evalJs(s_evaljs);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				AdapterLog.error("DHS_WebView ID_EVALJSFILE error");
			} finally {
				StreamUtil.closeQuietly(stream);
			}

			break;
		}
		case 75076: {
			// A true argument simulates a click on the select component with code 11 at 0,0; false
			// does nothing.
			boolean stateok = stack.getBoolean(argc + 2);
			if ((this.element instanceof SelectComponent) && (stateok)) {
				SelectComponent component = (SelectComponent) this.element;
				component.componentClick(component, 0, 0, 11);
			}
			break;
		}
		case 75077: {
			// Opens the from-date field when it exists, is enabled and is not read-only. Otherwise
			// it tries the to-date field under the same tests, and with neither usable nothing
			// opens.
			boolean open = stack.getBoolean(argc + 2);
			if ((this.element instanceof DateTimePicker) && open) {
				DateField from_date = ((DateTimePicker) this.element)
						.getFromDate();
				DateField to_date = ((DateTimePicker) this.element)
						.getToDate();
				if ((from_date != null) && (from_date.isEnabled())
						&& (!from_date.isReadOnly())) {
					from_date.componentClick(from_date, 0, 0, 11);
				} else if ((to_date != null) && (to_date.isEnabled())
						&& (!to_date.isReadOnly())) {
					to_date.componentClick(to_date, 0, 0, 11);
				}
			}
			break;
		}
		// Transition start and end apply to boxes only and leave the status at -1.
		case 75078:
			if ((this.element instanceof BoxElement)) {
				((BoxElement) this.element).startTransition();
			}
			break;
		case 75079:
			if ((this.element instanceof BoxElement)) {
				((BoxElement) this.element).endTransition();
			}
			break;
		case 75080:
			if ((this.element instanceof BoxElement)) {
				stack.set(argc, ((BoxElement) this.element).onTransEnd);
			}
			break;
		// The handler object is always replaced on a box. A string value is also kept as
		// onTransEndScript, another non-null value clears that text, and null leaves the earlier
		// text in place.
		case 75081:
			if ((this.element instanceof BoxElement)) {
				((BoxElement) this.element).onTransEnd = stack.get(argc);
				if (stack.get(argc) instanceof String) {
					((BoxElement) this.element).onTransEndScript = (String) stack.get(argc);
				} else if (stack.get(argc) != null) {
					((BoxElement) this.element).onTransEndScript = null;
				}
			}
			break;
		case 75082:
			break;
		case 75083: {
			// Only an ImageData value on a styled element is taken, with status 1; anything else
			// is ignored.
			Object image = stack.get(argc);
			if ((this.element instanceof StyledElement) && (image instanceof ImageData)) {
				ImageData imageData = (ImageData) image;
				((StyledElement) this.element).setImage(imageData);
				return_val = 1;
			}
			break;
		}
		// Besides sending processor command 106, this raises the scheduler's pending flag. The
		// status is 1 only for scroll lists.
		case 75084:
			if ((this.element instanceof ScrollList)) {
				MscBridge.processor.processCmd(null, (byte) 106, this.element);
				LayoutScheduler.pending = true;
				return_val = 1;
			}
			break;
		case 75085:
			if ((this.element instanceof ScrollList)) {
				MscBridge.processor.processCmd(null, (byte) 107, this.element);
				LayoutScheduler.pending = true;
				return_val = 1;
			}
			break;
		// Left and right icon sizes are strings on icon-text elements; other elements report "".
		case 75086: {
			String str = "";
			if ((this.element instanceof IconText)) {
				str = ((IconText) this.element).getLeftIconSize();
			}

			stack.set(argc, str);
			break;
		}
		case 75087: {
			String src = stack.getString(argc);
			if ((this.element instanceof IconText)) {
				IconText iconText = (IconText) this.element;
				return_val = iconText.setLeftIconSize(src);
			}
			break;
		}
		case 75088: {
			String str = "";
			if ((this.element instanceof IconText)) {
				str = ((IconText) this.element).getRightIconSize();
			}

			stack.set(argc, str);
			break;
		}
		case 75089: {
			String src = stack.getString(argc);
			if ((this.element instanceof IconText)) {
				IconText iconText = (IconText) this.element;
				return_val = iconText.setRightIconSize(src);
			}
			break;
		}
		// Slider minimum and maximum positions report 0 for elements that are not rotate sliders.
		case 75090: {
			int minPosition = 0;
			if ((this.element instanceof RotateSlider)) {
				minPosition = ((RotateSlider) this.element).getMinPosition();
			}

			stack.set(argc, minPosition);
			break;
		}
		case 75091: {
			int minPositionIn = stack.getInt(argc);
			if ((this.element instanceof RotateSlider)) {
				RotateSlider seekbar = (RotateSlider) this.element;
				seekbar.setMinPosition(minPositionIn);
			}
			break;
		}
		case 75092: {
			int maxPosition = 0;
			if ((this.element instanceof RotateSlider)) {
				maxPosition = ((RotateSlider) this.element).getMaxPosition();
			}

			stack.set(argc, maxPosition);
			break;
		}
		case 75093: {
			int maxPositionIn = stack.getInt(argc);
			if ((this.element instanceof RotateSlider)) {
				RotateSlider seekbar = (RotateSlider) this.element;
				seekbar.setMaxPosition(maxPositionIn);
			}
			break;
		}
		// The indicator source, rotation mode, x, y and sequence report "" and the rotate time
		// reports 0 when the element is not a rotate slider.
		case 75094:
			stack.set(argc, (this.element instanceof RotateSlider) ? ((RotateSlider) this.element).getIndicatorSrc() : "");
			break;
		case 75095: {
			String src = stack.getString(argc);
			if ((this.element instanceof RotateSlider)) {
				RotateSlider seekbar = (RotateSlider) this.element;
				return_val = seekbar.setIndicatorSrc(src);
			}
			break;
		}
		case 75096:
			stack.set(argc, (this.element instanceof RotateSlider) ? ((RotateSlider) this.element).getRotateTime() : 0);
			break;
		case 75097: {
			int rotate_time = stack.getInt(argc);
			if ((this.element instanceof RotateSlider)) {
				((RotateSlider) this.element).setRotateTime(rotate_time);
			}
			break;
		}
		case 75098:
			stack.set(argc, (this.element instanceof RotateSlider) ? ((RotateSlider) this.element).getRotateMode() : "");
			break;
		case 75099: {
			String rotate_mode = stack.getString(argc);
			if ((this.element instanceof RotateSlider)) {
				((RotateSlider) this.element).setRotateMode(rotate_mode);
			}
			break;
		}
		case 75100:
			stack.set(argc, (this.element instanceof RotateSlider) ? ((RotateSlider) this.element).getRotateX() : "");
			break;
		case 75101: {
			String x = stack.getString(argc);
			if ((this.element instanceof RotateSlider)) {
				((RotateSlider) this.element).setRotateX(x);
			}
			break;
		}
		case 75102:
			stack.set(argc, (this.element instanceof RotateSlider) ? ((RotateSlider) this.element).getRotateY() : "");
			break;
		case 75103: {
			String y = stack.getString(argc);
			if ((this.element instanceof RotateSlider)) {
				((RotateSlider) this.element).setRotateY(y);
			}
			break;
		}
		case 75104:
			stack.set(argc, (this.element instanceof RotateSlider) ? ((RotateSlider) this.element).getSequence() : "");
			break;
		case 75105: {
			String sequence = stack.getString(argc);
			if ((this.element instanceof RotateSlider)) {
				return_val = ((RotateSlider) this.element).setSequence(sequence);
			}
			break;
		}
		case 75106:
			if ((this.element instanceof RotateSlider)) {
				((RotateSlider) this.element).startRotate();
			}
			break;
		case 75107:
			if ((this.element instanceof BoxElement)) {
				BoxElement box = (BoxElement) this.element;
				boolean bVal = box.isEllipsis();
				stack.set(argc, Boolean.valueOf(bVal));
			}
			break;
		// The new value is compared as text with the current flag rendered as "true" or "false",
		// so only an exact lower-case match counts as unchanged. Any other text is parsed by
		// Boolean.valueOf, where anything but a case-insensitive "true" means false, and the
		// status becomes 1. For example, "TRUE" on an already true box sets true again and returns
		// 1.
		case 75108:
			if ((this.element instanceof BoxElement)) {
				BoxElement box = (BoxElement) this.element;
				String strBEllipsis = stack.getString(argc);

				String prev = String.valueOf(box.isEllipsis());
				if (!prev.equals(strBEllipsis)) {
					box.setEllipsis(Boolean
							.valueOf(strBEllipsis).booleanValue());
					return_val = 1;
				}
			}
			break;
		case 75109:
			if ((this.element instanceof BoxElement)) {
				BoxElement box = (BoxElement) this.element;
				stack.set(argc, box.getLine());
			}
			break;
		// The line value is replaced only when a current value exists and differs from the new
		// one. A null current line leaves the box unchanged with status -1.
		case 75110:
			if ((this.element instanceof BoxElement)) {
				BoxElement box = (BoxElement) this.element;
				String str = stack.getString(argc);
				String prev = box.getLine();
				if ((prev != null) && (!prev.equals(str))) {
					box.setLine(str);
					return_val = 1;
				}
			}
			break;
		// Unknown ids go to the base dispatcher, and this method returns without calling its own
		// setResult.
		default:
			super.dispatch(commandId, stack, argc, retval);
			return;
		}

		// Every handled case that breaks out of the switch reaches this call, including getters,
		// which report -1.
		setResult(return_val);
	}

	/**
	 * Every wrapper gives the same text whatever the element's type.
	 */
	@Override
	public String toString() {
		return "[object UIElement]";
	}
}
