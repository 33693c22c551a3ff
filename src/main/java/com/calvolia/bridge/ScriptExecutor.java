/*
 * Thin static helpers over ScriptEngine. execute evaluates a source in a scope. compileToFile
 * first checks that a source compiles and only then writes its text to a file, and runFile reads
 * such a file back and evaluates it. Both sides use UTF-8, so the file holds script text that must
 * be compiled again when it is run.
 */
package com.calvolia.bridge;

import com.script.engine.compiler.ScriptException;
import com.script.engine.runtime.ScriptEngine;
import com.script.engine.runtime.ScriptObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs scripts in a scope, and keeps compiled scripts in cache files: a script is compiled to find
 * its errors, stored, and run back from the file later.
 */
public class ScriptExecutor {

	/** Runs a source from FileHelper.prepare (or script text) in the scope; returns its value. */
	public static Object execute(Object source, ScriptObject scope) throws IOException, ScriptException {
		// The source name "script" and the starting line of 1 are the same on every call.
		return ScriptEngine.eval(scope, source, "script", 1);
	}

	/** Compiles the source and stores it in the file at path; a script that does not compile is not stored. */
	public static void compileToFile(String path, String source, ScriptObject scope) throws ScriptException, IOException {
		// The source is compiled before the stream is opened, so a ScriptException leaves the file
		// at path untouched.
		ScriptEngine.compile(source, path);
		OutputStream out = new FileOutputStream(path);
		try {
			// The source text itself is written, not any compiled form.
			out.write(source.getBytes("utf-8"));
		} finally {
			out.close();
		}
	}

	/** Runs the script stored by compileToFile at path in the scope. */
	public static void runFile(String path, ScriptObject scope) throws IOException, ScriptException {
		// The whole file is buffered in memory before evaluation; the stream is closed even when
		// reading throws.
		InputStream in = new FileInputStream(new File(path));
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				data.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		// The path is passed as the script's name in place of "script".
		ScriptEngine.eval(scope, new String(data.toByteArray(), "utf-8"), path, 1);
	}
}
