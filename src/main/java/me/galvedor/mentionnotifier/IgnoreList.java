/*
 * Tracks a signed counter for each player UUID, stored in ignoreList.yml and mirrored in an
 * in-memory map. A negative value means the player opted out of mention notices, a positive one
 * means they receive them, and the size counts mentions. PlayerChat calls isInIgnoreList on each
 * mention, which moves the counter, saves the file and at times sends advice; addToIgnoreList and
 * removeFromIgnoreList flip the sign. Join and quit events keep the map in step. A repeating
 * background task checks a remote text file for a newer plugin version.
 */
package me.galvedor.mentionnotifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.logging.Logger;

import me.galvedor.mentionnotifier.commands.MentionNotifierCommand;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class IgnoreList implements Listener{
	private MentionNotifier plugin;
	private Configuration config;
	
	private File ignoreFile;
	private YamlConfiguration ignoreData;
	
	/**
	 * New entries start at 1 rather than 0 so that multiplying by -1 really switches state; a 0
	 * would stay 0 and count as not ignoring.
	 */
	private HashMap<String, Integer> ignoreList;

	/**
	 * Only the timer task touches this, counting its own runs.
	 */
	private int timerRuns = 0;
	// Set by the update check off the server's thread; no notice until a check finds a newer version.
	private volatile String latestVersion;
	private volatile boolean lastVersion = true;

	public IgnoreList(MentionNotifier plugin) {
		this.plugin = plugin;
		config = plugin.getConfiguration();
		ignoreFile = new File (plugin.getDataFolder(), "ignoreList.yml");
		if (!ignoreFile.exists()){
			try {
				ignoreFile.createNewFile();
			} catch (IOException e) {
				Bukkit.getServer().getLogger().severe(ChatColor.RED + "Could not create ignoreList.ylm.");
			}
		}
		loadIgnoreList();

		// Runs every 20 ticks off the server's thread, so a slow update host holds up no tick. The
		// check fires on the first run and then every 14400 runs, about four hours at 20 ticks per second.
		Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, new Runnable(){
			public void run() {
				if (timerRuns++ % 14400 == 0){
					isLastVersion(plugin);

					if (lastVersion == false){
						Logger logger = plugin.getLogger();
						logger.info("----------------------------");
						logger.info("MentionNotifier Updater");
						logger.info("");
						logger.info("An update for MentionNotifier has been found!");
						logger.info("MentionNotifier " + latestVersion);
						logger.info("You are running " + plugin.getDescription().getVersion());
						logger.info("");
						logger.info("Download at https://www.spigotmc.org/resources/mention-notifier.20485/");
						logger.info("----------------------------");
					}
				}
			}
		}, 0, 20);
	}

	/**
	 * The assignment in the loop condition runs before !next is tested, so one more line is read
	 * after the marker line. The loop then ends with latestVersion holding that line: lines
	 * "MentionNotifier" then "2.1" leave "2.1".
	 */
	private void isLastVersion(MentionNotifier plugin) {
		boolean next = false;
		try {
			URL url = new URL("http://updates.example/pluginVersion.txt");
			try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
				while ((latestVersion = in.readLine()) != null && !next) {
					if (latestVersion.equalsIgnoreCase("MentionNotifier")) {
						next = true;
					}
				}
			}
		} catch (IOException e) {
			plugin.getLogger().warning("Could not find the latest version available.");
		}
		
		// The plugin counts as current only on a case-insensitive match with the running version.
		// If no marker was found or the read failed, it also counts as current, so no notice is
		// shown.
		if (next)
			lastVersion = latestVersion.equalsIgnoreCase(plugin.getDescription().getVersion());
		else 
			lastVersion = true;
	}
	
	/**
	 * Rebuilds the map from scratch for the players online now, re-reading the file. Players
	 * absent from the file get 1 and are written back.
	 */
	public void loadIgnoreList(){
		ignoreData = YamlConfiguration.loadConfiguration(ignoreFile);
		ignoreList =  new HashMap<String, Integer>();
		for (final Player player : Bukkit.getOnlinePlayers()) {
			String uuid = player.getUniqueId().toString();
			ignoreList.put(uuid, getInfoFromPlayer(uuid));
		}
	}
	
	/**
	 * An unknown UUID is registered with 1 (receiving notices) and saved at once, so the first
	 * lookup of a new player writes the file.
	 */
	private int getInfoFromPlayer(String uuid){
		if (ignoreData.contains(uuid))
			return ignoreData.getInt(uuid);
		else {
			ignoreData.set(uuid, 1);
			saveIgnoreFile();
			return 1;
		}
	}
	
	@EventHandler
	public void onPlayerJoin (final PlayerJoinEvent event){
		Player player = event.getPlayer();
		String uuid = player.getUniqueId().toString();

		// Captured before the delayed task, so the advice is chosen from the value at join time.
		int value = getInfoFromPlayer(uuid);
		ignoreList.put(uuid, value);
		
		// scheduleSyncDelayedTask runs this on the server thread 5 ticks after the join.
		Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable(){
			public void run() {
				// Both fields are written by the background check; the update notice goes only to
				// players allowed the reload command.
				if (!lastVersion)
					if (Permissions.hasPermission(MentionNotifierCommand.getCommand("reload"), player, false)) {
						String message = "&eA new MentionNotifier version is available &6(v%version%)&e.\n";
						message = message.replace("%version%", latestVersion);
						message += "&eGet it now : &ehttps://www.spigotmc.org/resources/mention-notifier.20485/";

						Language.sendMsg(player, message);
					}

				if (!config.isAdviceOnPlayerJoin())
					return;

				// A negative value means opted out, so the advice suggests rejoining; otherwise it
				// suggests ignoring.
				if (value < 0)
					Language.sendMsg(player, Language.adviceRejoin);
				else 
					Language.sendMsg(player, Language.adviceIgnore);
			}
		}, 5L);
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event){
		String uuid = event.getPlayer().getUniqueId().toString();
		if (ignoreList.containsKey(uuid))
			ignoreList.remove(uuid);
	}

	/**
	 * Besides answering, each call counts one mention by moving the value one step away from zero,
	 * for example -3 to -4 or 3 to 4. It then saves the file, may send advice, and returns true
	 * when the player is opted out. A player missing from the map is loaded first.
	 */
	protected boolean isInIgnoreList(Player player){
		String uuid = player.getUniqueId().toString();

		if (!ignoreList.containsKey(uuid))
			ignoreList.put(uuid, getInfoFromPlayer(uuid));

		int newValue;
		if (ignoreList.get(uuid) < 0){
			newValue = ignoreList.get(uuid) - 1;
			ignoreList.replace(uuid, newValue);
			ignoreData.set(uuid, newValue);
			saveIgnoreFile();
			sendAdvice(player, newValue, true);
			return true;
		} else {
			newValue = ignoreList.get(uuid) + 1;
			ignoreList.replace(uuid, newValue);
			ignoreData.set(uuid, newValue);
			saveIgnoreFile();
			sendAdvice(player, newValue, false);
			return false;
		}
	}

	private void sendAdvice(Player player, int newValue, boolean ignoring) {
		// An interval below 1 turns advice off, which also avoids a remainder by zero.
		if (config.getAdviceInterval() < 1)
			return;

		// With an interval of 25, advice is sent at 25, 50 and so on, or at -25, -50 for an
		// ignoring player, since Java's remainder of a negative multiple is also 0.
		if (newValue % config.getAdviceInterval() == 0){
			if (ignoring)
				Language.sendMsg(player, Language.adviceRejoin);
			else
				Language.sendMsg(player, Language.adviceIgnore);
		}
	}

	public void addToIgnoreList(Player player){
		String uuid = player.getUniqueId().toString();

		if (!ignoreList.containsKey(uuid))
			ignoreList.put(uuid, getInfoFromPlayer(uuid));

		if (ignoreList.get(uuid) < 0){
			Language.sendMsg(player, Language.alreadyInIgnoreList);
			return;
		}

		// Multiplying by -1 keeps the mention count while switching state, so 7 becomes -7. The
		// file value is flipped from its own stored number, which getInfoFromPlayer made sure
		// exists.
		ignoreList.replace(uuid, ignoreList.get(uuid) * -1);
		ignoreData.set(uuid, ignoreData.getInt(uuid) * -1);
		saveIgnoreFile();
		Language.sendMsg(player, Language.addedToIgnoreList);
	}

	public void removeFromIgnoreList(Player player){
		String uuid = player.getUniqueId().toString();

		if (!ignoreList.containsKey(uuid))
			ignoreList.put(uuid, getInfoFromPlayer(uuid));

		// A value of 0 counts as not ignored here.
		if (ignoreList.get(uuid) >= 0){
			Language.sendMsg(player, Language.notInIgnoreList);
			return;
		}
		ignoreList.replace(uuid, ignoreList.get(uuid) * -1);
		ignoreData.set(uuid, ignoreData.getInt(uuid) * -1);
		saveIgnoreFile();
		Language.sendMsg(player, Language.removedFromIgnoreList);
	}

	private void saveIgnoreFile() {
		try {
			ignoreData.save(ignoreFile);
		} catch (IOException e) {
			Bukkit.getServer().getLogger().severe(ChatColor.RED + "Could not save ignoreFile.yml!");
		}
	}
}
