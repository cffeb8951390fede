// Stand-in for the Bukkit API's Location: the plug-in only hands it on to playSound.
package org.bukkit;

public class Location {
}
