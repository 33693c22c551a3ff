package com.calvolia.util;

import com.calvolia.adapter.file.FileUtil;
import com.calvolia.app.ResourceManager;
import com.calvolia.reflect.ReflectFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Static helpers that take and return Object; most getters map a null argument to null, 0 or -1
 * instead of throwing.
 */
public class XmlUtil {

	public static int getInt(Object parent, String attr, int defaultValue) {
		String t = getAttributeOrDefault(parent, attr, String.valueOf(defaultValue));
		return ObjectUtil.parseInt(t, 0);
	}

	public static Object createDocument() {
		return new c.b.b.b_2();
	}

	/**
	 * Returns the value of doc.b(), not the document itself as readXml does; any failure gives
	 * null, and the stream is closed either way.
	 */
	public static Object parseXml(InputStream is) {

		c.b.b.b_2 doc = null;
		c.b.b.a_2 root = null;
		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(is, "UTF-8");
			c.a.a.c_2 parser = new c.b.a.b_2();
			parser.a(reader);
			doc = new c.b.b.b_2();
			doc.a(parser);
			root = doc.b();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return root;
	}

	public static Object getChildAt(Object parent, int index) {
		return parent == null ? null : (Object) ((c.b.b.a_2) parent).f(index);
	}

	/**
	 * Writes a start tag, each attribute from entries [1] and [2] of its array, then the children;
	 * with no children the tag self-closes, e.g. <item id="3"/>. Child types 5, 2 and 4 become
	 * CDATA, nested markup and raw text; other types and null children are dropped. Returns the
	 * whole buffer, not just this element.
	 */
	private static String appendElement(c.b.b.a_2 e, StringBuffer sb) {
		sb.append("<" + e.d());

		ArrayList attributes = e.b();
		int attrSize = 0;
		if (attributes != null) {
			attrSize = attributes.size();
		}
		for (int i = 0; i < attrSize; i++) {
			String[] attr = (String[]) attributes.get(i);
			sb.append(" ").append(attr[1]).append("=\"").append(attr[2]).append("\"");
		}
		int size = e.f();
		if (size == 0) {
			sb.append("/>");
		} else {
			sb.append(">");
		}
		for (int i = 0; i < size; i++) {
			int childType = e.h(i);
			Object child = e.f(i);
			if (child != null) {
				if (childType == 5) {
					sb.append("<![CDATA[").append(child).append("]]>");
				} else if (childType == 2) {
					appendElement((c.b.b.a_2) child, sb);
				} else if (childType == 4) {
					sb.append(child);
				}
			}
		}
		if (size != 0) {
			sb.append("</").append(e.d()).append(">");
		}
		return sb.toString();
	}

	/**
	 * Concatenates String children, descending into nested nodes depth first; other children add
	 * nothing. Null input gives null, a childless node "".
	 */
	public static String getElementText(Object element) {
		if (element == null) {
			return null;
		}
		c.b.b.a_2 tree = (c.b.b.a_2) element;
		StringBuffer texts = new StringBuffer();
		int size = tree.f();
		Object child;
		for (int i = 0; i < size; i++) {
			child = tree.f(i);
			if (child instanceof c.b.b.a_2) {
				texts.append(getElementText(child));
			} else if (child instanceof String) {
				texts.append((String) child);
			}
		}
		return texts.toString();
	}

	/**
	 * Only non-empty values are trimmed, so a missing attribute stays null.
	 */
	public static String getAttribute(Object element, String attr) {
		if (element == null) {
			return null;
		}
		c.b.b.a_2 tree = (c.b.b.a_2) element;
		String attrValue = tree.b(attr);
		return ObjectUtil.isEmpty((Object) attrValue) ? attrValue : attrValue.trim();
	}

	/**
	 * Empty and missing values both fall back to defaultValue.
	 */
	public static String getAttributeOrDefault(Object element, String attr, String defaultValue) {
		String t = getAttribute(element, attr);
		return ObjectUtil.isEmpty((Object) t) ? defaultValue : t;
	}

	public static void removeChild(Object parent, Object child) {
		if (!(parent instanceof c.b.b.a_2)) {
			return;
		}
		if (child == null) {
			return;
		}
		int count = getChildCount(parent);
		// Removes only the first child equal to the argument; later duplicates stay.
		for (int i = 0; i < count; i++) {
			Object c = getChildAt(parent, i);
			if (child.equals(c)) {
				removeChildAt(parent, i);
				return;
			}
		}
	}

	public static void setChildAt(Object parent, Object child, int index) {
		if (child == null) {
			return;
		}
		((c.b.b.a_2) parent).a(index, child);
	}

