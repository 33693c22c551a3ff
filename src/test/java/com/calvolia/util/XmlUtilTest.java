/*
 * Round-trips XML through XmlUtil's static methods, which pass elements around as plain Object
 * values. The tests parse, query and edit a tree, serialise it, and save it both plainly and
 * encrypted. They also check that markup characters survive escaping. For the encrypted save,
 * ResourceManager must first be loaded from an app config that holds cryptKey. That is why
 * pathSuffix and appId are pointed at a config written for the test.
 */
package com.calvolia.util;

import static org.junit.Assert.*;

import com.calvolia.TestApp;
import com.calvolia.app.ResourceManager;
import com.calvolia.core.AppInfo;
import com.calvolia.display.DisplayConfig;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.*;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class XmlUtilTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(false);

	@Test
	public void pagesAreReadChangedAndSavedPlainAndEncrypted() throws Exception {
		String xml = "<page title=\" Home \" n=\"5\"><item id=\"a\">one</item><note id=\"b\"><![CDATA[x]]></note></page>";
		Object root = XmlUtil.parseXml(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals("page", XmlUtil.getTagName(root));
		// The value " Home " reads as Home, yet the serialised output below keeps the spaces. So
		// getAttribute trims what it returns, not what it stores.
		assertEquals("Home", XmlUtil.getAttribute(root, "title"));
		assertEquals(5, XmlUtil.getInt(root, "n", 0));
		// A missing attribute gives the supplied default, 7.
		assertEquals(7, XmlUtil.getInt(root, "none", 7));
		assertEquals(2, XmlUtil.getChildCount(root));
		Object first = XmlUtil.getChildByTag(root, "item");
		assertEquals("one", XmlUtil.getElementText(first));
		// CDATA content is returned as ordinary text, x.
		assertEquals("x", XmlUtil.getElementText(XmlUtil.getChildAt(root, 1)));

		XmlUtil.setText(first, "uno");
		XmlUtil.setAttribute(first, "id", "c");
		XmlUtil.removeAttribute(root, "n");
		XmlUtil.removeChildAt(root, 1);
		// In the expected string, end follows item as the last child and is written as a
		// self-closing tag because it has no text.
		Object added = XmlUtil.createElement(root, "end");
		XmlUtil.setChildAt(root, added, 2);
		String changed = "<page title=\" Home \"><item id=\"c\">uno</item><end/></page>";
		assertEquals(changed, XmlUtil.toXmlString(root));

		// readXml is the entry point used to read the saved files back. For unclosed input such as
		// <page> it is expected to return null rather than throw.
		Object doc = XmlUtil.readXml(new ByteArrayInputStream(changed.getBytes("UTF-8")));
		File plain = new File(storage.getRoot(), "saved/plain.xml");
		XmlUtil.saveXml(doc, plain.getPath(), false);
		assertEquals(changed, XmlUtil.toXmlString(XmlUtil.readXml(new FileInputStream(plain))));

		DisplayConfig.pathSuffix = storage.getRoot() + "/apps/";
		AppInfo.appId = "t";
		new File(storage.getRoot(), "apps/t").mkdirs();
		Files.write(new File(storage.getRoot(), "apps/t/config.xml").toPath(), "<app appname=\"T\" cryptKey=\"k1\"/>".getBytes());
		ResourceManager.ensureLoaded();
		File secret = new File(storage.getRoot(), "saved/secret.xml");
		XmlUtil.saveXml(doc, secret.getPath(), true);
		// The test decrypts the file itself, using AES in ECB mode with PKCS5 padding. The key is
		// the first 16 bytes of the SHA-256 digest of the cryptKey k1. So saveXml must derive the
		// same key and write only the ciphertext.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest("k1".getBytes()), 16);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		assertEquals(changed, new String(cipher.doFinal(Files.readAllBytes(secret.toPath())), "UTF-8"));

		assertNull(XmlUtil.readXml(new ByteArrayInputStream("<page>".getBytes())));
	}

	@Test
	public void quotesBracketsAndAmpersandsReadBackAsWritten() throws Exception {
		// With a null parent, createElement builds a standalone element.
		Object root = XmlUtil.createElement(null, "n");
		// Quotes, angle brackets and ampersands must be escaped by toXmlString and unescaped on
		// parse, so that both values read back exactly as set.
		XmlUtil.setAttribute(root, "a", "say \"<hi>\" & go");
		XmlUtil.setText(root, "1 < 2 & 3 > 2");
		Object back = XmlUtil.parseXml(new ByteArrayInputStream(XmlUtil.toXmlString(root).getBytes("UTF-8")));
		assertEquals("say \"<hi>\" & go", XmlUtil.getAttribute(back, "a"));
		assertEquals("1 < 2 & 3 > 2", XmlUtil.getElementText(back));
	}
}
