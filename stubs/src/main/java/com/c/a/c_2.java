/*
 * Stand-in for an outside analytics SDK's static event API, kept under its obfuscated name (outside
 * code that can't be had): a = event (or a duration with a number), b = event with a label or
 * begin, c = begin with a label or end, d = end with a label. Here the events are kept in a list
 * instead of being sent; an end gets the time since its begin as its duration.
 */
package com.c.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class c_2 {

	/** One reported event: kind is "event", "begin", "end" or "duration"; duration is in ms, -1 if none. */
	public static class Event {
		public final String kind;
		public final String name;
		public final String label;
		public final long duration;

		Event(String kind, String name, String label, long duration) {
			this.kind = kind;
			this.name = name;
			this.label = label;
			this.duration = duration;
		}
	}

	public static final List<Event> events = new ArrayList<Event>();
	private static final Map<String, Long> begun = new HashMap<String, Long>();

	private static synchronized void add(String kind, String name, String label, long duration) {
		if ("begin".equals(kind)) {
			begun.put(name + "\n" + label, System.currentTimeMillis());
		} else if ("end".equals(kind)) {
			Long start = begun.remove(name + "\n" + label);
			duration = start == null ? -1 : System.currentTimeMillis() - start;
		}
		events.add(new Event(kind, name, label, duration));
	}

	public static void a(Context context, String name) {
		add("event", name, null, -1);
	}

	public static void b(Context context, String name, String label) {
		add("event", name, label, -1);
	}

	public static void b(Context context, String name) {
		add("begin", name, null, -1);
	}

	public static void c(Context context, String name, String label) {
		add("begin", name, label, -1);
	}

	public static void c(Context context, String name) {
		add("end", name, null, -1);
	}

	public static void d(Context context, String name, String label) {
		add("end", name, label, -1);
	}

	public static void a(Context context, String name, long duration) {
		add("duration", name, null, duration);
	}

	public static void a(Context context, String name, String label, long duration) {
		add("duration", name, label, duration);
	}
}
