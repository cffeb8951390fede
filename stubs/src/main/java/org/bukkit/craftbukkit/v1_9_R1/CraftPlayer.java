// Stand-in for the Minecraft server's player: messages go out as chat packets, as on a real server.
package org.bukkit.craftbukkit.v1_9_R1;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;
import net.minecraft.server.v1_9_R1.EntityPlayer;
import net.minecraft.server.v1_9_R1.IChatBaseComponent;
import net.minecraft.server.v1_9_R1.PacketPlayOutChat;

public class CraftPlayer implements Player {
	private final CraftServer server;
	private final String name;
	private final EntityPlayer handle = new EntityPlayer(this);

	CraftPlayer(CraftServer server, String name) {
		this.server = server;
		this.name = name;
	}

	public EntityPlayer getHandle() {
		return handle;
	}

	@Override
	public String getName() {
		return name;
	}

	/** The offline-mode UUID, made from the name. */
	@Override
	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public Location getLocation() {
		// Always gives a new Location, whatever the player has done; on the real server it is the
		// player's current position.
		return new Location();
	}

	/** Each line becomes a chat component whose pieces are in "extra". */
	@Override
	public void sendMessage(String message) {
		for (String line : message.split("\n", -1)) {
			TextComponent component = new TextComponent("");
			component.setExtra(new ArrayList<BaseComponent>(Arrays.asList(TextComponent.fromLegacyText(line))));
			String json = ComponentSerializer.toString(component);
			handle.playerConnection.sendPacket(new PacketPlayOutChat(IChatBaseComponent.ChatSerializer.a(json), (byte) 0));
		}
	}

	@Override
	public boolean hasPermission(String permission) {
		return server.hasPermission(name, permission);
	}

	@Override
	public void playSound(Location location, Sound sound, float volume, float pitch) {
		// Only prints the sound's name to the output; location, volume and pitch are ignored,
		// where the real server sends a sound packet to the player.
		print("sound", sound.name());
	}

	public void print(String kind, String text) {
		server.out.println("[" + name + "] " + kind + ": " + text);
	}
}
