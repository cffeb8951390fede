package me.galvedor.mentionnotifier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_9_R1.CraftPlayer;
import org.bukkit.craftbukkit.v1_9_R1.CraftServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import net.minecraft.server.v1_9_R1.IChatBaseComponent;
import net.minecraft.server.v1_9_R1.PacketPlayOutChat;

/**
 * Each job through the stand-in server, with target/MentionNotifier.jar in its plugins folder as a
 * server owner puts it there.
 */
class MentionNotifierTest {
	/**
	 * JUnit gives each test its own empty folder. Every test therefore starts with no data folder,
	 * no ignore list and a fresh copy of the jar.
	 */
	@TempDir
	Path folder;
	/**
	 * This is null when no server is running. stop() relies on that, and so does start(), which
	 * restarts a server within a test.
	 */
	private CraftServer server;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * A character offset into the decoded output. printedSince() returns only the text after it
	 * and then moves it to the end.
	 */
	private int readUpTo;

	private Path dataFolder() {
		return folder.resolve("plugins/MentionNotifier");
	}

	private Path pluginJar() throws IOException {
		Path jar = folder.resolve("plugins/MentionNotifier.jar");
		// The jar is copied only once per folder. A plugin.yml edited inside the copy therefore
		// survives each later start().
		if (!Files.exists(jar)) {
			Files.createDirectories(jar.getParent());
			Files.copy(Paths.get("target/MentionNotifier.jar"), jar);
		}
		return jar;
	}

	/** Starts (or restarts) the server; returns what it printed, colour codes left in. */
	private String start(boolean protocolLib) throws Exception {
		// A running server is stopped first so its plug-in is disabled before a new one reads the
		// same data folder. The buffer and offset are then reset so the returned text holds only
		// this start's output.
		stop();
		pluginJar();
		out.reset();
		readUpTo = 0;
		server = new CraftServer(folder.toFile(), protocolLib, new PrintStream(out, true, "UTF-8"));
		server.start();
		return printedSince();
	}

	/** Types the lines into the server once its asynchronous tasks are done; returns what it printed. */
	private String raw(String... lines) {
		// This waits for asynchronous tasks started by earlier lines, such as the update check.
		// Their output then lands before this call's text rather than after it.
		server.awaitAsynchronousTasks();
		for (String line : lines)
			server.handle(line);
		return printedSince();
	}

	/** What the server printed since the last call, colour codes left in. */
	private String printedSince() {
		// The whole buffer is decoded each time and cut at the old offset. For example, with 30
		// characters printed and readUpTo at 12, it returns the last 18 and sets readUpTo to 30.
		String all = new String(out.toByteArray(), StandardCharsets.UTF_8);
		String since = all.substring(readUpTo);
		readUpTo = all.length();
		return since;
	}

	/** Types the lines into the server; returns what it printed, without colour codes. */
	private String type(String... lines) {
		// The regex drops each section sign together with the single code character after it, so
		// "§cAlice" becomes "Alice".
		return raw(lines).replaceAll("\u00A7.", "");
	}

	@AfterEach
	void stop() {
		if (server != null)
			server.stop();
		server = null;
	}

	/** Sets a key of config.yml, which starts as the bundled one. */
	private void config(String key, String value) throws IOException {
		Path config = dataFolder().resolve("config.yml");
		if (!Files.exists(config)) {
			Files.createDirectories(dataFolder());
			// The bundled config is copied only on the first call. Later calls edit that copy, so
			// several keys can be changed one after another.
			Files.copy(Paths.get("src/main/resources/config.yml"), config);
		}
		String text = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
		// Under (?m) only a line that starts with the key is replaced, as a whole line. A key that
		// is not in the file changes nothing, with no error. replaceAll reads the replacement, so
		// a value holding $ or \ is not written as typed.
		Files.write(config, text.replaceAll("(?m)^" + key + ":.*", key + ": " + value).getBytes(StandardCharsets.UTF_8));
	}

	private String ignoreList() throws IOException {
		return new String(Files.readAllBytes(dataFolder().resolve("ignoreList.yml")), StandardCharsets.UTF_8);
	}

