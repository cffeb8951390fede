// Stand-in for the ProtocolLib plug-in: keeps the packet listeners and runs them on each packet sent.
package com.comphenix.protocol;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;
import com.google.common.collect.ImmutableSet;

public class ProtocolLib extends JavaPlugin implements ProtocolManager {
	private final Set<PacketListener> listeners = new LinkedHashSet<>();

	@Override
	public ImmutableSet<PacketListener> getPacketListeners() {
		return ImmutableSet.copyOf(listeners);
	}

	@Override
	public void addPacketListener(PacketListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removePacketListener(PacketListener listener) {
		listeners.remove(listener);
	}

	/** Hands the packet to each listener of its type, which may rewrite it. */
	public void sending(Player player, PacketContainer packet) {
		for (PacketListener listener : getPacketListeners())
			if (listener.getSendingWhitelist().getTypes().contains(packet.getType()))
				listener.onPacketSending(new PacketEvent(player, packet));
	}
}
