/*
 * Working replacement for the SimpleWebServer library (not served here): serves the files under
 * root over HTTP GET on the given port, 404 for what is not there, until stopServer().
 */
package org.jibble.simplewebserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;

public class SimpleWebServer extends Thread {

	private File root;
	private ServerSocket serverSocket;

	public SimpleWebServer(File root, int port) throws IOException {
		this.root = root.getCanonicalFile();
		serverSocket = new ServerSocket(port);
		setDaemon(true);
		start();
	}

	public void stopServer(){
		try{
			serverSocket.close();
			// the port is let go only once run() has left accept()
			join();
		}catch(IOException e){
		}catch(InterruptedException e){}
	}

	public void run(){
		while (!serverSocket.isClosed()){
			try{
				final Socket socket = serverSocket.accept();
				// each client on its own thread, so a silent one holds up neither the others nor stopServer()
				new Thread(){
					public void run(){
						try{
							try{
								serve(socket);
							}finally{
								socket.close();
							}
						}catch(IOException e){}
					}
				}.start();
			}catch(IOException e){}
		}
	}

	private void serve(Socket socket) throws IOException {
		String request = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
		OutputStream out = socket.getOutputStream();
		File file = null;
		if (request != null && request.startsWith("GET ")){
			String path = URLDecoder.decode(request.split(" ")[1].split("\\?")[0], "UTF-8");
			file = new File(root, path).getCanonicalFile();
			// nothing outside root
			if (!file.getPath().startsWith(root.getPath()) || !file.isFile()){
				file = null;
			}
		}
		if (file == null){
			out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("US-ASCII"));
			return;
		}
		out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + file.length() + "\r\n\r\n").getBytes("US-ASCII"));
		InputStream in = new FileInputStream(file);
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		out.flush();
	}
}
