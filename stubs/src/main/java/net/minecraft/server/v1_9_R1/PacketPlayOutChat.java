// Stand-in for the Minecraft server's chat packet (position 2 is the action bar).
package net.minecraft.server.v1_9_R1;

public class PacketPlayOutChat implements Packet {
	final IChatBaseComponent component;
	final byte position;

	public PacketPlayOutChat(IChatBaseComponent component, byte position) {
		this.component = component;
		this.position = position;
	}
}
