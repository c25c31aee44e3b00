import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * 説明: Yahoo掲示板のレスを取得し、HTMLファイルに書き出す
 * 
 * ------------------------------------- 掲示板URL形式
 * <br>
 * http://messages.yahoo.co.jp/bbs?.mm=FN&action=m&board=1003850&tid=6393&mid=12&sid=1003850 <br>
 * http://messages.yahoo.co.jp/bbs?.mm=movies&action=l&tid=253150&sid=17906
 * <br>
 * http://messages.yahoo.co.jp/bbs?action=l&tid=6393&sid=3850
 * <br>--------------------------------------------
 * <br> Financeトップページ形式
 * <br> http://messages.yahoo.co.jp/?action=q&board=1003850
 */
public class YahooBBS3 {

	private int BBS_STYLE = Y_BBS;
	private final static int Y_FINACE = 1;
	private final static int Y_MOVIES = 2;
	private final static int Y_BBS = 0;
	private int NUM_OF_POST = 1;
	private int STOCK_CODE = 0;
	private String BOARD = null;
	private String TID = null;
	private String SID = null;
	private int mid;
	private String full_path = null;

	private boolean result = false;

	/**
	 * コンストラクタ
	 * 
	 * エラーはSystem.out.printlnで出力します
	 * 
	 * @param str
	 *            掲示板のURL
	 * @param START
	 *            表示開始レス
	 * @param END
	 *            表示終了レス
	 * @param file_path
	 *            ファイルパス
	 */

	// コンストラクタ
	public YahooBBS3(String str, int START, int END, String file_path) {
		// urlString must run first because it sets BBS_STYLE, TID and SID, which the count request
		// and the file name read. The count is read from message 1's page.
		try {

			//URL生成
			String topic_url = urlString(str);
			//投稿数の取得
			NUM_OF_POST = howManyPost(new StringBuffer(String
					.valueOf(topic_url)).append("1").toString(), BBS_STYLE);

			//ファイル名用文字列
			full_path = new StringBuffer(String.valueOf(file_path))
					.append(File.separator).append(SID).append(".html").toString();

			//ファイルIO
			BufferedWriter bw = new BufferedWriter(new FileWriter(full_path));
			// mid is raised before each fetch, so START=5 and END=7 fetch messages 5, 6 and 7.
			// The loop stops at END or at the post count, whichever it reaches first; a START past
			// both fetches START alone.
			mid = START - 1;
			// The base href lets relative links in the copied message HTML resolve against the
			// board host.
			String buff = "<base href=\"http://messages.yahoo.co.jp/\" />\n<table cellpadding=0 cellspacing=0 border=0 width=100%>";
			bw.write(buff + "\n");
			do {mid++;
				//URL末尾にmidをつけてレスを取得
				buff = getRes(new StringBuffer(String .valueOf(topic_url))
								.append(Integer.toString(mid)).toString(),
						BBS_STYLE);
				//バッファに打ち込み後、改行
				bw.write(buff + "\n");

			} while (mid != END && mid != NUM_OF_POST && (mid < END || mid < NUM_OF_POST));
			bw.write("</table>\n");
			bw.write(new StringBuffer("<STRONG>現在").append(Integer.toString(START))
					.append("～").append(Integer.toString(mid)).append(
							"番目までを表示中</STRONG>\n").toString());

			bw.close();//クローズ忘れ注意
			result = true;
		} catch (IndexOutOfBoundsException e) {
			System.out.println("YahooBBS_substring_Err");
		} catch (IOException e) {
			System.out.println("YahooBBS_io_Err");
		} catch (Exception e) {
			System.out.println("YahooBBS_Err");
		}
	}

	/**
	 * Yahoo掲示板のURL整理メソッド<br> Finance・掲示板用URLは別メソッド実行
	 * 
	 * @param str
	 *            基準になるURL
	 * @return 編集後のYahoo掲示板のURL
	 */
	// URL整理メソッド
	public String urlString(String str) {
		//URL判定
		if (str.indexOf(".mm=FN") != -1 || str.indexOf("&board=100") != -1
				|| str.indexOf("action=q&board=") != -1) {
			//Finance・掲示板のURLなら
			BBS_STYLE = Y_FINACE;
			str = financeURLString(str);
		} else if (str.indexOf(".mm=movies") != -1) {
			//アニメ・Movieのキャッチなら
			BBS_STYLE = Y_MOVIES;
			str = moviesURLString(str);
		} else {
			//その他
			BBS_STYLE = Y_BBS;
			str = generalURLString(str);
		}
		return str;
	}

