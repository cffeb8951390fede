// Stand-in for the Bukkit API's PluginDescriptionFile: what plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final Map<String, Object> data;

	public PluginDescriptionFile(InputStream stream) {
		// Nothing is checked here; Bukkit rejects a plugin.yml that lacks name, version or main.
		data = new Yaml().load(stream);
	}

	public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
		data = new HashMap<>();
		data.put("name", pluginName);
		data.put("version", pluginVersion);
		data.put("main", mainClass);
	}

	public String getName() {
		return (String) data.get("name");
	}

	public String getVersion() {
		return String.valueOf(data.get("version"));
	}

	public String getMain() {
		return (String) data.get("main");
	}

	@SuppressWarnings("unchecked")
	public List<String> getAuthors() {
		return data.containsKey("authors") ? (List<String>) data.get("authors") : Collections.<String>emptyList();
	}

	/** The commands or permissions section: each name with its settings. */
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getSection(String name) {
		return data.containsKey(name) ? (Map<String, Map<String, Object>>) data.get(name) : Collections.<String, Map<String, Object>>emptyMap();
	}
}
