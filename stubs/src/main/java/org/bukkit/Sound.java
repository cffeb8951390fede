// Stand-in for the Bukkit API's Sound: the sounds that config.yml and the tests name.
package org.bukkit;

public enum Sound {
	ENTITY_EXPERIENCE_ORB_PICKUP, BLOCK_NOTE_PLING
}
