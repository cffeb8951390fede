// Stand-in for a Spigot 1.9 server: it loads plugins/*.jar, runs their events, commands and tasks,
// and reads its players' actions from lines (see README.md). Its package names the server version.
package org.bukkit.craftbukkit.v1_9_R1;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

import com.comphenix.protocol.ProtocolLib;
import com.comphenix.protocol.ProtocolLibrary;

public class CraftServer implements Server, PluginManager, BukkitScheduler {
	final PrintStream out;
	private final File folder;
	private final boolean withProtocolLib;
	private final Logger logger = Logger.getAnonymousLogger();
	private final Map<String, Plugin> plugins = new LinkedHashMap<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final Map<String, Object> permissionDefaults = new HashMap<>();
	private final Set<String> operators = new HashSet<>();
	private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
	private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
	private final List<Task> tasks = new ArrayList<>();
	private final List<CompletableFuture<Void>> running = new ArrayList<>();
	private final List<URLClassLoader> loaders = new ArrayList<>();
	private long tick;

	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "CONSOLE";
		}

		public void sendMessage(String message) {
			logger.info(message);
		}

		public boolean hasPermission(String name) {
			return true;
		}
	};

	public CraftServer(File folder, boolean withProtocolLib, PrintStream out) {
		this.folder = folder;
		this.withProtocolLib = withProtocolLib;
		this.out = out;
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				out.println("[" + record.getLevel() + "] " + record.getMessage());
				if (record.getThrown() != null)
					record.getThrown().printStackTrace(out);
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	public static void main(String[] args) throws Exception {
		CraftServer server = new CraftServer(new File("."), !Arrays.asList(args).contains("--without-protocollib"), System.out);
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && server.handle(line))
			;
		server.stop();
	}

	/** Loads ProtocolLib (unless left out) and every plugins/*.jar by its plugin.yml, then enables them. */
	public void start() throws Exception {
		Bukkit.setServer(this);
		ProtocolLibrary.setProtocolManager(null);
		File pluginFolder = new File(folder, "plugins");
		pluginFolder.mkdirs();
		if (withProtocolLib) {
			ProtocolLib protocolLib = new ProtocolLib();
			load(protocolLib, new PluginDescriptionFile("ProtocolLib", "4.0", ProtocolLib.class.getName()), pluginFolder);
			ProtocolLibrary.setProtocolManager(protocolLib);
		}
		File[] jars = pluginFolder.listFiles((dir, name) -> name.endsWith(".jar"));
		Arrays.sort(jars);
		for (File jar : jars) {
			URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
			loaders.add(loader);
			PluginDescriptionFile description;
			try (InputStream stream = loader.findResource("plugin.yml").openStream()) {
				description = new PluginDescriptionFile(stream);
			}
			load((JavaPlugin) loader.loadClass(description.getMain()).newInstance(), description, pluginFolder);
		}
		for (Plugin plugin : plugins.values())
			safely(plugin::onEnable, "Error occurred while enabling " + plugin.getName());
		runTicks();
	}

	private void load(JavaPlugin plugin, PluginDescriptionFile description, File pluginFolder) {
		plugin.init(this, description, new File(pluginFolder, description.getName()));
		plugins.put(description.getName(), plugin);
		for (Map.Entry<String, Map<String, Object>> command : description.getSection("commands").entrySet()) {
			PluginCommand pluginCommand = new PluginCommand(command.getKey());
			commands.put(command.getKey().toLowerCase(), pluginCommand);
			Object aliases = command.getValue() == null ? null : command.getValue().get("aliases");
			for (Object alias : aliases instanceof List ? (List<?>) aliases : aliases == null ? Arrays.asList() : Arrays.asList(aliases))
				commands.put(alias.toString().toLowerCase(), pluginCommand);
		}
		for (Map.Entry<String, Map<String, Object>> permission : description.getSection("permissions").entrySet())
			permissionDefaults.put(permission.getKey(), permission.getValue() == null ? null : permission.getValue().get("default"));
	}

	/** One line of the input (see README.md); false for stop. */
	public boolean handle(String line) {
		String[] words = line.trim().split(" +");
		CraftPlayer player = words.length > 1 ? players.get(words[1]) : null;
		if (words[0].equals("stop"))
			return false;
		if (words[0].equals("join") && words.length > 1 && player == null) {
			player = new CraftPlayer(this, words[1]);
			players.put(words[1], player);
			callEvent(new PlayerJoinEvent(player));
		} else if (words[0].equals("op") && words.length > 1) {
			operators.add(words[1]);
		} else if (words[0].equals("cmd") && words.length > 2 && (player != null || words[1].equals("console"))) {
			PluginCommand command = commands.get(words[2].toLowerCase());
			CommandSender sender = player == null ? console : player;
			if (command == null)
				sender.sendMessage("Unknown command. Type \"/help\" for help.");
			else
				safely(() -> command.execute(sender, words[2], Arrays.copyOfRange(words, 3, words.length)), "Unhandled exception executing command '" + words[2] + "'");
		} else if (player == null) {
			logger.warning("Not understood (is the player online?): " + line);
		} else if (words[0].equals("quit")) {
			players.remove(words[1]);
			callEvent(new PlayerQuitEvent(player));
		} else if (words[0].equals("chat") && words.length > 2) {
			String message = line.trim().split(" +", 3)[2];
			AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
			callEvent(event);
			if (!event.isCancelled())
				for (CraftPlayer receiver : players.values())
					receiver.sendMessage("<" + player.getName() + "> " + event.getMessage());
		} else {
			logger.warning("Not understood: " + line);
		}
		runTicks();
		return true;
	}

	public void stop() {
		awaitAsynchronousTasks();
		for (Plugin plugin : plugins.values())
			safely(plugin::onDisable, "Error occurred while disabling " + plugin.getName());
		for (URLClassLoader loader : loaders)
			try {
				loader.close();
			} catch (IOException e) {
				logger.warning("Could not close a plug-in's jar: " + e);
			}
	}

	/** Runs ticks until no delayed task is left; repeating tasks run along. */
	private void runTicks() {
		// Ticks here run back to back, after start() and after each handled line, until no
		// one-shot task is left. On a Bukkit server they run twenty times a second. A repeating
		// task therefore only runs during these bursts.
		do {
			tick++;
			for (Task task : new ArrayList<>(tasks)) {
				if (task.due > tick)
					continue;
				if (task.period > 0)
					task.due += task.period;
				else
					tasks.remove(task);
				if (task.async)
					running.add(CompletableFuture.runAsync(() -> safely(task.runnable, "An asynchronous task raised an exception")));
				else
					safely(task.runnable, "A task raised an exception");
			}
		} while (tasks.stream().anyMatch(task -> task.period <= 0));
	}

	/** Waits for the asynchronous tasks still running; lines don't, as a server's ticks don't. */
	public void awaitAsynchronousTasks() {
		for (CompletableFuture<Void> task : running)
			task.join();
		running.clear();
	}

	private void safely(Runnable action, String failure) {
		try {
			action.run();
		} catch (RuntimeException | LinkageError e) {
			logger.log(Level.SEVERE, failure, e);
		}
	}

	private void callEvent(Event event) {
		for (Map.Entry<Listener, Method> handler : handlers)
			if (handler.getValue().getParameterTypes()[0].isInstance(event))
				safely(() -> {
					try {
						handler.getValue().invoke(handler.getKey(), event);
					} catch (ReflectiveOperationException e) {
						throw new RuntimeException(e.getCause());
					}
				}, "Could not pass event " + event.getClass().getSimpleName() + " to " + handler.getKey().getClass().getName());
	}

	boolean hasPermission(String player, String permission) {
		Object value = permissionDefaults.get(permission);
		// Only each permission's plugin.yml default counts here: true, or op for a player typed
		// with "op". Anything else gives false, including no default, "not op", false or a name no
		// plug-in declares. Bukkit instead treats a missing default, and an undeclared permission,
		// as op.
		return Boolean.TRUE.equals(value) || "op".equals(value) && operators.contains(player);
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods())
			if (method.isAnnotationPresent(EventHandler.class))
				handlers.add(new AbstractMap.SimpleEntry<>(listener, method));
	}

	@Override
	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	@Override
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		return scheduleSyncRepeatingTask(plugin, task, delay, 0);
	}

	@Override
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(task, tick + delay, period, false));
		// This returns how many tasks are held right now, not a task id unique to this task as
		// Bukkit gives. Once a one-shot task has run and been removed, a later task can get the
		// same number.
		return tasks.size();
	}

	@Override
	public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable runnable, long delay, long period) {
		Task task = new Task(runnable, tick + delay, period, true);
		tasks.add(task);
		return task;
	}

	/** A task due at a tick, run again every period ticks when that is above 0. */
	private static final class Task implements BukkitTask {
		final Runnable runnable;
		final long period;
		final boolean async;
		long due;

		Task(Runnable runnable, long due, long period, boolean async) {
			this.runnable = runnable;
			this.due = due;
			this.period = period;
			this.async = async;
		}
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return new ArrayList<>(players.values());
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return this;
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}
}