	/**
	 * Finance・掲示板用のURL整理メソッド
	 * 
	 * @param str
	 *            URL
	 * @return 編集後のYahoo掲示板のURL
	 */
	public String financeURLString(String str) {
		//########################URLからCODE数字読み取り#######################
		if (str.indexOf("action=q&board=") != -1) {
			//action=q&board=〇〇〇〇形式はFinanceトップページ
			STOCK_CODE = Integer.parseInt( str.substring(str.length() - 4,
					str.length()));
		}
		// This check runs second, so its code wins when both forms appear. For example,
		// board=1003850 gives the four digits 3850.
		if (str.indexOf("&board=100") != -1) {
			//100+〇〇〇〇はFinance各銘柄ページ
			STOCK_CODE = Integer.parseInt(str.substring(str.indexOf("board=100") + 9,
					str.indexOf("board=100") + 13));
		}
		// 	CODEをTID,SIDへ入力
		TID = Integer.toString(STOCK_CODE);
		// The code is parsed as an int, so leading zeros are lost. For example, 3850 gives TID
		// "3850" and SID "1003850".
		SID = new StringBuffer("100").append(TID).toString();
		BOARD = SID;//Finance銘柄と掲示板は共通

		//####################大証銘柄の場合の特別処理###########################
		isDaisho(new StringBuffer(
				"http://messages.yahoo.co.jp/?action=q&board=").append(
				STOCK_CODE).toString());

		// ##############################Finance掲示板のURL生成######################
		str = new StringBuffer("http://messages.yahoo.co.jp/bbs?.mm=FN&action=m&board=")
				.append(BOARD).append("&tid=").append(TID).append("&sid=")
				.append(SID).append("&mid=").toString();

		// The URL ends with &mid= so callers can append a message number. TID here may already
		// have been replaced by isDaisho.
		return str;
	}

	/**
	 * アニメ・movie用のURL整理メソッド
	 * 
	 * @param str
	 *            URL
	 * @return 編集後のYahoo掲示板のURL
	 */
	public String moviesURLString(String str) {
		//##################アニメ・Movie用掲示板URL整理############################
		// ### TID,SIDが取り出せるようにURL処理 ###
		TID = str.substring(str.indexOf("tid=") + 4,
				str.indexOf("&", str.indexOf("tid=")));
		// SID runs to the next & or to the end of the URL, and TID needs an & after it.
		SID = str.substring(str.indexOf("sid=") + 4, str.length());
		if (SID.indexOf("&") != -1)
			SID = SID.substring(0, SID.indexOf("&"));
		//アニメ・Movieのキャッチなら
		str = new StringBuffer(
				"http://messages.yahoo.co.jp/bbs?.mm=movies&action=m&tid=")
				.append(TID).append("&sid=").append(SID).append("&mid=")
				.toString();
		return str;
	}

	/**
	 * Finance・アニメ・Movie掲示板以外のURL整理メソッド
	 * 
	 * @param str
	 *            URL
	 * @return 編集後のYahoo掲示板のURL
	 */
	public String generalURLString(String str) {
		//######################アニメ・Movie掲示板以外のURL整理#########################
		//&type=[種類の数字]、&mid=[数字]を削る
		if (str.indexOf("&type") != -1) {
			str = str.substring(0, str.indexOf("&type"));//&typeを消す
		}
		// Messages are fetched with action=m, so action=l is rewritten.
		if (str.indexOf("action=l") != -1) {
			StringReplace str_rp = new StringReplace();
			//action=l → action=m に置換
			str = str_rp.replace(str, "action=l", "action=m");
		}
		//&mid=の後ろは[数字]のはず
		if (str.indexOf("&mid=") != -1)
			str = str.substring(0, str.indexOf("&mid=") + 5);
		else
			str = new StringBuffer(str).append("&mid=").toString();
		//#########################一般掲示板用のTID,SID#######################
		TID = str.substring(str.indexOf("tid="), str.length());
		// Both cuts stop at the next &, which the &mid= at the end always supplies.
		// For example, ...tid=6393&sid=3850&mid= gives 6393 and 3850.
		TID = TID.substring(TID.indexOf("tid=") + 4, TID.indexOf("&"));
		SID = str.substring(str.indexOf("sid="), str.length());
		SID = SID.substring(SID.indexOf("sid=") + 4, SID.indexOf("&"));
		return str;
	}

