/*
 * Tees System.out into a buffer for a test's lifetime and gives back only the lines that look like
 * native calls. before forces GameActivity's class to initialise and then swaps the stream in;
 * after restores the console. take drains the buffer, and until keeps draining under
 * MainLooper.until until a line with the wanted start appears.
 */
package org.brironor;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.rules.ExternalResource;

/**
 * Loads the game's native library as GameActivity does and collects the lines its stand-in and the
 * MyCard stand-in print.
 */
public class NativeOutput extends ExternalResource {

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private PrintStream original;

	@Override
	protected void before() throws Throwable {
		Class.forName(GameActivity.class.getName());
		original = System.out;
		final PrintStream console = original;
		// Bytes also go to the console. The lock lets other threads print while take drains, and
		// UTF-8 matches take's decoding, so Chinese text comes through intact.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				console.write(b);
				synchronized (bytes) {
					bytes.write(b);
				}
			}
		}, true, "UTF-8"));
	}

	@Override
	protected void after() {
		System.setOut(original);
	}

	/** The native lines printed since the last call. */
	public List<String> take() {
		String text;
		synchronized (bytes) {
			text = new String(bytes.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
			bytes.reset();
		}
		List<String> lines = new ArrayList<String>();
		for (String line : text.split("\n")) {
			// Kept are lines starting with native, pauseAll or resumeBack followed by word
			// characters and an opening parenthesis, or with MyCard: ; for example, nativeLogin()
			// stays and an ordinary log line is dropped.
			if (line.matches("(native|pauseAll|resumeBack)\\w*\\(.*|MyCard: .*")) {
				lines.add(line);
			}
		}
		return lines;
	}

	/** Runs the main looper until the game gets a line that starts with the text, and gives it. */
	public String until(String start) {
		final String[] found = new String[1];
		MainLooper.until(() -> {
			for (String line : take()) {
				// Only the first match is kept; other lines taken in the same rounds, before or
				// after it, are dropped.
				if (found[0] == null && line.startsWith(start)) {
					found[0] = line;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	public static List<String> lines(String... lines) {
		return Arrays.asList(lines);
	}
}
