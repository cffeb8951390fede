package me.galvedor.mentionnotifier.hook;

import java.util.ArrayList;
import java.util.List;

import me.galvedor.mentionnotifier.MentionNotifier;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Static holder for the optional ProtocolLib hook and for the players whose next chat packet gets
 * their name highlighted.
 */
public class ProtocolLibHandeler {

	private static ProtocolLibHook hook;
	private static Plugin protocolLib;

	private static List<Player> playersToNotify = new ArrayList<Player>();

	/**
	 * Unregisters the old hook before replacing it; on the first call nothing is installed yet, so
	 * disable does nothing. The new hook is not registered until enable is called.
	 */
	public static void reload(MentionNotifier plugin) {

		//Disable the hook before reloading
		disable();

		protocolLib = Bukkit.getPluginManager().getPlugin("ProtocolLib");

		//Creating the hook after reload if it is installed
		if(hasProtocolLib())
			hook = new ProtocolLibHook(plugin);
	}

	/**
	 * Enable protocol lib hook if it is installed
	 */
	public static void enable() {
		if(hasProtocolLib())
			hook.enable();
	}

	/**
	 * Disable protocol lib hook if it is installed
	 */
	public static void disable() {
		if(hasProtocolLib())
			hook.disable();
	}

	/**
	 * Check if ProtocolLib plugin is installed on the server
	 * 
	 * @return true if it is installed, false otherwise
	 */
	public static boolean hasProtocolLib() {
		if(protocolLib != null)
			return true;
		return false;
	}

	public static void addToPlayersToNotify(Player player) {
		playersToNotify.add(player);
	}

	/**
	 * One-shot check: a match removes one entry, so a player added twice is highlighted in two
	 * packets.
	 */
	public static boolean isInPlayersToNotify(Player player) {
		if(playersToNotify.contains(player)) {
			playersToNotify.remove(player);
			return true;
		}
		return false;
	}
}
