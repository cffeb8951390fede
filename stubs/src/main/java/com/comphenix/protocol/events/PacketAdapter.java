// Stand-in for ProtocolLib's PacketAdapter.
package com.comphenix.protocol.events;

import java.util.Arrays;
import java.util.HashSet;

import org.bukkit.plugin.Plugin;

import com.comphenix.protocol.PacketType;

public abstract class PacketAdapter implements PacketListener {
	private final ListeningWhitelist sendingWhitelist;

	/**
	 * Drops the plugin, which ProtocolLib's adapter keeps.
	 */
	public PacketAdapter(Plugin plugin, PacketType... types) {
		sendingWhitelist = new ListeningWhitelist(new HashSet<>(Arrays.asList(types)));
	}

	@Override
	public void onPacketSending(PacketEvent event) {
	}

	@Override
	public ListeningWhitelist getSendingWhitelist() {
		return sendingWhitelist;
	}
}
