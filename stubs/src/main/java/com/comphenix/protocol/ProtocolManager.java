// Stand-in for ProtocolLib's ProtocolManager.
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketListener;
import com.google.common.collect.ImmutableSet;

/**
 * Declares only three of ProtocolLib's manager methods.
 */
public interface ProtocolManager {
	ImmutableSet<PacketListener> getPacketListeners();

	void addPacketListener(PacketListener listener);

	void removePacketListener(PacketListener listener);
}
