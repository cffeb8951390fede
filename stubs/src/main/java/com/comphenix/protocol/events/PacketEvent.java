// Stand-in for ProtocolLib's PacketEvent.
package com.comphenix.protocol.events;

import org.bukkit.entity.Player;

/**
 * No cancelling, unlike ProtocolLib's event.
 */
public class PacketEvent {
	private final Player player;
	private final PacketContainer packet;

	public PacketEvent(Player player, PacketContainer packet) {
		this.player = player;
		this.packet = packet;
	}

	public Player getPlayer() {
		return player;
	}

	public PacketContainer getPacket() {
		return packet;
	}
}
