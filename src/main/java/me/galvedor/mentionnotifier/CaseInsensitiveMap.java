package me.galvedor.mentionnotifier;

import java.util.HashMap;

/**
 * Keys match whatever their case, e.g. "ignoreDescription" finds "IGNOREDESCRIPTION".
 */
public class CaseInsensitiveMap extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;

	@Override
	public String put(String key, String value) {
		return super.put(key.toLowerCase(), value);
	}

	@Override
	public String get(Object key) {
		return super.get(key.toString().toLowerCase());
	}
}
