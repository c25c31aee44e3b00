/**
 * Replaces every non-overlapping match of old_str in the held string, left to right, and stores
 * the result back in str, so toString returns it; inserted text is never rescanned, so replacing
 * "a" with "aa" in "ab" gives "aab".
 */
public class StringReplace {
	String str;

	public StringReplace(String st) {
		str = st;
	}
	
	public StringReplace(){
	}

	public String replace(String old_str, String new_str) {
		String buff = "";

		while (str.indexOf(old_str) != -1) {
			buff = new StringBuffer(String.valueOf(buff)).append(str.substring(
					0, str.indexOf(old_str))).toString();
			buff = new StringBuffer(String.valueOf(buff)).append(new_str)
					.toString();
			str = str.substring(str.indexOf(old_str) + old_str.length(), str
					.length());
		}
		str = new StringBuffer(String.valueOf(buff)).append(str).toString();
		return str;
	}

	public String replace(String st, String old_str, String new_str) {
		str = st;
		return replace(old_str, new_str);
	}

	public void setString(String st) {
		str = st;
	}

	public String toString() {
		return str;
	}
}
