/*
 * Escapes the five HTML-special characters; null gives an empty string.
 */
package youtubestream.main;

public class EscapeHtml {

	public static String escape(String text){
		if (text == null){
			return "";
		}
		// The & goes first, or the & in each entity added later would be escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
}
