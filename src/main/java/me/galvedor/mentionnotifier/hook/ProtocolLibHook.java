/*
 * Rewrites outgoing chat packets so that a player's own name shows in dark red bold. The packet
 * listener checks ProtocolLibHandeler for each receiving player, and that check also removes the
 * player, so only the next chat packet after flagging is changed. The packet's JSON component is
 * parsed, its extra parts are rebuilt by checkForName, and the result is written back into the
 * packet. enable and disable add or remove the one adapter built in the constructor, and each does
 * nothing when the adapter is already in that state.
 */
package me.galvedor.mentionnotifier.hook;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.WrappedChatComponent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.galvedor.mentionnotifier.MentionNotifier;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class ProtocolLibHook {

	PacketAdapter adapter;

	public ProtocolLibHook(MentionNotifier plugin) {

		adapter = new PacketAdapter(plugin, PacketType.Play.Server.CHAT) {
			
			
			@Override
			public void onPacketSending(PacketEvent event) {
				Player player = event.getPlayer();
				if(ProtocolLibHandeler.isInPlayersToNotify(player)) {
					
					String playerName = player.getName();
					
					WrappedChatComponent chat = event.getPacket().getChatComponents().read(0);
					
					String json = chat.getJson();
					
					JsonObject object = new JsonParser().parse(json).getAsJsonObject();
					
					// A plain component is searched as the only part of an empty one. When the
					// top-level component has an extra array, its own text is not searched.
					if (!object.has("extra")) {
						JsonArray parts = new JsonArray();
						parts.add(object);
						object = new JsonObject();
						object.addProperty("text", "");
						object.add("extra", parts);
					}
					JsonArray newArray = checkForName(playerName, object.get("extra").getAsJsonArray());
					
					object.add("extra", newArray);
					
					// The modified JSON is set on the wrapper and written back to field 0, so the
					// client receives the rewritten message.
					chat.setJson(object.toString());
						
					event.getPacket().getChatComponents().write(0, chat);
					
				}
			}
		};
	}
	
	/**
	 * Rebuilds a component array, splitting each text part around the first occurrence of the
	 * player's name. Matching is case-sensitive, and parts with their own extra are searched
	 * recursively instead. A plain string part is read as a text component.
	 */
	private JsonArray checkForName(String playerName, JsonArray array) {
		JsonArray newArray = new JsonArray();

		for(int i = 0; i < array.size(); i++) {
			JsonObject subObject;
			if(array.get(i).isJsonPrimitive()) {
				subObject = new JsonObject();
				subObject.addProperty("text", array.get(i).getAsString());
			} else
				subObject = array.get(i).getAsJsonObject();
			
			if(subObject.has("extra")) {
				subObject.add("extra", checkForName(playerName, subObject.get("extra").getAsJsonArray()));
				newArray.add(subObject);
			} else if(subObject.has("text")) {
				String text = subObject.get("text").getAsString();
				// Only the first occurrence is split: with the name Steve, the text "hi Steve and
				// Steve" becomes "hi ", a styled "Steve", and " and Steve" left as it is.
				if(text.contains(playerName)) {
					
					// Each piece is parsed afresh from this string, which gives three independent
					// copies that keep the part's other properties, such as colour or click
					// events.
					String subObjectString = subObject.toString();
					
					int namePosition = text.indexOf(playerName);
					JsonObject before = new JsonParser().parse(subObjectString).getAsJsonObject();
					before.addProperty("text", text.substring(0, namePosition));
					newArray.add(before);
					
					JsonObject name = new JsonParser().parse(subObjectString).getAsJsonObject();
					// The name gets both legacy colour codes in its text and JSON color and bold
					// properties.
					name.addProperty("text", ChatColor.DARK_RED + "" + ChatColor.BOLD + playerName);
					name.addProperty("color", "dark_red");
					name.addProperty("bold", true);
					newArray.add(name);
					
					JsonObject after = new JsonParser().parse(subObjectString).getAsJsonObject();
					after.addProperty("text", text.substring(namePosition + playerName.length()));
					newArray.add(after);
				} else {
					newArray.add(subObject);
				}
			} else {
				// Parts with neither extra nor text are kept unchanged.
				newArray.add(subObject);
			}
				
		}
		return newArray;
	}

	protected void enable() {
		if(ProtocolLibrary.getProtocolManager().getPacketListeners().contains(adapter))
			return;
		
		ProtocolLibrary.getProtocolManager().addPacketListener(adapter);
	}

	protected void disable() {
		if(!ProtocolLibrary.getProtocolManager().getPacketListeners().contains(adapter))
			return;

		ProtocolLibrary.getProtocolManager().removePacketListener(adapter);
	}
}
