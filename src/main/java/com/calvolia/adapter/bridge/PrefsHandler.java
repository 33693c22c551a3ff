/*
 * Exposes five script calls that do their work only when PlatformInfo.legacyMode is set. isEnabled
 * reports that flag. event, begin, end and duration pass their arguments, together with the
 * Activity context, to static methods of c_2 and then report true; without the flag they report
 * false and call nothing. Unknown ids go to the superclass.
 */
package com.calvolia.adapter.bridge;

import android.content.Context;

import com.a.b.b.e;
import com.a.b.b.f;
import com.c.a.c_2;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.mscapp.MscMain;

public class PrefsHandler extends e {
	private static PrefsHandler instance = null;
	private static Context context = null;
	private static final e descriptor = new e(e.o_2).a("isEnabled", 480001, 0).a("event", 480002, 2).a("begin", 480003, 2).a("end", 480004, 2).a("duration", 480005, 3);

	private PrefsHandler() {
		super(descriptor);
	}

	/**
	 * The context is taken from MscMain.getActivity only on the first call, when the instance is
	 * created.
	 */
	public static PrefsHandler getInstance() {
		if (instance == null) {
			instance = new PrefsHandler();
			context = MscMain.getActivity();
		}
		return instance;
	}

	@Override
	public void a(int what, f args, int frameBase, int argc) {
		int argBase = frameBase;
		switch (what) {
		case 480001: {
			if (PlatformInfo.legacyMode) {
				args.a(argBase++, true);
			} else {
				args.a(argBase++, false);
			}
			return;
		}
		case 480002: {
			if (PlatformInfo.legacyMode) {
				String preferenceName = args.f((argBase) + 2);
				String value = args.f((argBase) + 3);
				// A null second argument selects the overload without a value; for example,
				// event("x") passes only "x".
				if (value == null) {
					c_2.a(context, preferenceName);
				} else {
				
					c_2.b(context, preferenceName, value);
				}
				args.a(argBase++, true);
			} else {
				args.a(argBase++, false);
			}
			return;
		}
		case 480003: {
			if (PlatformInfo.legacyMode) {
				String preferenceName = args.f((argBase) + 2);
				String value = args.f((argBase) + 3);
				if (value == null) {
					c_2.b(context, preferenceName);
				} else {
					c_2.c(context, preferenceName, value);
				}
				args.a(argBase++, true);
			} else {
				args.a(argBase++, false);
			}
			return;
		}
		case 480004: {
			if (PlatformInfo.legacyMode) {
				String preferenceName = args.f((argBase) + 2);
				String value = args.f((argBase) + 3);
				if (value == null) {
					c_2.c(context, preferenceName);
				} else {
					c_2.d(context, preferenceName, value);
				}
				args.a(argBase++, true);
			} else {
				args.a(argBase++, false);
			}
			return;
		}
		case 480005: {
			if (PlatformInfo.legacyMode) {
				String preferenceName = args.f((argBase) + 2);
				// The second argument is cast to long, and a null third argument selects the
				// overload without a key.
				long value = (long) args.d((argBase) + 3);
				String key = args.f((argBase) + 4);
				if (key == null) {
					c_2.a(context, preferenceName, value);
				} else {
					c_2.a(context, preferenceName, key, value);
				}
				args.a(argBase++, true);
			} else {
				args.a(argBase++, false);
			}
			return;
		}
		}
		super.a(what, args, frameBase, argc);
		return;
	}
}
