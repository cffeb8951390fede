// Stand-in for the Minecraft server's connection to a player: each packet passes ProtocolLib's
// listeners, then is printed as the player would see it.
package net.minecraft.server.v1_9_R1;

import org.bukkit.craftbukkit.v1_9_R1.CraftPlayer;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLib;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;

public class PlayerConnection {
	private final CraftPlayer player;

	PlayerConnection(CraftPlayer player) {
		this.player = player;
	}

	public void sendPacket(Packet packet) {
		if (packet instanceof PacketPlayOutTitle) {
			PacketPlayOutTitle title = (PacketPlayOutTitle) packet;
			player.print(title.action.name().toLowerCase(), text(title.component.getJson()));
		} else if (packet instanceof PacketPlayOutChat) {
			PacketPlayOutChat chat = (PacketPlayOutChat) packet;
			PacketContainer container = new PacketContainer(PacketType.Play.Server.CHAT, WrappedChatComponent.fromJson(chat.component.getJson()));
			if (ProtocolLibrary.getProtocolManager() != null)
				((ProtocolLib) ProtocolLibrary.getProtocolManager()).sending(player, container);
			player.print(chat.position == 2 ? "action bar" : "chat", text(container.getChatComponents().read(0).getJson()));
		}
	}

	/** The component as text with its colour codes. */
	private static String text(String json) {
		return BaseComponent.toLegacyText(ComponentSerializer.parse(json));
	}
}