	private static String uuid(String name) {
		// This is the name-based (version 3) UUID of "OfflinePlayer:" plus the name. The tests
		// look for these as keys in ignoreList.yml.
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
	}

	@Test
	void enableWritesItsFilesAndKeepsAnEditedConfig() throws Exception {
		// Written before the first start, this shows the plug-in keeps an existing config.yml
		// instead of replacing it with the bundled one.
		config("adviceInterval", "7");
		assertTrue(start(true).contains("[INFO] [MentionNotifier] MentionNotifier has been enabled (v2.0)"));
		for (String file : new String[] { "LanguageFiles/en.yml", "LanguageFiles/fr.yml", "ignoreList.yml" })
			assertTrue(Files.exists(dataFolder().resolve(file)), file);
		assertTrue(new String(Files.readAllBytes(dataFolder().resolve("config.yml")), StandardCharsets.UTF_8).contains("adviceInterval: 7"));
	}

	@Test
	void titleMentionCyclesTheColoursAndPlaysTheSound() throws Exception {
		start(true);
		raw("join Bob", "join Alice");
		// The lower-case "bob" still counts as a mention. The title colour then steps through §c,
		// §6 and §e while the subtitle stays §6.
		String printed = raw("chat Alice hi bob");
		assertTrue(printed.contains("[Bob] sound: ENTITY_EXPERIENCE_ORB_PICKUP\n"));
		assertTrue(printed.contains("[Bob] title: \u00A7cAlice\n[Bob] subtitle: \u00A76mentioned you\n"
				+ "[Bob] title: \u00A76Alice\n[Bob] subtitle: \u00A76mentioned you\n[Bob] title: \u00A7eAlice\n"));
		// Bob speaking his own name must give him no title.
		assertFalse(type("chat Bob I am Bob").contains("[Bob] title"), "the speaker is never notified");
	}

	@Test
	void actionBarMention() throws Exception {
		config("visualNotification", "ACTION_BAR");
		start(true);
		raw("join Bob", "join Alice");
		String printed = raw("chat Alice Bob?");
		assertTrue(printed.contains("[Bob] action bar: \u00A7f\u00A7cYou were mentionned in the chat by Alice\n"
				+ "[Bob] action bar: \u00A7f\u00A76You were mentionned in the chat by Alice\n"));
		assertTrue(printed.contains("[Bob] sound: ENTITY_EXPERIENCE_ORB_PICKUP"));
	}

	@Test
	void chatMention() throws Exception {
		config("visualNotification", "CHAT");
		config("sound", "BLOCK_NOTE_PLING");
		start(true);
		raw("join Bob", "join Alice");
		String printed = type("chat Alice Bob?");
		assertTrue(printed.contains("[Bob] chat: [MD] $$$ You were mentionned by Alice $$$"));
		assertTrue(printed.contains("[Bob] sound: BLOCK_NOTE_PLING"));
	}

	@Test
	void boldMentionHighlightsTheNameInTheChatLineAndTheDemo() throws Exception {
		config("visualNotification", "BOLD");
		start(true);
		raw("join Bob", "join Alice");
		String printed = raw("chat Alice hi Bob!");
		assertTrue(printed.contains("[Bob] chat: \u00A7f\u00A7f<Alice> hi \u00A74\u00A7l\u00A74\u00A7lBob\u00A7f!"));
		assertTrue(printed.contains("[Alice] chat: \u00A7f\u00A7f<Alice> hi Bob!"));
		assertTrue(printed.contains("[Bob] sound: ENTITY_EXPERIENCE_ORB_PICKUP"));
		assertTrue(raw("cmd Bob md demo").contains("Lorem ipsum \u00A74\u00A7l\u00A74\u00A7lBob\u00A7f dolor"));

		// A mention whose chat line never came (another plug-in cancelled it) leaves Bob flagged for
		// the next chat packet, which may be a plain component or hold plain strings as parts.
		CraftPlayer bob = (CraftPlayer) Bukkit.getOnlinePlayers().iterator().next();
		// The handler class is inside the plug-in jar, not on the test class path, so it must be
		// loaded through the plug-in's class loader. invoke(null, …) calls it as a static method.
		Class<?> handler = Bukkit.getPluginManager().getPlugin("MentionNotifier").getClass().getClassLoader()
				.loadClass("me.galvedor.mentionnotifier.hook.ProtocolLibHandeler");
		// The two packets are a plain text component and an empty component whose "extra" holds a
		// bare string. Bob is flagged again before each one, because the first packet uses up the
		// flag.
		for (String json : new String[] { "{\"text\":\"hi Bob\"}", "{\"text\":\"\",\"extra\":[\"hi Bob\"]}" }) {
			handler.getMethod("addToPlayersToNotify", Player.class).invoke(null, bob);
			bob.getHandle().playerConnection.sendPacket(new PacketPlayOutChat(IChatBaseComponent.ChatSerializer.a(json), (byte) 0));
			assertTrue(raw().contains("[Bob] chat: \u00A7f\u00A7fhi \u00A74\u00A7l\u00A74\u00A7lBob"), json);
		}
	}

