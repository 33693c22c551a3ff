/*
 * Element-aware base script object. When element is set, dispatch first answers a fixed set of
 * ids: the enabled state, the event handlers, child editing, focus, checked boxes and delete mode.
 * It then looks the id up in ATTRIBUTES, reading an attribute for a registered id or writing one
 * for a registered id - 1. Any other id, and every id when element is null, goes to the engine's
 * own dispatch. Commands that change the element set result to 1.
 */
package com.calvolia.bridge;

import com.calvolia.binary.EditField;
import com.calvolia.binary.LayoutScheduler;
import com.calvolia.binary.SelectComponent;
import com.calvolia.binary.UIComponent;
import com.script.engine.runtime.ScriptArray;

import java.util.HashMap;

/**
 * Script object that may stand for a page element: the base of the application object and of the
 * element wrappers. It handles the element properties common to every element, kept as the
 * element's attributes under their script names, and its event handlers (a script function or
 * script text); read id N gives the value, id N + 1 sets it.
 */
public class ScriptObject extends com.script.engine.runtime.ScriptObject {
	/** The member table every element-aware object builds on. */
	public static final com.script.engine.runtime.ScriptObject BASE_COMMANDS = new com.script.engine.runtime.ScriptObject(OBJECT_PROTOTYPE);

	/** Read ids of the common element properties, with the attribute each one is kept under. */
	private static final HashMap<Integer, String> ATTRIBUTES = new HashMap<Integer, String>();

	/** The element this object stands for; null for objects that are not an element. */
	public UIComponent element;
	/** The script context (window) the element belongs to. */
	public ScriptContext context;
	/** Outcome of the last command: -1 none, 0 nothing changed, 1 the element changed. */
	protected byte result = -1;

	public ScriptObject(com.script.engine.runtime.ScriptObject prototype) {
		super(prototype);
	}

	/**
	 * Only commands that change the element set this; reads and handler writes leave it as it was.
	 */
	protected void setResult(byte result) {
		this.result = result;
	}

	@Override
	public void dispatch(int id, ScriptArray stack, int base, int argCount) {
		// Objects standing for no element behave as plain engine objects for every id, including
		// the property ids below.
		if (this.element == null) {
			super.dispatch(id, stack, base, argCount);
			return;
		}
		// The fixed cases are checked first, so an id handled here is never taken as a table read
		// or write.
		switch (id) {
		case 70026:
			// A read puts its answer into slot base, and a property write takes its new value from
			// that same slot.
			stack.set(base, this.element.isEnabled());
			return;
		case 70027:
			this.element.setEnabled(stack.getBoolean(base));
			setResult((byte) 1);
			return;
		case 75001:
			stack.set(base, this.element.onchange);
			return;
		case 75002:
			// Handlers are stored exactly as given (a function, text or anything else), and
			// handler writes do not set result.
			this.element.onchange = stack.get(base);
			return;
		case 75003:
			stack.set(base, this.element.onblur);
			return;
		case 75004:
			this.element.onblur = stack.get(base);
			return;
		case 75005:
			stack.set(base, this.element.onfocus);
			return;
		case 75006:
			this.element.onfocus = stack.get(base);
			return;
		case 75007:
			stack.set(base, this.element.onclick);
			return;
		case 75008:
			this.element.onclick = stack.get(base);
			return;
		case 75009:
			stack.set(base, this.element.ondelete);
			return;
		case 75010:
			this.element.ondelete = stack.get(base);
			return;
		case 75030:
			// onLongClick has a read id only. Its would-be write, 75031, matches no table entry
			// and goes to the engine's dispatch.
			stack.set(base, this.element.onLongClick);
			return;
		case 70017: // appendChild / add(node): the node moves to the end of this element
			// The node is the first argument at base + 2 and must be a wrapper with an element;
			// anything else does nothing and leaves result unchanged.
			UIComponent node = node(stack.get(base + 2));
			if (node != null) {
				// Detaching first keeps the node under a single parent; a node that is already a
				// child here is moved to the end.
				if (node.parent != null) {
					node.parent.removeChild(node);
				}
				this.element.addChild(node);
				setResult((byte) 1);
			}
			return;
		case 70090: // remove(node)
			node = node(stack.get(base + 2));
			// Only a direct child is removed; a node anywhere else is ignored without error.
			if (node != null && node.parent == this.element) {
				this.element.removeChild(node);
				setResult((byte) 1);
			}
			return;
		case 70089: // clear()
			// Each pass removes the last child, so the loop ends once the list is empty. result
			// becomes 1 even when there were no children.
			while (!this.element.getChildren().isEmpty()) {
				this.element.removeChild((UIComponent) this.element.getChildren().lastElement());
			}
			setResult((byte) 1);
			return;
		case 70101: // focus(): an input field also opens its input
			if (this.element instanceof EditField) {
				((EditField) this.element).showInput();
			} else {
				this.element.focus();
			}
			return;
		case 70030: // getFocusItem()
			node = this.element.getFocusItem();
			// The focused child is wrapped with toScriptObject in this object's context; null
			// comes back when nothing has focus.
			stack.set(base, node != null ? node.toScriptObject(this.context) : null);
			return;
		case 70116: // getContext(): the script scope of the element's window
			stack.set(base, this.context);
			return;
		case 70123: { // getCheckedCells(): the checked boxes inside the element
			ScriptArray cells = new ScriptArray();
			// The walk is depth-first and in child order, so the checked boxes come in document
			// order.
			addChecked(this.element, cells);
			stack.set(base, cells);
			return;
		}
		case 70124: // deleteMode(on)
			// This flag is read from base + 2, unlike property writes, which read base. The view
			// is then marked for layout, and result is not set.
			this.element.deleteMode = stack.getBoolean(base + 2);
			LayoutScheduler.mark(this.context.view, this.element);
			return;
		default:
			break;
		}
		// A registered id is a read, e.g. 70009 gives the "visible" attribute.
		String name = ATTRIBUTES.get(id);
		if (name != null) {
			Object value = this.element.getAttribute(name);
			// "true" and "false" reach the script as booleans.
			if ("true".equals(value) || "false".equals(value)) {
				// Other values pass through unchanged, e.g. "1" stays a string and an unset
				// attribute stays whatever getAttribute returns.
				value = Boolean.valueOf((String) value);
			}
			stack.set(base, value);
			return;
		}
		// A write id is its property's read id + 1; clickX's write id is clickY's read id, so that
		// write reads clickY instead.
		name = ATTRIBUTES.get(id - 1);
		if (name != null) {
			// Values are stored through getString, so a stored "true" or "false" comes back as a
			// boolean on the next read.
			this.element.setAttribute(name, stack.getString(base));
			setResult((byte) 1);
			return;
		}
		// Ids that are neither fixed cases nor in the table, e.g. 70017 + 1 with no entry at
		// 70017, reach the engine's dispatch.
		super.dispatch(id, stack, base, argCount);
	}

