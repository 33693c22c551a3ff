/*
 * Reads a certificate file into memory, parses it as X.509 to check it, and passes its encoded
 * bytes, named after the file, to the system's install screen through KeyChain's install intent.
 * Any failure, from a missing file to a parse error to a failed activity start, is logged, and the
 * method returns normally.
 */
package com.calvolia.adapter.data;

import android.content.Intent;
import android.security.KeyChain;

import com.calvolia.adapter.AdapterLog;
import com.calvolia.adapter.AppContextHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Installs a certificate file (.cer) into the system's credential store.
 */
public class CertificateUtil {

	/**
	 * Reads the X.509 certificate and asks the system to install it (the user confirms). A file
	 * that is no certificate is only logged.
	 */
	public static void install(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// The whole file is collected first, so the certificate is parsed from memory.
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new java.io.ByteArrayInputStream(bytes.toByteArray()));
			Intent intent = KeyChain.createInstallIntent();
			intent.putExtra(KeyChain.EXTRA_CERTIFICATE, cert.getEncoded());
			intent.putExtra(KeyChain.EXTRA_NAME, new java.io.File(path).getName());
			// NEW_TASK is required because the activity is started from the application context,
			// not from an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppContextHelper.appContext.startActivity(intent);
		} catch (Exception e) {
			AdapterLog.logError("install certificate " + path, e);
		} finally {
			// The stream is closed on every path, and a failure to close it is ignored.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
