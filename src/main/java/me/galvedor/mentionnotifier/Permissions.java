package me.galvedor.mentionnotifier;

import me.galvedor.mentionnotifier.commands.MentionNotifierCommand;

import org.bukkit.entity.Player;

/**
 * Permission checks on the nodes of plugin.yml. When sendMessage is true, a player who lacks the
 * node is told so.
 */
public class Permissions {

	public Permissions(MentionNotifier plugin) {
	}

	public static boolean hasPermission(MentionNotifierCommand command, Player player, boolean sendMessage) {
		return hasPermission(command.getPermission(), player, sendMessage);
	}

	public static boolean hasPermission(String permission, Player player, boolean sendMessage) {
		if (player.hasPermission(permission))
			return true;
		if (sendMessage)
			Language.sendMsg(player, Language.errorPermission);
		return false;
	}
}