	/** The element a script node stands for, or null. */
	private static UIComponent node(Object value) {
		// Null, a non-wrapper, or a wrapper without an element all give null.
		return value instanceof ScriptObject ? ((ScriptObject) value).element : null;
	}

	private void addChecked(UIComponent parent, ScriptArray cells) {
		// The child list is fetched again on each pass, through size and elementAt.
		for (int i = 0; i < parent.getChildren().size(); i++) {
			UIComponent child = (UIComponent) parent.getChildren().elementAt(i);
			if (child instanceof SelectComponent && ((SelectComponent) child).isChecked()) {
				// Appending at the current size keeps the array dense.
				cells.set(cells.size(), child.toScriptObject(this.context));
			}
			// Every child is recursed into, checked or not, so boxes nested inside other boxes are
			// found too.
			addChecked(child, cells);
		}
	}

	private static void attribute(int id, String name) {
		// Registering the same id twice keeps the later name.
		ATTRIBUTES.put(id, name);
	}

	static {
		// Most read ids are odd, with the write id as the next even number. Some, such as 70018
		// "checked" and 70102 "selectedItems", start on an even id. An id + 1 that is itself
		// another property's read id is always taken as that read.
		attribute(70001, "type");
		attribute(70003, "text");
		attribute(70005, "caption");
		attribute(70007, "value");
		attribute(70009, "visible");
		attribute(70011, "href");
		attribute(70013, "src");
		attribute(70015, "id");
		attribute(70018, "checked");
		attribute(70020, "filetype");
		attribute(70022, "hrefLocation");
		attribute(70024, "enabledel");
		attribute(70028, "items");
		attribute(70031, "color");
		attribute(70033, "size");
		attribute(70035, "innerMSC");
		attribute(70037, "width");
		attribute(70039, "height");
		attribute(70041, "background");
		attribute(70043, "bgcolor");
		attribute(70045, "target");
		attribute(70047, "name");
		attribute(70049, "readonly");
		attribute(70051, "format");
		attribute(70053, "writeable");
		attribute(70055, "options");
		attribute(70057, "selected");
		attribute(70059, "align");
		attribute(70061, "valign");
		attribute(70063, "backgroundalign");
		attribute(70065, "dock");
		attribute(70067, "enableadd");
		attribute(70069, "enable_photography");
		attribute(70071, "enable_audio");
		attribute(70073, "enable_video");
		attribute(70075, "enable_preview");
		attribute(70077, "enable_download");
		attribute(70091, "icon");
		attribute(70093, "sndcaption");
		attribute(70095, "subcaption");
		attribute(70097, "subcaptionwidth");
		attribute(70099, "digest");
		attribute(70102, "selectedItems");
		attribute(70104, "src_focus");
		attribute(70106, "src_down");
		attribute(70108, "background_focus");
		attribute(70110, "background_down");
		attribute(70112, "border");
		attribute(70114, "bordercolor");
		attribute(70117, "clickX");
		attribute(70118, "clickY");
		attribute(70119, "loop");
		attribute(70121, "volume");
		attribute(70126, "arrow");
		attribute(70128, "checkbox");
		attribute(70132, "listcells");
		attribute(70134, "lefticon");
		attribute(70136, "badgenumber");
		attribute(70138, "righticon");
		attribute(70140, "invert");
		attribute(70142, "prefetch");
		attribute(70144, "class");
		attribute(70146, "animation");
		attribute(70148, "tabitems");
		attribute(70152, "cutline");
		attribute(70154, "verticalalign");
		attribute(70160, "startyear");
		attribute(70162, "endyear");
	}
}
