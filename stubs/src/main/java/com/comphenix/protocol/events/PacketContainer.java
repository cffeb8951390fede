// Stand-in for ProtocolLib's PacketContainer: a packet's type and its chat components.
package com.comphenix.protocol.events;

import java.util.Arrays;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

public class PacketContainer {
	private final PacketType type;
	private final StructureModifier<WrappedChatComponent> chatComponents;

	/**
	 * Holds the given components; ProtocolLib's container reads them from a packet.
	 */
	public PacketContainer(PacketType type, WrappedChatComponent... chatComponents) {
		this.type = type;
		this.chatComponents = new StructureModifier<>(Arrays.asList(chatComponents));
	}

	public PacketType getType() {
		return type;
	}

	public StructureModifier<WrappedChatComponent> getChatComponents() {
		return chatComponents;
	}
}
