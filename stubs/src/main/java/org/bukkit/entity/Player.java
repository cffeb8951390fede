// Stand-in for the Bukkit API's Player: the members that the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
	UUID getUniqueId();

	Location getLocation();

	void playSound(Location location, Sound sound, float volume, float pitch);
}
