/*
 * Fetches a URL with a plain GET, reading the body in 4 KB chunks into memory and decoding it as
 * UTF-8.
 */
package youtubestream.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	// GET request; returns the body, or "" when the request fails
	public static String doGetRequest(String url){
		try{
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			InputStream is = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			is.close();
			return out.toString("UTF-8");
		}catch(Exception e){
			e.printStackTrace();
			// An error status makes getInputStream throw, so it also ends here, and callers can't
			// tell it from an empty body.
			return "";
		}
	}
}