	public static void saveXml(Object element, Object filename, boolean crypt) {
		try {
			OutputStream fout = FileUtil.openOutputStream(filename);
			c.b.b.b_2 doc = (c.b.b.b_2) element;
			// The encrypted file holds toXmlString output passed through the reflective "ENCODE"
			// call with the configured key; the plain path writes through the UTF-8 writer
			// instead.
			if (crypt) {
				String s = toXmlString(doc);
				String pwd = ResourceManager.getConfigValue(ResourceManager.AppConfig.cryptKey);
				byte[] b = s.getBytes();
				byte[] k = pwd.getBytes();
				b = (byte[]) ReflectFactory.invoke("ENCODE", new Object[] { b, k });
				fout.write(b);
			} else {
				c.b.a.a_2 writer = new c.b.a.a_2();
				writer.a(fout, "utf-8");
				doc.a(writer);
			}
			fout.flush();
			fout.close();
			FileUtil.close(filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getChildType(Object parent, int index) {
		return parent == null ? -1 : ((c.b.b.a_2) parent).h(index);
	}

	public static Object readXml(InputStream fin) {
		c.b.b.b_2 doc = null;
		try {
			doc = new c.b.b.b_2();
			c.b.a.b_2 parser = new c.b.a.b_2();
			parser.a(fin, "utf-8");
			doc.a(parser);
			// The document is returned only when doc.a() holds; otherwise, and on any Throwable,
			// null.
			if (doc.a()) {
				return doc;
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public static String getTagName(Object element) {
		return element instanceof c.b.b.a_2 ? ((c.b.b.a_2) element).d() : null;
	}

	public static void setText(Object element, String text) {
		if (element instanceof c.b.b.a_2) {
			c.b.b.a_2 tree = (c.b.b.a_2) element;
			int count = tree.f();
			// 4 is the text node type
			int childType = 4;
			// Removing from the end keeps lower indices valid. childType ends as the first child's
			// type, or 4 with no children, and the new text is added with that type.
			for (int i = count - 1; i >= 0; i--) {
				childType = getChildType(tree, i);
				tree.j_(i);
			}
			tree.a(childType, text);
		} else if (element instanceof String) {
			System.out.println("wei shi xian text.textCotent = 'value';");
		}
	}

	public static void setAttribute(Object element, String attr, String value) {
		if (element instanceof c.b.b.a_2) {
			c.b.b.a_2 tree = (c.b.b.a_2) element;
			tree.b(attr, value);
		}
	}

	public static int getChildCount(Object element) {
		return element == null ? 0 : ((c.b.b.a_2) element).f();
	}

	public static c.b.b.a_2 getChildByTag(Object parent, String tag) {
		return (c.b.b.a_2) (parent == null ? null : ((c.b.b.a_2) parent).d(tag));
	}

	/**
	 * Returns the attribute of the first child with the tag, null if that child lacks it, without
	 * checking later children.
	 */
	public static String getChildTextByTag(Object parent, String tagName, String attr) {
		int count = getChildCount(parent);
		for (int i = 0; i < count; i++) {
			Object child = getChildAt(parent, i);
			if (tagName.equals(getTagName(child))) {
				return getAttribute(child, attr);
			}
		}
		return null;
	}

	public static void removeChildAt(Object parent, int index) {
		if (parent instanceof c.b.b.a_2) {
			c.b.b.a_2 tree = (c.b.b.a_2) parent;
			tree.j_(index);
		}
	}

	public static Object createElement(Object parent, String tag) {
		c.b.b.a_2 aXML = new c.b.b.a_2();
		aXML.c(tag);
		return (Object) aXML;
	}

	public static boolean isElement(Object element) {
		return (element instanceof c.b.b.a_2);
	}

	public static Object getRootElement(Object element) {
		try {
			if (element instanceof c.b.b.b_2) {
				c.b.b.b_2 doc = (c.b.b.b_2) element;
				return (Object) doc.b();
			}
		} catch (Exception ex) {
		}
		return null;
	}

	public static void removeAttribute(Object element, String attr) {
		if (element == null) {
			return;
		}
		c.b.b.a_2 tree = (c.b.b.a_2) element;
		String[] values = tree.a(attr);
		if (values == null) {
			return;
		}
		tree.b().remove(values);
	}

	/**
	 * Looks for a child whose attr equals the parent's own value of attr; a parent without that
	 * attribute gives null. First match wins.
	 */
	public static Object findChildByAttribute(Object parent, String attr) {
		String value = getAttribute(parent, attr);
		if (value == null) {
			return null;
		}
		int count = getChildCount(parent);
		Object result = null;
		for (int i = 0; i < count; i++) {
			Object child = getChildAt(parent, i);
			String childValue = getAttribute(child, attr);
			if (value.equals(childValue)) {
				return child;
			}
		}
		return result;
	}

	/**
	 * Yields null for a null element or any write failure.
	 */
	public static byte[] toBytes(Object element) {
		byte[] result = null;
		if (element != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				c.b.a.a_2 writer = new c.b.a.a_2();
				writer.a(new OutputStreamWriter(baos, "utf-8"));
				try {
					((c.b.b.a_2) element).a(writer);
					writer.b();
					result = baos.toByteArray();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (baos != null) {
					try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	public static ArrayList getAttributes(Object element) {
		return element == null ? null : ((c.b.b.a_2) element).b();
	}

	public static boolean isString(Object element) {
		return element instanceof String;
	}

	public static String asString(Object element) {
		return element instanceof String ? (String) element : null;
	}

	/**
	 * A document is written through the value of its b(); anything that is neither kind is
	 * returned as toString().
	 */
	public static String toXmlString(Object element) {
		String result = null;
		if (element != null) {
			if (element instanceof c.b.b.a_2) {
				StringBuffer buffer = new StringBuffer();
				appendElement((c.b.b.a_2) element, buffer);
				result = buffer.toString();
			} else if (element instanceof c.b.b.b_2) {
				result = toXmlString(((c.b.b.b_2) element).b());
			} else {
				result = element.toString();
			}
		}
		return result;
	}
}
