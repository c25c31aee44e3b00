/*
 * Runs the application's main window on a background thread, the same way its main method starts
 * it, and drives the controls from the test thread through syncExec. The tests find controls by
 * their child index, set the text fields, fire MouseDown at the buttons and read the result label.
 * The board server, the UI thread, the Display and the main Shell are static and are set up once
 * in open(). All tests therefore share one window, so each test refills every field it depends on
 * before it presses a button.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the real window, started as BBSWindow starts it, on its own thread and Display. */
class BBSWindowTest {

	/**
	 * A list-view URL for sid 3850, thread 6393. A successful download from it is expected to be
	 * saved as 3850.html.
	 */
	static final String GENERAL = "http://messages.yahoo.co.jp/bbs?action=l&tid=6393&sid=3850&mid=12";

	static HttpServer board;
	static Thread ui;
	static Display disp;
	static Shell sh_main;
	static String folderAtStart;

	@TempDir
	Path dir;

	@BeforeAll
	static void open() throws Exception {
		board = YahooBBS3Test.startBoard();
		ui = new Thread(() -> BBSWindow.main(new String[0]));
		ui.start();
		// findDisplay returns null until the UI thread has created its Display, so this loop polls
		// until it exists.
		while ((disp = Display.findDisplay(ui)) == null) {
			Thread.sleep(50);
		}
		while (sh_main == null) {
			Thread.sleep(50);
			// getShells may only be called on the UI thread, which is why the lookup runs inside
			// syncExec.
			disp.syncExec(() -> sh_main = disp.getShells().length > 0 ? disp.getShells()[0] : null);
		}
		// Captured here, before any test edits the folder field, because the tests run in no fixed
		// order.
		folderAtStart = text(7);
	}

	@AfterAll
	static void close() throws Exception {
		disp.syncExec(() -> sh_main.close());
		// Waits up to 10 s for the UI thread to end before the server stops.
		ui.join(10000);
		board.stop(0);
	}

	/**
	 * Runs the Callable synchronously on the UI thread and hands back its result. A checked
	 * exception is wrapped because the Runnable given to syncExec cannot throw one.
	 */
	static <T> T ui(Callable<T> c) {
		AtomicReference<T> r = new AtomicReference<T>();
		disp.syncExec(() -> {
			try {
				r.set(c.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return r.get();
	}

	// lb_url, box_url, box_start, lb_start, box_end, lb_end, btn_path, box_path, btn_exec, btn_clear, lb_result
	static Control child(int i) {
		// The indices follow the order in which the window creates its children. For example, 7 is
		// box_path and 10 is lb_result.
		return sh_main.getChildren()[i];
	}

	static String text(int i) {
		return ui(() -> child(i) instanceof Text ? ((Text) child(i)).getText() : ((Label) child(i)).getText());
	}

	static void fill(String url, String start, String end, String path) {
		ui(() -> {
			((Text) child(1)).setText(url);
			((Text) child(2)).setText(start);
			((Text) child(4)).setText(end);
			((Text) child(7)).setText(path);
			return null;
		});
	}

	static void press(int i) {
		ui(() -> {
			// The tests trigger the buttons with a MouseDown event, so press relies on the buttons
			// acting on MouseDown.
			child(i).notifyListeners(SWT.MouseDown, new Event());
			return null;
		});
	}

	@Test
	void opensWithTitleLabelsAndDefaultFolder() {
		assertEquals("Yahoo!掲示板ダウンローダー", ui(() -> sh_main.getText()));
		assertEquals("Yahoo!掲示板ＵＲＬ", text(0));
		assertEquals("番まで読込み", text(5));
		assertEquals("C:\\JAVA\\Y!bbs", folderAtStart);
	}

	@Test
	void execRejectsEachBadFieldAndDownloadsNothing() {
		// Each fill makes exactly one field bad, so each message can be matched to its cause.
		fill("", "1", "2", dir.toString());
		press(8);
		assertEquals("URLが不正です", text(10));
		fill(GENERAL, "1", "2", "");
		press(8);
		assertEquals("保存先が不正です", text(10));
		fill(GENERAL, "1", "x", dir.toString());
		press(8);
		// The allowed range runs from 1 to Integer.MAX_VALUE.
		assertEquals("範囲< 1 - 2147483647 >の数字ではありません", text(10));
		// The board has no thread with tid 1, so the server rejects the request and nothing is
		// written, as the next assertion checks.
		fill("http://messages.yahoo.co.jp/bbs?action=l&tid=1&sid=3850", "1", "2", dir.toString());
		press(8);
		assertEquals("保存できませんでした", text(10));
		assertEquals(0, dir.toFile().list().length);
	}

	@Test
	void clearEmptiesUrlRangeAndResultButKeepsFolder() {
		fill(GENERAL, "1", "2", dir.toString());
		ui(() -> {
			((Label) child(10)).setText("x");
			return null;
		});
		press(9);
		// The joined string is empty only if all four texts are empty.
		assertEquals("", text(1) + text(2) + text(4) + text(10));
		assertEquals(dir.toString(), text(7));
	}

	@Test
	void execSavesTheRangeAndOpensItInABrowserWindow() throws Exception {
		fill(GENERAL, "2", "3", dir.toString());
		press(8);
		File saved = dir.resolve("3850.html").toFile();
		assertEquals("保存:" + saved, text(10));
		String html = Files.readString(saved.toPath(), StandardCharsets.UTF_8);
		assertTrue(html.contains("午後には晴れるそうです。") && html.contains("傘を持って出かけました。"), html);
		// Message 1 must be absent, and the header must show the range 2 to 3.
		assertTrue(!html.contains("朝から雨") && html.contains("現在2～3番目までを表示中"), html);
		String url = "file://" + saved;
		String shown = "";
		// Polls up to 100 times at 100 ms (about 10 s) for a second shell holding an SWT Browser
		// whose URL matches, since the window and its URL may appear only after press returns.
		for (int i = 0; i < 100 && !url.equals(shown); i++) {
			Thread.sleep(100);
			shown = ui(() -> {
				for (Shell s : disp.getShells()) {
					if (s != sh_main && s.getChildren()[0] instanceof org.eclipse.swt.browser.Browser) {
						return ((org.eclipse.swt.browser.Browser) s.getChildren()[0]).getUrl();
					}
				}
				return "";
			});
		}
		assertEquals(url, shown);
	}
}