	@Test
	void boldWithoutProtocolLibLogsAWarning() throws Exception {
		config("visualNotification", "BOLD");
		start(false);
		raw("join Bob", "join Alice");
		String printed = type("chat Alice hi Bob!");
		assertTrue(printed.contains("[WARNING] [MentionNotifier] Could not handle chat packets (Missing Library : ProtocolLib)"));
		assertTrue(printed.contains("[Bob] chat: <Alice> hi Bob!"));
	}

	@Test
	void mentionsAreCountedWithAdviceEveryInterval() throws Exception {
		// With an interval of 2, the assertions below imply that each player's entry starts at 1
		// on join and grows by one per mention. Advice comes when the count is even, and the sign
		// shows whether the player is ignoring. Bob, mentioned three times, goes 2 (advice), 3, 4
		// (advice), and ends stored as -4 because he ignored. Alice, never mentioned, stays at 1.
		config("adviceInterval", "2");
		config("adviceOnPlayerJoin", "false");
		start(true);
		raw("join Bob", "join Alice");
		assertTrue(type("chat Alice Bob").contains("[Bob] chat: [MD] To no longer get notified when mentionned in the chat, do /md ignore"));
		type("cmd Bob md ignore");
		// This mention brings the count to 3, which is odd, so no advice comes even though Bob is
		// now ignoring.
		assertFalse(type("chat Alice Bob").contains("[Bob] chat: [MD] To"));
		assertTrue(type("chat Alice Bob").contains("[Bob] chat: [MD] To get notified when mentionned in the chat, do /md rejoin"));
		assertTrue(ignoreList().contains(uuid("Bob") + ": -4"));
		assertTrue(ignoreList().contains(uuid("Alice") + ": 1"));
	}

	@Test
	void ignoreAndRejoinAreKeptAcrossARestart() throws Exception {
		start(true);
		raw("join Bob");
		assertTrue(type("cmd Bob md ignore").contains("You have been added to the ignore list"));
		assertTrue(type("cmd Bob md ignore").contains("You are already in the ignore list"));
		// A restart reads ignoreList.yml again, so Bob still gets no title after rejoining.
		start(true);
		raw("join Bob", "join Alice");
		assertFalse(type("chat Alice Bob").contains("title"));
		assertTrue(type("cmd Bob md rejoin").contains("You have been removed from the ignore list"));
		assertTrue(type("cmd Bob md rejoin").contains("You are not in the ignore list at the moment."));
		assertTrue(type("chat Alice Bob").contains("[Bob] title: Alice"));
	}

	@Test
	void mainCommandShowsAuthorVersionAndHelpHint() throws Exception {
		start(true);
		raw("join Bob");
		String printed = type("cmd Bob md");
		assertTrue(printed.contains("Developped by: [Galvedor]"));
		assertTrue(printed.contains("Version: 2.0"));
		assertTrue(printed.contains("Type /md help  for the list of commands."));
	}

