/*
 * Loads the player-facing message strings from a YAML file in the LanguageFiles folder, picked by
 * the configured language, into public static fields that other classes read directly. The
 * constructor must run after Configuration, since it takes the static config reference from the
 * plugin. It rewrites the bundled en and fr files from the jar, then loads the chosen one.
 * loadLanguage can be called again to re-read the file, and sendMsg sends any of these strings
 * with '&' colour codes and an optional prefix.
 */
package me.galvedor.mentionnotifier;

import java.io.File;
import java.io.InputStream;

import me.galvedor.mentionnotifier.commands.MentionNotifierCommand;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class Language {
	/**
	 * Static and set by the constructor; sendMsg and loadLanguage throw a NullPointerException if
	 * called before any instance exists.
	 */
	private static Configuration config;
	
	private static File langFolder;
	private static File languageFile;
	private static YamlConfiguration languageData;

	public static String prefix;
	public static String developper;
	public static String version;
	public static String description;


	public static String errorPermission;
	public static String errorCommand;
	public static String alreadyInIgnoreList;
	public static String addedToIgnoreList;
	public static String notInIgnoreList;
	public static String removedFromIgnoreList;
	public static String adviceRejoin;
	public static String adviceIgnore;
	public static String reloadComplete;
	public static String helpNoPermission;
	public static String keyWordHelp;
	public static String keyWordPage;
	
	public static String actionBarMessage;
	public static String titleMessage;
	public static String chatMessage;

	private static CaseInsensitiveMap commandDescriptions;

	public Language(MentionNotifier plugin){
		config = plugin.getConfiguration();
		langFolder = new File(plugin.getDataFolder(), "LanguageFiles");
		if (!langFolder.exists())
			langFolder.mkdir();
		
		// Passing true makes a fresh copy on every enable, so edits made on disk to en.yml or
		// fr.yml are replaced by the jar's version.
		loadLanguageFile(plugin, "en", true);
		loadLanguageFile(plugin, "fr", true);
		
		loadLanguage(plugin);
	}

	/**
	 * With forceFileOverwrite the file is deleted first, so saveResource, called with replace set
	 * to false, writes it again. Without that flag, the resource is copied only when the file is
	 * missing and the jar contains it; otherwise only a log line is written.
	 */
	private void loadLanguageFile(MentionNotifier plugin, String fileName, boolean forceFileOverwrite) {
		File file = new File (langFolder.getPath(), fileName + ".yml");
		if (forceFileOverwrite) {
			file.delete();
			plugin.saveResource("LanguageFiles/" + fileName + ".yml", false);
		}
		if (!file.exists()){
			InputStream resource = plugin.getResource("LanguageFiles/" + fileName + ".yml");
			if (resource != null)
				plugin.saveResource("LanguageFiles/" + fileName + ".yml", false);
			else
				plugin.getLogger().info("Could not find " + fileName + ".yml");
		}
	}

	/**
	 * The path is built from the language code, so "en" gives LanguageFiles/en.yml. A missing file
	 * only logs a warning, and loadData then finds none of its keys, so each field takes its
	 * built-in default.
	 */
	public static void loadLanguage(MentionNotifier plugin){
		String language = config.getLanguage();
		languageFile = new File (langFolder.getPath(), language + ".yml");
		if (!languageFile.exists())
			plugin.getLogger().warning(language + ".yml language file was not found. Using default \"un-US\"");
		languageFile = new File (langFolder.getPath(), language + ".yml");
		loadData();
	}

	/**
	 * Each key has an inline default used when the file lacks it. Some keys differ from their
	 * field names: prefix comes from prefixShort, errorPermission from missingPermission and
	 * errorCommand from commandError.
	 */
	private static void loadData() {
		languageData = YamlConfiguration.loadConfiguration(languageFile);
		prefix = languageData.getString("prefixShort", "&7[&6MD&7] ");
		developper = languageData.getString("developper", "&6Developped by: &7%developper%");
		version = languageData.getString("version", "&6Version: &7%version%");
		description = languageData.getString("description", "&eType &6/%command% help &e for the list of commands.");

		errorPermission = languageData.getString("missingPermission", "&4You don't have the permission to do this");
		errorCommand = languageData.getString("commandError", "&cCommand not found.  Type &8/%cmd% help &cfor help.");
		alreadyInIgnoreList = languageData.getString("alreadyInIgnoreList", "&cYou are already in the ignore list");
		addedToIgnoreList = languageData.getString("addedToIgnoreList", "&eYou have been added to the ignore list. Do &6/md rejoin &eto get the notifications again");
		notInIgnoreList = languageData.getString("notInIgnoreList", "&cYou are not in the ignore list at the moment.");
		removedFromIgnoreList = languageData.getString("removedFromIgnoreList", "&eYou have been removed from the ignore list");
		adviceRejoin = languageData.getString("adviceRejoin", "&eTo get notified when mentionned in the chat, do &6/md rejoin");
		adviceIgnore = languageData.getString("adviceIgnore", "&eTo no longer get notified when mentionned in the chat, do &6/md ignore");
		reloadComplete = languageData.getString("reloadComplete", "&eConfig, language and ignore list successfully reloaded.");
		helpNoPermission = languageData.getString("helpNoPermission", "&cYou do not have the permissions to do any commands.");
		
		actionBarMessage = languageData.getString("actionBarMessage", "You were mentionned in the chat by %player%");
		chatMessage = languageData.getString("chatMessage", "&0&k$&f&k$&0&k$&r &6&lYou &ewere mentionned by &4&l%player% &0&k$&f&k$&0&k$");
		titleMessage = languageData.getString("titleMessage", "mentioned you");

		keyWordHelp = languageData.getString("keyWordHelp", "Help");
		keyWordPage = languageData.getString("keyWordPage", "Page");

		// Rebuilt on each load. A command's description string is both the YAML key and the map
		// key, and a missing entry maps to a generic error text. MentionNotifier creates
		// MentionNotifierCommand before Language, ahead of this loop.
		commandDescriptions = new CaseInsensitiveMap();
		for (MentionNotifierCommand cmd : MentionNotifierCommand.getCommands())
			commandDescriptions.put(cmd.getDescription(), languageData.getString(cmd.getDescription(), "&cOops, an Error has occured!"));
	}
	
	public static void sendMsg(Player player, String message){
		if (config.isPrefixInFrontOfEveryMessage()) {
			// The prefix is followed by &f, so the message starts white whatever colour the prefix
			// ends with, unless the message sets its own colour.
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + "&f" +  message));
		} else {
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
		}
	}
	
	public static CaseInsensitiveMap getCommandsDescription() {
		return commandDescriptions;
	}
}