	/**
	 * 投稿数を見てくるメソッド<br>
	 * &lt;br &gt;に注意<br>
	 * 
	 * @param url_str
	 *            投稿数を見てくるURL
	 * @param style
	 *            掲示版種類
	 * @return 投稿数
	 */
	public int howManyPost(String url_str, int style) {//入力：掲示板URL
		// The page is always fetched by BBS_STYLE, and style only picks how the count is parsed. For
		// example, "<br> メッセージ: 1/250</small>" gives 250.
		String res = getRes(url_str, BBS_STYLE);

		if (style == Y_BBS || style == Y_FINACE) {
			//<br> メッセージ: 投稿数/投稿数
			res = res.substring(res.indexOf("<br> メッセージ: "), res.length());
			res = res.substring(0, res.indexOf("</small>"));
			res = res.substring(res.indexOf(":"), res.length());
			res = res.substring(res.indexOf("/") + 1, res.length());
		}

		if (style == Y_MOVIES) {
			//<b>メッセージ:</b> 投稿数/投稿数
			res = res.substring(res.indexOf("<b>メッセージ:</b>"), res.length());
			res = res.substring(0, res.indexOf("</font>"));
			res = res.substring(res.lastIndexOf("/") + 1, res.length());
			res = res.substring(res.lastIndexOf(";") + 1, res.length());
		}
		res = res.trim();

		// Text that is not a plain number throws NumberFormatException, which the constructor
		// catches.
		return Integer.parseInt(res);
	}

	/**
	 * HTTPプロトコルを開き、TIDの検査をおこなう(Finance掲示板用)<br>
	 * 大証の場合、TIDが相違してしまう場合がある、よってTIDの検査をおこなう<br>
	 * 相違する場合は、ページ上のTIDに置き換える<br>
	 * 
	 * @param url_str
	 *            URL
	 * @return TIDの検査結果
	 */
	private boolean isDaisho(String url_str) {
		//指定TIDと推定TIDを同じにする
		String tid = "";
		String data = "";
		// The page is read as EUC_JP from the line containing 最初 up to the line containing 最新. The
		// first tid= in that span becomes TID.
		try {
			URL url = new URL(url_str);
			InputStreamReader is = new InputStreamReader(url.openStream(),
					"EUC_JP");
			BufferedReader br = new BufferedReader(is);
			String s = "";
			boolean flag = false;
			while (s != null) {
				s = br.readLine();
				if (s == null) {
					break;
				}

				if (s.indexOf("リクエストは受け付けられませんでした") != -1){
					TID = "998405";
				}

				//「最初」から「最新」までを読み込む
				if (s.indexOf("最初") != -1) {
					flag = true;
				}
				if (flag) {
					data = new StringBuffer(String.valueOf(data)).append(s)
							.toString();
					if (s.indexOf("最新") != -1) {
						break;
					}
				}
			}
			is.close();
			br.close();

		} catch (IOException e) {
			System.out.println("isDaisho_io_Err");
		} catch (Exception e) {
			System.out.println("isDaisho_Err");
		}

		// This runs outside the try, so a page without tid= throws to the caller.
		tid = data.substring(data.indexOf("tid=") + 4, data.indexOf("&", data
				.indexOf("tid=")));
		if (!TID.equals(tid))
			TID = tid;

		return TID.equals(tid);

	}

