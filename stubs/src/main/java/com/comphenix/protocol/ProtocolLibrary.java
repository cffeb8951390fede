// Stand-in for ProtocolLib's ProtocolLibrary: the manager of the ProtocolLib plug-in running now.
package com.comphenix.protocol;

public class ProtocolLibrary {
	private static ProtocolManager manager;

	public static ProtocolManager getProtocolManager() {
		return manager;
	}

	public static void setProtocolManager(ProtocolManager manager) {
		ProtocolLibrary.manager = manager;
	}
}
