/*
 * Checks downloads made by the YahooBBS3 constructor against the local BoardServer. Each test
 * passes a URL, a start and an end message number, and a folder, then expects a file named after
 * the board's sid that holds only the requested messages and a 現在a～b番目 header. startBoard is
 * shared with BBSWindowTest and sets process-wide proxy properties, so HTTP requests for the
 * board's host go to the local server. urlRules also checks the URL rewriting helpers and
 * StringReplace.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Downloads of each board kind from the stand-in in stubs/, and the URL rules they rest on. */
class YahooBBS3Test {

	static HttpServer board;

	@TempDir
	Path dir;

	/** Starts the stand-in on a free port and points the JVM's HTTP proxy at it. */
	static HttpServer startBoard() throws Exception {
		// Port 0 lets the OS pick any free port. The data file path is relative to the working
		// directory.
		HttpServer server = BoardServer.start(0, "stubs/boards.txt");
		System.setProperty("http.proxyHost", "localhost");
		// These properties are JVM-wide, so requests go to whichever server was started last.
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
		return server;
	}

	@BeforeAll
	static void start() throws Exception {
		board = startBoard();
	}

	@AfterAll
	static void stop() {
		board.stop(0);
	}

	String saved(YahooBBS3 y, String name) throws Exception {
		// The reported path must be the folder plus the sid file name.
		assertEquals(dir.resolve(name).toString(), y.getFull_path());
		return Files.readString(dir.resolve(name), StandardCharsets.UTF_8);
	}

	@Test
	void financeBoardReadsTheThreadThatItsTopPageNames() throws Exception {
		// The typed tid 6393 is not the board's thread: the top page names 90385.
		String html = saved(new YahooBBS3(
				"http://messages.yahoo.co.jp/bbs?.mm=FN&action=m&board=1003850&tid=6393&mid=12&sid=1003850",
				1, 2, dir.toString()), "1003850.html");
		// Messages 1 and 2 come from the thread that the top page names, not from tid 6393.
		assertTrue(html.contains("来週の決算に注目しています。") && html.contains("配当も期待。"), html);
		assertTrue(!html.contains("見つかりませんでした") && html.contains("現在1～2番目"), html);
	}

	@Test
	void moviesBoardSavesUnderItsSid() throws Exception {
		String html = saved(new YahooBBS3(
				"http://messages.yahoo.co.jp/bbs?.mm=movies&action=l&tid=253150&sid=17906",
				2, 3, dir.toString()), "17906.html");
		assertTrue(html.contains("昨日は古い白黒映画を見ました。") && html.contains("アニメ映画もおすすめです。"), html);
		assertTrue(!html.contains("最近見た映画") && html.contains("現在2～3番目"), html);
	}

	@Test
	void endPastTheLastMessageStopsAtTheLast() throws Exception {
		YahooBBS3 y = new YahooBBS3("http://messages.yahoo.co.jp/bbs?action=l&tid=6393&sid=3850&mid=1",
				4, 99, dir.toString());
		// The end of 99 is cut to 5, the thread's message count, and mid stops there.
		assertEquals(5, y.getNUM_OF_POST());
		assertEquals(5, y.getMid());
		// The file must end right after message 5's table, followed by the 4～5 header.
		assertTrue(saved(y, "3850.html").contains("明日も晴れるといいですね。</td></tr></table></font>\n</table>\n<STRONG>現在4～5番目"));
	}

	@Test
	void startPastEndAndLastMessageFetchesStartAlone() throws Exception {
		// The timeout fails the test instead of hanging if the start-past-end case loops. Only
		// message 10 is fetched, and it yields the not-found text with a 10～10 header.
		YahooBBS3 y = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> new YahooBBS3(
				"http://messages.yahoo.co.jp/bbs?action=l&tid=6393&sid=3850&mid=1", 10, 5, dir.toString()));
		assertEquals(10, y.getMid());
		assertTrue(saved(y, "3850.html").contains("見つかりませんでした\n<br>\n</table>\n<STRONG>現在10～10番目"));
	}

	@Test
	void urlRules() {
		// An empty URL must not throw here, so this instance can serve only to exercise the
		// helpers.
		YahooBBS3 y = new YahooBBS3("", 1, 1, dir.toString());
		// The general rule turns action=l into action=m, drops type=r and ends the URL with an
		// empty mid=, adding mid= when it is absent.
		assertEquals("http://messages.yahoo.co.jp/bbs?action=m&tid=6393&sid=3850&mid=",
				y.generalURLString("http://messages.yahoo.co.jp/bbs?action=l&tid=6393&sid=3850&mid=12"));
		assertEquals("http://messages.yahoo.co.jp/bbs?action=m&tid=6393&sid=3850&mid=",
				y.generalURLString("http://messages.yahoo.co.jp/bbs?action=l&tid=6393&sid=3850&type=r&mid=12"));
		assertEquals("http://messages.yahoo.co.jp/bbs?action=m&tid=6393&sid=3850&mid=",
				y.generalURLString("http://messages.yahoo.co.jp/bbs?action=l&tid=6393&sid=3850"));
		// The movies rule keeps .mm=movies and empties any existing mid value.
		assertEquals("http://messages.yahoo.co.jp/bbs?.mm=movies&action=m&tid=253150&sid=17906&mid=",
				y.moviesURLString("http://messages.yahoo.co.jp/bbs?.mm=movies&action=l&tid=253150&sid=17906"));
		assertEquals("http://messages.yahoo.co.jp/bbs?.mm=movies&action=m&tid=253150&sid=17906&mid=",
				y.moviesURLString("http://messages.yahoo.co.jp/bbs?.mm=movies&action=m&tid=253150&sid=17906&mid=2"));
		// Matches are replaced left to right without overlap: in aaa, only the first aa is
		// replaced, giving ba.
		assertEquals("ba", new StringReplace().replace("aaa", "aa", "b"));
		// Every a is doubled, and the inserted text is not scanned again.
		assertEquals("xaaxaax", new StringReplace("xaxax").replace("a", "aa"));
	}
}