	/**
	 * 読み込みメソッド<br>
	 * 
	 * @param url_str
	 *            URL
	 * @param style
	 *            掲示版種類
	 * @return ソース(改行無)
	 */
	public String getRes(String url_str, int style) {
		// An unknown style returns the empty string.
		String data = "";
		if (style == Y_MOVIES) {
			data = getMoviesRes(url_str);
		}
		if (style == Y_FINACE || style == Y_BBS) {
			data = getFN_GNRes(url_str);
		}

		return data;

	}

	/**
	 * HTTPプロトコルを開き、特化ソースを返す(Yahoo掲示板Finance,掲示板用)<br>
	 * &lt;table cellpadding=4 cellspacing=0 border=0
	 * bgcolor=eeeeee width=100%&gt;
	 * から
	 * &lt;/table&gt;&lt;/font&gt;
	 * までを返す
	 * 
	 * @param url_str
	 *            URL
	 * @return 特化ソース 改行無
	 */
	private String getFN_GNRes(String url_str) {
		StringBuffer data = new StringBuffer();
		try {
			URL url = new URL(url_str);
			InputStreamReader is = new InputStreamReader(url.openStream(),
					"EUC_JP");
			BufferedReader br = new BufferedReader(is);
			String s = "";
			boolean flag = false;
			while (s != null) {
				s = br.readLine();
				if (s == null) {
					break;
				}
				// A rejected request yields a fixed not-found line, which the constructor writes
				// like a message.
				if (s.indexOf("リクエストは受け付けられませんでした。") != -1) {
					br.close();
					return "お探しのメッセージは見つかりませんでした\n<br>";
				}
				// Lines are joined without newlines from the table start through the line with
				// </table></font>. If that end never appears, the rest of the page is kept.
				if (s
						.indexOf("<table cellpadding=4 cellspacing=0 border=0 bgcolor=eeeeee width=100%>") != -1) {
					flag = true;
				}
				if (flag) {
					data.append(s);
					if (s.indexOf("</table></font>") != -1) {
						break;
					}
				}
			}
			is.close();
			br.close();
		} catch (IOException e) {
			System.out.println("getFN_GNRess_io_Err");
			System.out.println(url_str);
		} catch (Exception e) {
			System.out.println("getFN_GNRess_Err");
		}
		return data.toString();
	}

	/**
	 * HTTPプロトコルを開き、特化ソースを返す(movie,アニメ用)<br>
	 * &lt;tr bgcolor=\"#eeeeee\"&gt;&lt;td valign=bottom&gt;
	 * から
	 * &lt;table cellpadding=0 cellspacing=0 border=0 width=100%&gt;
	 * までを返す
	 * 
	 * @param url_str
	 *            URL
	 * @return 特化ソース 改行無
	 */
	private String getMoviesRes(String url_str) {
		StringBuffer data = new StringBuffer();
		try {
			URL url = new URL(url_str);
			InputStreamReader is = new InputStreamReader(url.openStream(),
					"EUC_JP");
			BufferedReader br = new BufferedReader(is);
			String s = "";
			boolean flag = false;
			while (s != null) {
				s = br.readLine();
				if (s == null) {
					break;
				}
				// This rule line is blanked so it is never copied.
				if (s.equals("<hr size=1 width=98%>")) {
					s = "";
				}
				if (s.indexOf("リクエストは受け付けられませんでした。") != -1) {
					br.close();
					return "お探しのメッセージは見つかりませんでした\n<br>";
				}
				if (s.indexOf("<tr bgcolor=\"#eeeeee\"><td valign=bottom>") != -1) {
					flag = true;
				}
				if (flag) {
					// Unlike in getFN_GNRes, the closing marker line is left out.
					if (s
							.indexOf("<table cellpadding=0 cellspacing=0 border=0 width=100%>") != -1) {
						break;
					}
					data.append(s);
				}
			}
			is.close();
			br.close();
		} catch (IOException e) {
			System.out.println("getMoviesRes_io_Err");
		} catch (Exception e) {
			System.out.println("getMoviesRes_Err");
		}
		return data.toString();
	}

	public int getMid() {
		return mid;
	}

	public int getNUM_OF_POST() {
		return NUM_OF_POST;
	}

	public String getFull_path() {
		return full_path;
	}

	public void setFull_path(String string) {
		full_path = string;
	}

	public boolean getResult(){
		return result;
	}
}
