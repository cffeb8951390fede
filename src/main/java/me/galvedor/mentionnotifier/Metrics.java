package me.galvedor.mentionnotifier;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for the statistics client: the statistics service it reported to is not rebuilt, so
 * this sends nothing.
 */
public class Metrics {

	public Metrics(Plugin plugin) throws IOException {
	}

	public void start() {
	}
}
