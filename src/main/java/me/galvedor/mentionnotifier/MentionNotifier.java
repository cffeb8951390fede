/*
 * Plugin entry point: onEnable builds the plugin's parts and registers their listeners and the
 * command executor, and the getters let each part reach the others. Order matters because
 * constructors read earlier parts through these getters. Language and IgnoreList need
 * Configuration, and PlayerChat needs IgnoreList, so moving a line up can leave a null reference.
 */
package me.galvedor.mentionnotifier;

import java.io.IOException;

import me.galvedor.mentionnotifier.commands.MentionNotifierCommand;
import me.galvedor.mentionnotifier.commands.PlayerCommands;
import me.galvedor.mentionnotifier.hook.ProtocolLibHandeler;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class MentionNotifier extends JavaPlugin implements Listener{
	public static String NMS_VERSION; 
	public static boolean oneNine;
	private Configuration config;

	private Language local;

	private IgnoreList ignoreList;
	private PlayerChat playerChat;

	@Override
	public void onEnable() {
		getServer().getPluginManager().registerEvents(this, this);
		
		// Takes the fourth dot-separated segment of the server class's package name, so
		// org.bukkit.craftbukkit.v1_9_R1 gives v1_9_R1. The dots are swapped for commas because
		// split treats its argument as a regex.
		NMS_VERSION = getServer().getClass().getPackage().getName().replace(".", ",").split(",")[3];

		oneNine = NMS_VERSION.startsWith("v1_9");
		
		ProtocolLibHandeler.reload(this);
		
		// Loading config
		new MentionNotifierCommand(this);
		config = new Configuration(this);
		local = new Language(this);

		ignoreList = new IgnoreList(this);
		playerChat = new PlayerChat(this);
		new Permissions(this);

		// Starts listener
		getCommand("mentionnotifier").setExecutor(new PlayerCommands(this));
		getServer().getPluginManager().registerEvents(ignoreList, this);
		getServer().getPluginManager().registerEvents(playerChat, this);
		
		try {
		    Metrics metrics = new Metrics(this);
		    metrics.start();
		} catch (IOException e) {
		    e.printStackTrace();
		}
		
		getLogger().info(getDescription().getName() + " has been enabled (v" + getDescription().getVersion() + ")" );
	}
	
	@Override
	public void onDisable() {
		getLogger().info(getDescription().getName() + " has been disabled (v" + getDescription().getVersion() + ")" );
	}

	public Configuration getConfiguration(){
		return config;
	}
	public Language getLanguage() {
		return local;
	}
	public IgnoreList getIgnoreList(){
		return ignoreList;
	}
	public PlayerChat getPlayerChat() {
		return playerChat;
	}
}
