/*
 * Wraps kXML's kdom tree behind static helpers typed as Object, so callers hold elements and
 * documents as plain Objects and each helper casts them back. Streams are parsed as UTF-8 into
 * either the whole Document (readXml) or just its root element (parseXml). The tree is then read
 * and edited through child, attribute and text helpers that work by child index. Trees are written
 * back as a hand-escaped string (toXmlString), as serializer bytes (toBytes), or to a file by
 * saveXml, which can first pass the string and a configured key through the reflectively invoked
 * ENCODE routine.
 */
package com.calvolia.util;

import com.calvolia.adapter.io.FileUtil;
import com.calvolia.app.ResourceManager;
import com.calvolia.reflect.ReflectFactory;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class XmlUtil {

	/**
	 * The default goes in as text, so a missing or empty attribute parses back to defaultValue,
	 * and it is also handed to ObjectUtil.parseInt as its fallback.
	 */
	public static int getInt(Object parent, String attr, int defaultValue) {
		String value = getAttributeOrDefault(parent, attr, String.valueOf(defaultValue));
		return ObjectUtil.parseInt(value, defaultValue);
	}

	public static Object createDocument() {
		// The new document has no root, which readXml and getRootElement treat as no document.
		return new Document();
	}

	/**
	 * Returns the root element, not the document itself as readXml does; any failure gives
	 * null, and the stream is closed either way.
	 */
	public static Object parseXml(InputStream is) {

		Document doc = null;
		Element root = null;
		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(is, "UTF-8");
			XmlPullParser parser = new KXmlParser();
			parser.setInput(reader);
			doc = new Document();
			// Building the tree consumes the entire stream before the root is taken.
			doc.parse(parser);
			root = doc.getRootElement();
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
		// The index counts all children, text nodes included, not only elements.
		return parent == null ? null : ((Element) parent).getChild(index);
	}

	/**
	 * Writes a start tag, each attribute from entries [1] and [2] of its array, then the children;
	 * with no children the tag self-closes, e.g. <item id="3"/>. CDSECT, ELEMENT and TEXT children
	 * become CDATA, nested markup and text; attribute values and text are escaped (escape). Other types
	 * and null children are dropped. Returns the whole buffer, not just this element.
	 */
	private static String appendElement(Element e, StringBuffer sb) {
		sb.append("<" + e.getName());

		ArrayList attributes = getAttributes(e);
		int attrSize = 0;
		if (attributes != null) {
			attrSize = attributes.size();
		}
		for (int i = 0; i < attrSize; i++) {
			String[] attr = (String[]) attributes.get(i);
			// attr[1] is the local name; the namespace in attr[0] is not written.
			sb.append(" ").append(attr[1]).append("=\"").append(escape(attr[2])).append("\"");
		}
		int size = e.getChildCount();
		if (size == 0) {
			sb.append("/>");
		} else {
			sb.append(">");
		}
		for (int i = 0; i < size; i++) {
			int childType = e.getType(i);
			Object child = e.getChild(i);
			if (child != null) {
				if (childType == Node.CDSECT) {
					sb.append("<![CDATA[").append(child).append("]]>");
				} else if (childType == Node.ELEMENT) {
					appendElement((Element) child, sb);
				} else if (childType == Node.TEXT) {
					sb.append(escape(child));
				}
			}
		}
		// The closing tag is written only when the start tag was not self-closed.
		if (size != 0) {
			sb.append("</").append(e.getName()).append(">");
		}
		return sb.toString();
	}

	/** Replaces &, <, > and " by the standard entities, which the parser reads back. */
	private static String escape(Object text) {
		// & is replaced first so the & inside the other entities is not escaped again; e.g. a<b&c
		// becomes a&lt;b&amp;c.
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Joins String children and the text of nested elements depth-first in document order; other
	 * child types are skipped, and an element without text gives an empty string.
	 */
	public static String getElementText(Object element) {
		if (element == null) {
			return null;
		}
		Element tree = (Element) element;
		StringBuffer texts = new StringBuffer();
		int size = tree.getChildCount();
		Object child;
		for (int i = 0; i < size; i++) {
			child = tree.getChild(i);
			if (child instanceof Element) {
				texts.append(getElementText(child));
			} else if (child instanceof String) {
				texts.append(child);
			}
		}
		return texts.toString();
	}

	public static String getAttribute(Object element, String attr) {
		if (element == null) {
			return null;
		}
		Element tree = (Element) element;
		String attrValue = tree.getAttributeValue(null, attr);
		// An absent attribute gives null; values that ObjectUtil.isEmpty accepts come back as they
		// are, others trimmed, e.g. " 12 " becomes "12".
		return ObjectUtil.isEmpty(attrValue) ? attrValue : attrValue.trim();
	}

	public static String getAttributeOrDefault(Object element, String attr, String defaultValue) {
		String value = getAttribute(element, attr);
		// A missing attribute and one whose value isEmpty reports both give the default.
		return ObjectUtil.isEmpty(value) ? defaultValue : value;
	}

	public static void removeChild(Object parent, Object child) {
		if (!(parent instanceof Element)) {
			return;
		}
		if (child == null) {
			return;
		}
		// Only the first child equal to child by equals is removed, searching all children in
		// index order.
		int count = getChildCount(parent);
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
		((Element) parent).addChild(index, child);
	}

	/** False when the document could not be written; the file is closed either way. */
	public static boolean saveXml(Object element, Object filename, boolean crypt) {
		OutputStream out = null;
		try {
			// filename is a handle known to FileUtil; it is closed in finally together with the
			// stream.
			out = FileUtil.openOutputStream(filename);
			Document doc = (Document) element;
			// The encrypted form is the toXmlString text, turned into bytes in the platform
			// default charset; the plain form is serialized as UTF-8.
			if (crypt) {
				String xml = toXmlString(doc);
				String password = ResourceManager.getConfigValue(ResourceManager.appConfig.cryptKey);
				byte[] data = xml.getBytes();
				byte[] key = password.getBytes();
				data = (byte[]) ReflectFactory.invoke("ENCODE", new Object[] { data, key });
				out.write(data);
			} else {
				KXmlSerializer writer = new KXmlSerializer();
				writer.setOutput(out, "utf-8");
				doc.write(writer);
			}
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			StreamUtil.closeQuietly(out);
			FileUtil.close(filename);
		}
	}

	public static int getChildType(Object parent, int index) {
		// A null parent gives -1.
		return parent == null ? -1 : ((Element) parent).getType(index);
	}

	public static Object readXml(InputStream fin) {
		Document doc = null;
		try {
			doc = new Document();
			KXmlParser parser = new KXmlParser();
			parser.setInput(fin, "utf-8");
			// The whole stream is parsed before the root element is checked.
			doc.parse(parser);
			// The document is returned only when it has a root element; otherwise, and on any Throwable,
			// null.
			if (getRootElement(doc) != null) {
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
		return element instanceof Element ? ((Element) element).getName() : null;
	}

	public static void setText(Object element, String text) {
		if (element instanceof Element) {
			Element tree = (Element) element;
			int count = tree.getChildCount();
			int childType = Node.TEXT;
			// Removing from the end keeps lower indices valid. childType ends as the first child's
			// type, or TEXT with no children, and the new text is added with that type.
			for (int i = count - 1; i >= 0; i--) {
				childType = getChildType(tree, i);
				tree.removeChild(i);
			}
			tree.addChild(childType, text);
		} else if (element instanceof String) {
			System.out.println("wei shi xian text.textCotent = 'value';");
		}
	}

	public static void setAttribute(Object element, String attr, String value) {
		if (element instanceof Element) {
			Element tree = (Element) element;
			// A null namespace is used, and setting an existing name replaces its value.
			tree.setAttribute(null, attr, value);
		}
	}

	public static int getChildCount(Object element) {
		return element == null ? 0 : ((Element) element).getChildCount();
	}

	public static Element getChildByTag(Object parent, String tag) {
		// Looks up a direct child element by this name with a null namespace.
		return parent == null ? null : ((Element) parent).getElement(null, tag);
	}

	/**
	 * Returns the attr value of the first child whose tag is tagName, not its text, or null when
	 * no child matches.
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
		if (parent instanceof Element) {
			Element tree = (Element) parent;
			tree.removeChild(index);
		}
	}

	public static Object createElement(Object parent, String tag) {
		Element element = new Element();
		element.setName(tag);
		return element;
	}

	public static boolean isElement(Object element) {
		return (element instanceof Element);
	}

	public static Object getRootElement(Object element) {
		try {
			if (element instanceof Document) {
				Document doc = (Document) element;
				return doc.getRootElement();
			}
		} catch (Exception ex) {
		}
		return null;
	}

	public static void removeAttribute(Object element, String attr) {
		if (element == null) {
			return;
		}
		Element tree = (Element) element;
		String value = tree.getAttributeValue(null, attr);
		if (value == null) {
			return;
		}
		// A null value makes kdom drop the attribute; the lookup above skips this when the
		// attribute is absent.
		tree.setAttribute(null, attr, null);
	}

	/**
	 * Takes the parent's own value of attr as the key and returns the first direct child with the
	 * same value, e.g. a parent with id="7" matches its first child with id="7"; null when the
	 * parent lacks the attribute or no child matches.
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

	public static byte[] toBytes(Object element) {
		byte[] result = null;
		if (element != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				KXmlSerializer writer = new KXmlSerializer();
				// Text goes through a UTF-8 writer, and the serializer must be flushed before the
				// bytes are taken or buffered output would be missing.
				writer.setOutput(new OutputStreamWriter(baos, "utf-8"));
				try {
					((Element) element).write(writer);
					writer.flush();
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
		if (element == null) {
			return null;
		}
		Element e = (Element) element;
		ArrayList attributes = new ArrayList();
		for (int i = 0; i < e.getAttributeCount(); i++) {
			// Each entry is {namespace, name, value}, in the element's attribute order.
			attributes.add(new String[] { e.getAttributeNamespace(i), e.getAttributeName(i), e.getAttributeValue(i) });
		}
		return attributes;
	}

	public static boolean isString(Object element) {
		return element instanceof String;
	}

	public static String asString(Object element) {
		return element instanceof String ? (String) element : null;
	}

	/**
	 * A document is written through its root element; anything that is neither kind is
	 * returned as toString().
	 */
	public static String toXmlString(Object element) {
		// Null input gives null.
		String result = null;
		if (element != null) {
			if (element instanceof Element) {
				StringBuffer buffer = new StringBuffer();
				appendElement((Element) element, buffer);
				result = buffer.toString();
			} else if (element instanceof Document) {
				result = toXmlString(((Document) element).getRootElement());
			} else {
				result = element.toString();
			}
		}
		return result;
	}
}