	@Test
	void helpPagesListTheCommandsThePlayerMayUse() throws Exception {
		start(true);
		raw("join Bob");
		String page = type("cmd Bob md help");
		assertTrue(page.contains("Page: 1/1\n[Bob] chat: /md ignore\n[Bob] chat:  - Stop being notified when named in chat\n"));
		assertTrue(page.contains("/md demo") && !page.contains("/md reload"));
		// Being an operator gives Bob the reload command, which pushes the list to two pages.
		raw("op Bob");
		assertTrue(type("cmd Bob md help 2").contains("Page: 2/2\n[Bob] chat: /md reload\n[Bob] chat:  - Reload the config"));
		// A page past the end shows the last page. The alias typed is the one the lines are
		// written with.
		assertTrue(type("cmd Bob mentionnotifier help 9").contains("Page: 2/2\n[Bob] chat: /mentionnotifier reload"));
		// A page that is not a number shows page 1.
		assertTrue(type("cmd Bob md help x").contains("Page: 1/2\n[Bob] chat: /md ignore"));
	}

	@Test
	void aPlayerWithoutPermissionsMayUseNothingAndIsNotNotified() throws Exception {
		// plugin.yml is rewritten inside the copied jar through a zip file system before the
		// server starts. Every permission then defaults to op, so Bob, who is not an operator, has
		// none. The cast picks the newFileSystem(Path, ClassLoader) overload.
		try (FileSystem jar = FileSystems.newFileSystem(pluginJar(), (ClassLoader) null)) {
			Path yml = jar.getPath("plugin.yml");
			String text = new String(Files.readAllBytes(yml), StandardCharsets.UTF_8);
			Files.write(yml, text.replace("default: true", "default: op").getBytes(StandardCharsets.UTF_8));
		}
		start(true);
		raw("join Bob", "join Alice");
		String printed = type("cmd Bob md help");
		assertTrue(printed.contains("Page: 0/0\n[Bob] chat: [MD] You do not have the permissions to do any commands."));
		assertFalse(type("chat Alice Bob").contains("[Bob] title"));
		assertTrue(ignoreList().contains(uuid("Bob") + ": 1"), "a mention is not counted");
	}

	@Test
	void demoSendsAMentionFromConsole() throws Exception {
		start(true);
		raw("join Bob");
		String printed = type("cmd Bob md demo");
		assertTrue(printed.contains("[Bob] sound: ENTITY_EXPERIENCE_ORB_PICKUP\n[Bob] title: Console\n[Bob] subtitle: mentioned you\n"));
	}

	@Test
	void reloadReadsTheEditedFilesAgain() throws Exception {
		start(true);
		// Bob must be an operator to run reload.
		raw("join Bob", "join Alice", "op Bob");
		config("visualNotification", "CHAT");
		config("language", "fr");
		// This replaces the whole ignore list, leaving Bob alone with a negative count, that is,
		// ignoring.
		Files.write(dataFolder().resolve("ignoreList.yml"), (uuid("Bob") + ": -5\n").getBytes(StandardCharsets.UTF_8));
		assertTrue(type("cmd Bob md reload").contains("Configuration, langue et liste des ignorés rechargées."));
		// Reload read the list again, so Bob gets no chat notice even in CHAT mode.
		assertFalse(type("chat Alice Bob").contains("mentionné"), "Bob is ignoring again");
		type("cmd Bob md rejoin");
		// Alice's demo shows that the reload also took the CHAT mode and the French language file.
		assertTrue(type("cmd Alice md demo").contains("[Alice] chat: [MD] $$$ Vous avez été mentionné par Console $$$"));
	}

	@Test
	void refusals() throws Exception {
		start(true);
		raw("join Bob");
		assertTrue(type("cmd Bob md foo").contains("[Bob] chat: [MD] Command not found.  Type /md help for help."));
		assertTrue(type("cmd Bob mentionnotifier foo").contains("Type /mentionnotifier help for help."));
		assertTrue(type("cmd Bob md reload").contains("[Bob] chat: [MD] You don't have the permission to do this"));
		// The console line reaches the plug-in's command, which answers through the log rather
		// than the chat.
		assertTrue(type("cmd console md").contains("[INFO] Only players may do MentionNotifier commands"));
	}

