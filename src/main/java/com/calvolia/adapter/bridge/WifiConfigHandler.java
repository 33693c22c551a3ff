/*
 * Wraps one WifiConfig as a read-only script object. Each of the six ids calls the matching getter
 * on source at call time, so later changes to source show through. priority and networkId are
 * passed on as double values, and other ids go to the superclass.
 */
package com.calvolia.adapter.bridge;

import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.data.WifiConfig;

class WifiConfigHandler extends e {
	private static final e descriptor;
	private WifiConfig source;

	public WifiConfigHandler(WifiConfig source) {
		super(descriptor);
		// source must be non-null for any of the six ids to work.
		this.source = source;
	}

	@Override
	public void a(int id, f args, int base, int argCount) {
		switch (id) {
		case 451001: {
			args.a(base, this.source.getBssid());
			break;
		}
		case 451002: {
			args.a(base, this.source.getSsid());
			break;
		}
		case 451003: {
			args.a(base, (double) this.source.getPriority());
			break;
		}
		case 451004: {
			String security = this.source.getSecurity();
			args.a(base, security);
			break;
		}
		case 451005: {
			args.a(base, (double) this.source.getNetworkId());
			break;
		}
		case 451006: {
			args.a(base, this.source.hasPassword());
			break;
		}
		default:
			super.a(id, args, base, argCount);
			break;
		}
	}

	static {
		descriptor = new e(e.o_2).a("bssid", 451001, -1).a("ssid", 451002, -1).a("priority", 451003, -1).a("security", 451004, -1).a("networkid", 451005, -1).a("hasPassword", 451006, -1);
	}
}
