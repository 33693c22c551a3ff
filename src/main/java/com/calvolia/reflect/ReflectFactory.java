/*
 * Provides two static helpers. create builds an instance of a class named at run time through
 * reflection. invoke switches on an operation name, and only "ENCODE" is handled. Both print the
 * stack trace of any exception and return null, so callers see a failure only as a null result.
 */
package com.calvolia.reflect;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes objects by class name, and runs named operations. "ENCODE" ({byte[] data, byte[] key})
 * encrypts data with AES under the first 16 bytes of the key's SHA-256 hash.
 */
public class ReflectFactory {

	/** A new instance made with the public no-argument constructor, or null when that fails. */
	public static Object create(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The result of the named operation, or null for an unknown name or a failure. */
	public static Object invoke(String name, Object[] args) {
		try {
			if ("ENCODE".equals(name)) {
				// The hash of a key of any length is cut to 16 bytes, which gives a 128-bit AES
				// key.
				byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest((byte[]) args[1]), 16);
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
				return cipher.doFinal((byte[]) args[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
