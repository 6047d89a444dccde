/*
 * Uploads one POST body made of a JSON byte prefix followed by a file's raw bytes, then reads the
 * whole reply as UTF-8 text. The caller's command goes in the tunnel-command header. The
 * connection, the file stream and the response stream are released in the finally block whether
 * the call succeeds or throws.
 */
package com.milemex.wallpaper.test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * 上传头像：先发 json，再发图片内容
 */
public class PostHeadIcon {

	// 返回服务器的应答，出错时返回 null
	public static String sendPostIcon(String url, byte[] json, File file,
			String command) {
		HttpURLConnection conn = null;
		FileInputStream fStream = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("tunnel-command", command);
			conn.setRequestProperty("Content-Type", "binary/octet-stream");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// Fixed-length streaming sends the body without buffering it, and exactly json.length
			// plus file.length() bytes must then be written; for example, 20 JSON bytes and a
			// 1000-byte file declare 1020.
			conn.setFixedLengthStreamingMode((int) (json.length + file.length()));

			OutputStream out = conn.getOutputStream();
			// The JSON goes first and the file bytes follow with no separator, so the server
			// receives them concatenated.
			out.write(json);
			fStream = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = fStream.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			out.flush();
			out.close();

			in = conn.getInputStream();
			// The reply is collected in full before it is decoded, so a multi-byte UTF-8 character
			// split across two 1024-byte reads still decodes correctly.
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			while ((length = in.read(buffer)) != -1) {
				outStream.write(buffer, 0, length);
			}
			return new String(outStream.toByteArray(), Charset.forName("utf-8"));
		} catch (IOException e) {
			// An IOException from connecting, writing, opening the file or reading the reply ends
			// here, and the caller gets null.
			System.out.println("上传头像出现异常！" + e);
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (fStream != null) {
					fStream.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
