// Stand-in for the Minecraft server's title packet.
package net.minecraft.server.v1_9_R1;

public class PacketPlayOutTitle implements Packet {
	final EnumTitleAction action;
	final IChatBaseComponent component;

	/**
	 * Fade times are dropped; Minecraft's packet keeps them.
	 */
	public PacketPlayOutTitle(EnumTitleAction action, IChatBaseComponent component, int fadeIn, int stay, int fadeOut) {
		this.action = action;
		this.component = component;
	}

	public enum EnumTitleAction {
		TITLE, SUBTITLE
	}
}
