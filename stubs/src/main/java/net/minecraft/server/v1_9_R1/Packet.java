// Stand-in for the Minecraft server's Packet, which MentionNotifier's Utils reaches by reflection.
package net.minecraft.server.v1_9_R1;

public interface Packet {
}
