/**
 * Starts the program by constructing a bbs_window; main ignores its arguments.
 */
public class BBSWindow{

	public static void main(String args[]){
		new bbs_window(); //初期化処理
	}
}
