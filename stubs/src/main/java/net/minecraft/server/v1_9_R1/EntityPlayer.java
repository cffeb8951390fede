// Stand-in for the Minecraft server's player entity: it holds the player's connection.
package net.minecraft.server.v1_9_R1;

import org.bukkit.craftbukkit.v1_9_R1.CraftPlayer;

public class EntityPlayer {
	public final PlayerConnection playerConnection;

	public EntityPlayer(CraftPlayer player) {
		playerConnection = new PlayerConnection(player);
	}
}
