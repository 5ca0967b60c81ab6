// Stand-in for the unavailable Umeng push SDK: one agent per process, aliases kept in memory.
package com.umeng.message;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class PushAgent {
	private static PushAgent instance;
	private boolean enabled;
	private Set<String> aliases = new HashSet<String>();

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	/**
	 * Only sets a flag in this stub, whereas the Umeng SDK's enable registers the device with its
	 * push service.
	 */
	public void enable() {
		enabled = true;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public synchronized boolean addAlias(String alias, String type) {
		if (alias == null || alias.length() == 0) {
			return false;
		}
		aliases.add(type + ":" + alias);
		return true;
	}

	public synchronized boolean removeAlias(String alias, String type) {
		return aliases.remove(type + ":" + alias);
	}

	public synchronized boolean hasAlias(String alias, String type) {
		return aliases.contains(type + ":" + alias);
	}
}
