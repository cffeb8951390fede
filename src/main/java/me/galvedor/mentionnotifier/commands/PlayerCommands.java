/*
 * Handles the plugin's command for players. With no arguments it prints the author, version and
 * description. With help it lists the commands the player has permission for, three per page.
 * Otherwise it looks up the first argument among the commands read from commands.yml, checks
 * permission and runs ignore, rejoin, demo or reload. Every path returns true.
 */
package me.galvedor.mentionnotifier.commands;

import java.util.List;

import me.galvedor.mentionnotifier.Configuration;
import me.galvedor.mentionnotifier.IgnoreList;
import me.galvedor.mentionnotifier.Language;
import me.galvedor.mentionnotifier.MentionNotifier;
import me.galvedor.mentionnotifier.Permissions;
import me.galvedor.mentionnotifier.PlayerChat;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PlayerCommands implements CommandExecutor {
	
	private MentionNotifier plugin;
	private Configuration config;
	private IgnoreList ignoreList;
	private PlayerChat playerChat;
	
	public PlayerCommands(MentionNotifier plugin) {
		this.plugin = plugin;
		this.config = plugin.getConfiguration();
		this.ignoreList = plugin.getIgnoreList();
		this.playerChat = plugin.getPlayerChat();
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String cmdValue, String[] args) {

		if (!(sender instanceof Player)) {
			sender.sendMessage("Only players may do MentionNotifier commands");
			// Returning true rather than false keeps Bukkit from also sending the command's usage
			// text to the non-player sender.
			return true;
		}

		Player player = (Player) sender;
		
		// command MentionNotifier
		if(args.length == 0) {
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8&m"+StringUtils.repeat(" ", 90)));
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', Language.developper.replace("%developper%", plugin.getDescription().getAuthors().toString())));
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', Language.version.replace("%version%", plugin.getDescription().getVersion())));
			Language.sendMsg(player, Language.description.replace("%command%", cmdValue));
			player.sendMessage("\n");
			return true;
		}

		// command MentionNotifier help
		if (args[0].equalsIgnoreCase("help")) {
			
			List<MentionNotifierCommand> commands = MentionNotifierCommand.getRequiredCommands(player);
			
			int pageNumber = 1;
			// Three commands per page, rounded up: 7 permitted commands give ceil(7/3) = 3 pages,
			// and none gives a maximum of 0.
			int maxPageNumber = (int) Math.ceil((double) commands.size()/3);
			
			// A missing page argument raises ArrayIndexOutOfBoundsException and a non-number
			// raises NumberFormatException; both are swallowed, so the page stays 1.
			try {
				pageNumber = Integer.parseInt(args[1]);

				if(pageNumber < 1) {
					pageNumber = 1;
				}
				if(pageNumber > maxPageNumber) {
					pageNumber = maxPageNumber;
				}

			} catch (NumberFormatException e) {
			} catch (ArrayIndexOutOfBoundsException e) {
			} finally {
				// The finally block clamps again on every path; with zero permitted commands the
				// upper clamp runs last, so the page becomes 0 and the header shows 0/0.
				if(pageNumber < 1) {
					pageNumber = 1;
				} if (pageNumber > maxPageNumber) {
					pageNumber = maxPageNumber;
				}
			}

			player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8&m"+StringUtils.repeat(" ", 30)+"&r &6MentionNotifier &e"+Language.keyWordHelp+" &8&m"+StringUtils.repeat(" ", 30)));
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6"+Language.keyWordPage+": &7"+pageNumber+"&8/&7"+maxPageNumber));
			
			if(commands.size() == 0) {
				Language.sendMsg(player, Language.helpNoPermission);
				player.sendMessage("\n");
				return true;
			}
			
			// Shows from index 3*(page-1) for at most three entries, stopping at the list end, so
			// page 3 of 7 commands shows only index 6.
			for(int i = 3*(pageNumber-1); i < commands.size() && i < (3*(pageNumber-1) + 3); i++) {
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6"+commands.get(i).getUsage().replace("%command%", cmdValue)));
				// The command's description value is used as the key into the language's
				// description map, so the text follows the loaded language.
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', " &8- &7"+Language.getCommandsDescription().get(commands.get(i).getDescription())));
			}
			
			player.sendMessage("\n");
			
			return true;
		}

		// command MentionNotifier XXX	
		MentionNotifierCommand command = MentionNotifierCommand.getCommand(args[0]);

		// Names are matched case-insensitively, and an unknown argument gets the error message
		// built with the label the player typed.
		if (command == null) {
			Language.sendMsg(player, Language.errorCommand.replace("%cmd%", cmdValue));
			return true;
		}

		if (!Permissions.hasPermission(command, player, true)) {
			return true;
		}

		if(command.getCommandName().equalsIgnoreCase("ignore")) {
			ignoreList.addToIgnoreList(player);
			return true;
		}
		
		if(command.getCommandName().equalsIgnoreCase("rejoin")) {
			ignoreList.removeFromIgnoreList(player);
			return true;
		}
		
		if(command.getCommandName().equalsIgnoreCase("demo")) { 
			playerChat.mentionPlayer(player, "Console");
			if(config.getvisualNotificationType() == Configuration.VisualNotificationType.BOLD)
				player.sendMessage("Lorem ipsum "+player.getName()+" dolor sit amet, consectetur.");
			return true;
		}
		
		if(command.getCommandName().equalsIgnoreCase("reload")) {
			// Configuration, language and ignore list are reloaded in that order, and the
			// confirmation is sent afterwards so it uses the newly loaded language text.
			config.loadConfiguration(plugin);
			Language.loadLanguage(plugin);
			ignoreList.loadIgnoreList();
			Language.sendMsg(player, Language.reloadComplete);
			return true;
		}

		// Command not recognized
		Language.sendMsg(player, Language.errorCommand.replace("%cmd%", cmdValue));
		return true;
	}
	
}
