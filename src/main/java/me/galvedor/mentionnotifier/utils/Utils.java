/*
 * Builds title and chat packets of the running server by reflection and writes them straight to a
 * player's connection. getNMSClass resolves a name in the version package, toComponent parses JSON
 * with the serializer's static method a, and sendPacket goes from the Bukkit player through
 * getHandle and the playerConnection field to its sendPacket. Each public method catches every
 * exception, so any failing lookup stops that send and only logs.
 */
package me.galvedor.mentionnotifier.utils;

import java.lang.reflect.Constructor;

import me.galvedor.mentionnotifier.MentionNotifier;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * The 1.9 API has no titles or action bars, so the server's own packets are built by reflection
 * under net.minecraft.server.NMS_VERSION. A failure is logged, not thrown.
 */
public class Utils {

	public static void sendTitle(Player player, String titleJson, String subtitleJson, int fadeIn, int stay, int fadeOut) {
		try {
			Class<?> action = getNMSClass("PacketPlayOutTitle$EnumTitleAction");
			// One constructor serves both packets; the action enum class is looked up first
			// because it is the constructor's first parameter type.
			Constructor<?> constructor = getNMSClass("PacketPlayOutTitle").getConstructor(action, getNMSClass("IChatBaseComponent"), int.class, int.class, int.class);
			// The title is sent before the subtitle is built, so a failing subtitle leaves the
			// title already shown with nothing after it.
			sendPacket(player, constructor.newInstance(action.getField("TITLE").get(null), toComponent(titleJson), fadeIn, stay, fadeOut));
			sendPacket(player, constructor.newInstance(action.getField("SUBTITLE").get(null), toComponent(subtitleJson), fadeIn, stay, fadeOut));
		} catch (Exception e) {
			Bukkit.getLogger().warning("[MentionNotifier] Could not send a title: " + e);
		}
	}

	/**
	 * Position 0 is the chat, 2 the action bar.
	 */
	public static void sendMessage(Player player, String json, byte position) {
		try {
			Constructor<?> constructor = getNMSClass("PacketPlayOutChat").getConstructor(getNMSClass("IChatBaseComponent"), byte.class);
			sendPacket(player, constructor.newInstance(toComponent(json), position));
		} catch (Exception e) {
			Bukkit.getLogger().warning("[MentionNotifier] Could not send a chat packet: " + e);
		}
	}

	private static Class<?> getNMSClass(String name) throws ClassNotFoundException {
		return Class.forName("net.minecraft.server." + MentionNotifier.NMS_VERSION + "." + name);
	}

	private static Object toComponent(String json) throws Exception {
		return getNMSClass("IChatBaseComponent$ChatSerializer").getMethod("a", String.class).invoke(null, json);
	}

	private static void sendPacket(Player player, Object packet) throws Exception {
		Object handle = player.getClass().getMethod("getHandle").invoke(player);
		Object connection = handle.getClass().getField("playerConnection").get(handle);
		connection.getClass().getMethod("sendPacket", getNMSClass("Packet")).invoke(connection, packet);
	}
}
