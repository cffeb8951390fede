package me.galvedor.mentionnotifier.commands;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import me.galvedor.mentionnotifier.MentionNotifier;
import me.galvedor.mentionnotifier.Permissions;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Describes one subcommand read from commands.yml. The command list and file handles are static,
 * so every static lookup sees whatever the plugin constructor loaded last.
 */
public class MentionNotifierCommand {

	private static MentionNotifier plugin;

	private static File commandFile;
	private static FileConfiguration commandData;

	private static ArrayList<MentionNotifierCommand> commands;

	private String commandName;
	private String description;
	private String permission;
	private String usage;

	/**
	 * Main constructor
	 */
	public MentionNotifierCommand(MentionNotifier plugin) {
		// Each use of this constructor reloads commands.yml and replaces the shared command list.
		MentionNotifierCommand.plugin = plugin;
		commandFile = new File(plugin.getDataFolder(), "commands.yml");

		loadCommands();
	}

	/**
	 * Constructor for others instance
	 */
	public MentionNotifierCommand(String commandName, String description, String permission, String usage) {
		this.commandName = commandName;
		this.description = description;
		this.permission = permission;
		this.usage = usage;
	}

	/**
	 * Used to load commands settings from the file commands.yml
	 */
	private static void loadCommands() {

		InputStream resource = plugin.getResource("commands.yml");
		if (resource != null) {
			// With replace set to false an existing file is kept. Because the file is deleted
			// after reading, each load extracts a fresh copy from the jar.
			plugin.saveResource("commands.yml", false);
		} else {
			plugin.getLogger().severe("Could not find commands.yml inside the jar file.");
		}

		// We load the commands file
		commandData = YamlConfiguration.loadConfiguration(commandFile);

		// A new list each load, so reloading never leaves stale or duplicate entries.
		commands = new ArrayList<MentionNotifierCommand>();

		// Start reading process to load values in the Command arrayList
		readingProcess();
		
		// The extracted file is only read here. Deleting it means commands.yml is always taken
		// from the jar, not from an edited copy on disk.
		commandFile.delete();
	}

	/**
	 * Used to read yml file and create Command object
	 */
	private static void readingProcess() {
		// We load all the commands keys
		for (String commandName : commandData.getKeys(false)) {

			// Description
			String description = commandData.getString(commandName + ".description");

			// Permission
			String permission = commandData.getString(commandName + ".permission");

			// Usage
			String usage = commandData.getString(commandName + ".usage");

			// Save the commands in an array
			commands.add(new MentionNotifierCommand(commandName, description, permission, usage));
		}
	}

	/**
	 * @return plugin ArrayList of commands
	 */
	public static ArrayList<MentionNotifierCommand> getCommands() {
		return commands;
	}

	/**
	 * @param player player
	 * @return Return list of commands required for player
	 */
	public static List<MentionNotifierCommand> getRequiredCommands(Player player) {
		// Keeps file order, so help pages list commands in the order of commands.yml.
		List<MentionNotifierCommand> requestedCommands = new ArrayList<MentionNotifierCommand>();
		for (MentionNotifierCommand cmd : commands) {
			if (Permissions.hasPermission(cmd, player, false)) {
				requestedCommands.add(cmd);
			}
		}
		return requestedCommands;
	}

	/**
	 * @param argument the argument to try to match to a command
	 * @return the matching command, or null if none matches
	 */
	public static MentionNotifierCommand getCommand(String argument) {
		// Case-insensitive, and the first match wins. Returns null when no name matches, which
		// callers must handle.
		for (MentionNotifierCommand command : commands) {
			if (command.commandName.equalsIgnoreCase(argument)) {
				return command;
			}
		}
		return null;
	}

	public String getCommandName() {
		return commandName;
	}

	public String getPermission() {
		return permission;
	}

	public String getDescription() {
		return description;
	}

	public String getUsage() {
		return usage;
	}
}
