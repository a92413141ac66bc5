package com.plugin.FulingBing;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * 测试的公共部分: 在临时目录中启动替身服务器 加载target/classes中构建好的插件 按行输入控制台指令
 */
abstract class PlayerReleaseTasksTestBase {
	/**
	 * The opening lines of each run: two players with 1000 and 500.
	 */
	static final String PLAYERS = "join Alice\njoin Bob\nmoney Alice 1000\nmoney Bob 500";

	@TempDir
	Path root;
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private PipedOutputStream console;
	private Thread server;
	private int syncs;
	private int mark;

	Path data(String name) {
		return root.resolve("plugins/PlayerReleaseTasks/" + name);
	}

	/** config.yml as the plugin ships it, each "key: value" line given in place of that key's line */
	void config(String... lines) throws IOException {
		// Reads the built config, so target/classes must already hold it.
		List<String> config = Files.readAllLines(Paths.get("target/classes/config.yml"), UTF_8);
		for (String line : lines) {
			// The key keeps its indent and colon, and every line starting with it is replaced, not
			// only the first.
			String key = line.substring(0, line.indexOf(':') + 1);
			config.replaceAll(l -> l.startsWith(key) ? line : l);
		}
		Files.createDirectories(data(""));
		Files.write(data("config.yml"), config, UTF_8);
	}

	void start(String... lines) throws Exception {
		bytes.reset();
		mark = 0;
		// The pipe holds 64 KiB; writes block once the server falls that far behind.
		PipedInputStream in = new PipedInputStream(1 << 16);
		console = new PipedOutputStream(in);
		StandInServer s = new StandInServer(root.toFile(), new File("target/classes"), new PrintStream(bytes, true, "UTF-8"));
		server = new Thread(() -> {
			try {
				s.run(in);
			} catch (Exception e) {
				// Exceptions are only printed, so a server failure shows up as missing output.
				e.printStackTrace();
			}
		});
		server.start();
		send(lines);
	}

	void send(String... lines) throws IOException {
		for (String line : lines) {
			console.write((line + "\n").getBytes(UTF_8));
		}
		console.flush();
	}

	/** waits until the server has acted on every line sent so far */
	void sync() throws Exception {
		// The money replies come in order, so this reply means every earlier line was handled.
		String marker = "[money] sync" + ++syncs + ":";
		send("money sync" + syncs);
		// After 3000 × 50 ms = 150 s it gives up without failing, and the checks that follow fail
		// instead.
		for (int i = 0; i < 3000 && !out().contains(marker); i++) {
			Thread.sleep(50);
		}
	}

	/** acts on the lines, then gives what the server printed since the last step */
	String step(String... lines) throws Exception {
		send(lines);
		sync();
		String all = out();
		// mark is where the previous step's output ended; start resets it to 0.
		String since = all.substring(mark);
		mark = all.length();
		return since;
	}

	String stop(String... lines) throws Exception {
		send(lines);
		// Closing the pipe ends the server's input, and join waits for the server to stop.
		console.close();
		server.join();
		// Gives everything printed in the run, not only what came since the last step.
		return out();
	}

	String run(String... lines) throws Exception {
		start(lines);
		return stop();
	}

	String out() {
		return new String(bytes.toByteArray(), UTF_8);
	}

	/** the lines that open the GUI, click the add button, the kind's slot, then answer the dialog */
	static String post(String who, int kind, String... answers) {
		// Slot 50 is the add button, and kind is the slot of the task type.
		StringBuilder lines = new StringBuilder(who + " /prt\nclick " + who + " 50\nclick " + who + " " + kind);
		for (String answer : answers) {
			lines.append("\nchat ").append(who).append(' ').append(answer);
		}
		return lines.toString();
	}

	static void sees(String out, String... parts) {
		for (String part : parts) {
			assertTrue(out.contains(part), () -> "expected \"" + part + "\" in:\n" + out);
		}
	}

	/** the last block printed that starts with the prefix, with the slot lines under it */
	static String last(String out, String prefix) {
		String text = "\n" + out;
		// The added newline lets a prefix at the very start match; at is 0 when the prefix is not
		// found.
		int at = text.lastIndexOf("\n" + prefix) + 1;
		assertTrue(at > 0, () -> "expected \"" + prefix + "\" in:\n" + out);
		// The block runs up to the next line opening with "[", so the slot lines stay in it.
		int end = text.indexOf("\n[", at);
		return text.substring(at, end < 0 ? text.length() : end);
	}

	static void seesNot(String out, String... parts) {
		for (String part : parts) {
			assertTrue(!out.contains(part), () -> "did not expect \"" + part + "\" in:\n" + out);
		}
	}
}
