/*
 * Part of the stand-in server (see StandInServer); to be written.
 */
package youtubestream.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class AppServerStandIn implements HttpHandler {

	public void handle(HttpExchange exchange) throws IOException {
		StandInServer.send(exchange, 404, "text/plain", new byte[0]);
	}
}
