/*
 * Watches chat and notifies each online player whose name appears in a message, using the
 * notification type and sound from Configuration. onPlayerChat runs on an asynchronous chat
 * thread. The title and action bar variants pass their sends to the server thread through the
 * scheduler, one task per configured colour, so the notice cycles through the colours. The BOLD
 * type only queues the receiver for the ProtocolLib handler.
 */
package me.galvedor.mentionnotifier;

import com.google.gson.JsonObject;

import java.util.List;

import me.galvedor.mentionnotifier.hook.ProtocolLibHandeler;
import me.galvedor.mentionnotifier.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class PlayerChat implements Listener{
	private Configuration config;
	private MentionNotifier plugin;
	private IgnoreList ignoreList;
	

	public PlayerChat(MentionNotifier plugin) {
		this.plugin = plugin;
		this.ignoreList = plugin.getIgnoreList();
		this.config = plugin.getConfiguration();
	}

	@EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent event){
		if (event.isCancelled())
			return;

		// Matching is a plain case-insensitive substring test, so a name inside a longer word
		// counts: "Al" is found in "hallo".
		String words = event.getMessage().toLowerCase();

		for (Player player : Bukkit.getServer().getOnlinePlayers()){
			if (words.contains(player.getName().toLowerCase())) {
				if (event.getPlayer() != player){
					if (Permissions.hasPermission("mnotif.player.use", player, false)){
						// For each matched player with permission, this call also counts the
						// mention, so the counter moves even when the player is opted out.
						if (!ignoreList.isInIgnoreList(player)) {
							mentionPlayer(player, event.getPlayer().getName());
						}
					}
				}
			}
		}
	}

	public void mentionPlayer(Player reciever, String sender) {
		Configuration.VisualNotificationType type = config.getvisualNotificationType();
		// Unknown or missing notification type: only the sound is played
		if (type != null) {
			switch (type) {
			case TITLE:
				mentionPlayerTitle(reciever, sender);
				break;
			case ACTION_BAR:
				mentionPlayerActionBar(reciever, sender);
				break;
			case CHAT:
				mentionPlayerChat(reciever, sender);
				break;
			case BOLD:
				if (ProtocolLibHandeler.hasProtocolLib())
					ProtocolLibHandeler.addToPlayersToNotify(reciever);
				else
					Bukkit.getLogger().warning("[MentionNotifier] Could not handle chat packets (Missing Library : ProtocolLib)");
				break;
			default:
				break;
			}
		}

		// The sound plays for every type, null included, at volume 1 and pitch 1.
		Sound sound = config.getSound();
		if (sound != null) 
			reciever.playSound(reciever.getLocation(), sound, 1, 1);
	}

	private void mentionPlayerChat(Player reciever, String sender) {
		Language.sendMsg(reciever, Language.chatMessage.replace("%player%", sender));
	}


	private void mentionPlayerTitle(Player reciever, String sender) {
		List<ChatColor> colors = config.getColors();

		// Message i is sent i*3 ticks after the call, so three colours send at ticks 0, 3 and 6
		// and the name changes colour each time. With no colours configured, nothing is sent.
		for (int i = 0; i < colors.size(); i++){
			JsonObject titleObject = new JsonObject();
			titleObject.addProperty("text", sender);
			// name().toLowerCase() turns DARK_RED into dark_red, the form Minecraft JSON text uses
			// for colours.
			titleObject.addProperty("color", colors.get(i).name().toLowerCase());

			JsonObject subtitleObject = new JsonObject();
			subtitleObject.addProperty("text", Language.titleMessage);
			subtitleObject.addProperty("color", ChatColor.GOLD.name().toLowerCase());

			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable(){
				public void run() {
					Utils.sendTitle(reciever, titleObject.toString(), subtitleObject.toString(), 0, 20, 5);
				}
			}, i * 3);
		}
	}

	private void mentionPlayerActionBar(Player reciever, String sender) {	
		List<ChatColor> colors = config.getColors();

		for (int i = 0; i < colors.size(); i++){
			JsonObject message = new JsonObject();
			// Here the colour goes in as a section-sign code in front of the translated text
			// rather than as a JSON colour field.
			message.addProperty("text", colors.get(i) + ChatColor.translateAlternateColorCodes('&', Language.actionBarMessage.replace("%player%", sender)));

			Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable(){
				public void run() {
					Utils.sendMessage(reciever, message.toString(), (byte) 2);
				}
			}, i * 3);
		}
	}
}