	@Test
	void joinAdviceFollowsTheIgnoreStateAndTheSetting() throws Exception {
		start(true);
		assertTrue(type("join Bob").contains("[Bob] chat: [MD] To no longer get notified when mentionned in the chat, do /md ignore"));
		raw("cmd Bob md ignore", "quit Bob");
		assertTrue(type("join Bob").contains("[Bob] chat: [MD] To get notified when mentionned in the chat, do /md rejoin"));
		config("adviceOnPlayerJoin", "false");
		start(true);
		// No lines are typed. The call only waits for start-up tasks and drains their output, so
		// the next call returns the join's output alone.
		raw();
		assertEquals("", type("join Bob"));
	}

	private String updateCheck(String served, String... lines) throws Exception {
		HttpServer http = null;
		CountDownLatch started = new CountDownLatch(1);
		if (served != null) {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			http.createContext("/pluginVersion.txt", exchange -> {
				try {
					// A slow host: it answers once the server has started, which must not wait for it.
					if (started.await(5, TimeUnit.SECONDS)) {
						byte[] body = served.getBytes(StandardCharsets.UTF_8);
						exchange.sendResponseHeaders(200, body.length);
						exchange.getResponseBody().write(body);
					}
				} catch (InterruptedException e) {
					// HttpHandler.handle may only throw IOException, so the interruption is
					// wrapped in one.
					throw new IOException(e);
				}
				// Closing always ends the exchange, including when nothing was sent after the
				// timeout.
				exchange.close();
			});
			http.start();
		}
		try {
			config("adviceOnPlayerJoin", "false");
			String printed = start(true).replaceAll("\u00A7.", "");
			// Only now may the handler answer. The following type() waits for the asynchronous
			// check before typing, so its result is part of the returned text.
			started.countDown();
			return printed + type(lines);
		} finally {
			// The HTTP server stops even when start fails, which frees port 80 for the next call
			// in the same test.
			if (http != null)
				http.stop(0);
		}
	}

	@Test
	void updateCheckTellsTheLogAndJoiningOperators() throws Exception {
		// The body lists a name line followed by its version line. The assertions expect 9.9 to be
		// read after the "MentionNotifier" line, with "Other" skipped. Only the operator Bob is
		// told on joining.
		String printed = updateCheck("Other\nMentionNotifier\n9.9\n", "op Bob", "join Bob", "join Alice");
		assertTrue(printed.contains("[INFO] [MentionNotifier] An update for MentionNotifier has been found!\n[INFO] [MentionNotifier] MentionNotifier 9.9\n"));
		assertTrue(printed.contains("[Bob] chat: [MD] A new MentionNotifier version is available (v9.9)."));
		assertFalse(printed.contains("[Alice] chat"));

		// A served version equal to the plug-in's own 2.0 yields no notice at all.
		printed = updateCheck("MentionNotifier\n2.0\n", "op Bob", "join Bob");
		assertFalse(printed.contains("update") || printed.contains("[Bob] chat"), printed);

		printed = updateCheck(null, "op Bob", "join Bob");
		assertTrue(printed.contains("[WARNING] [MentionNotifier] Could not find the latest version available."));
		assertFalse(printed.contains("update") || printed.contains("[Bob] chat"), printed);
	}

	@Test
	void languageFilesAndPrefix() throws Exception {
		config("language", "fr");
		start(true);
		raw("join Bob");
		assertTrue(type("cmd Bob md ignore").contains("[Bob] chat: [MD] Vous avez été ajouté à la liste des ignorés."));
		config("language", "de");
		config("prefixInFrontOfEveryMessage", "false");
		// There is no de.yml, so the plug-in warns and the English text is used. With the prefix
		// setting off, the "[MD] " prefix is gone.
		String printed = start(true) + type("join Bob", "cmd Bob md rejoin");
		assertTrue(printed.contains("[WARNING] [MentionNotifier] de.yml language file was not found."));
		assertTrue(printed.contains("[Bob] chat: You have been removed from the ignore list"));
	}
}
