/*
 * Reads config.yml from the plugin's data folder into typed fields and hands them out through
 * getters. Construction first writes the bundled default file if none exists, then loads it.
 * loadConfiguration can be called again to re-read the file. Each load also turns the ProtocolLib
 * chat hook on when the visual notification is BOLD and off otherwise. Sound and notification type
 * are kept as raw strings and converted on each getter call, so an unknown name gives null rather
 * than failing at load time.
 */
package me.galvedor.mentionnotifier;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.galvedor.mentionnotifier.hook.ProtocolLibHandeler;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.configuration.file.YamlConfiguration;

public class Configuration {
	private File configFile;
	private YamlConfiguration config;

	private String language;
	
	private List<String> packetMessageColors;
	private boolean prefixInFrontOfEveryMessage;
	private int adviceInterval;
	private boolean adviceOnPlayerJoin;
	private String sound;
	private String visualNotification;
	
	public enum VisualNotificationType{
		TITLE,
		ACTION_BAR,
		CHAT,
		BOLD
	}

	public Configuration(MentionNotifier plugin) {
		configFile = new File(plugin.getDataFolder(), "config.yml");
		if (!configFile.exists()){
			plugin.saveDefaultConfig();
		}
		loadConfiguration(plugin);
	}

	public void loadConfiguration(MentionNotifier plugin){
		config = YamlConfiguration.loadConfiguration(configFile);
		
		language = config.getString("language" , "en-US");
		// A missing key gives an empty list, so getColors returns nothing and the title and action
		// bar notices in PlayerChat send no message.
		packetMessageColors = config.contains("packetMessageColors") ? config.getStringList("packetMessageColors") : new ArrayList<String>();
		prefixInFrontOfEveryMessage = config.getBoolean("prefixInFrontOfEveryMessage", true);
		adviceInterval = config.getInt("adviceInterval", 25);
		adviceOnPlayerJoin = config.getBoolean("adviceOnPlayerJoin" , true);
		sound = config.getString("sound");
		visualNotification = config.getString("visualNotification");
		
		// A missing or unknown type gives null, which is not BOLD, so the hook is disabled.
		if (getvisualNotificationType() == VisualNotificationType.BOLD)
			ProtocolLibHandeler.enable();
		else 
			ProtocolLibHandeler.disable();
	}
	
	/**
	 * Entries are converted in the order listed, and that order sets the order of the colour
	 * flashes in PlayerChat.
	 */
	public List<ChatColor> getColors() {
		List<ChatColor> colors = new ArrayList<>();
		for (String character : packetMessageColors)
			colors.add(ChatColor.getByChar(character));
		return colors;
	}

	public String getLanguage() {
		return language;
	}

	public boolean isPrefixInFrontOfEveryMessage() {
		return prefixInFrontOfEveryMessage;
	}

	public int getAdviceInterval() {
		return adviceInterval;
	}

	public boolean isAdviceOnPlayerJoin() {
		return adviceOnPlayerJoin;
	}
	
	/**
	 * Sound.valueOf needs the exact constant name, and a null or unknown value throws. That
	 * exception is caught and turned into null, so PlayerChat plays no sound.
	 */
	public Sound getSound() {
		try {
			return Sound.valueOf(sound);
		}catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Uses the same conversion as getSound: "ACTION_BAR" matches, while "action_bar" or a missing
	 * key gives null.
	 */
	public VisualNotificationType getvisualNotificationType() {
		try {
			return VisualNotificationType.valueOf(visualNotification);
		}catch (Exception e) {
			return null;
		}
	}
}
