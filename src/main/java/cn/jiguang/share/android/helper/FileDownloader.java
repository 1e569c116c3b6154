/*
 * Downloads one URL over HttpURLConnection into a file under saveDir and reports through
 * ImageCallback.onResult, running as a Runnable. On HTTP 200, an existing file whose size equals a
 * nonzero Content-Length is reused without reading the body. Otherwise the file is recreated and
 * the body is streamed into it. Any other status, Exception or AssertionError reports false with
 * an empty path. The output stream, input streams and connection are each closed in finally.
 */
package cn.jiguang.share.android.helper;

import android.os.Build;

import cn.jiguang.share.android.utils.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 描述: 文件下载操作
 */
final class FileDownloader implements Runnable {

	/**
	 * 描述: 文件的URL地址
	 */
	final String url;

	/**
	 * 描述: 本地的保存路径
	 */
	final String saveDir;

	/**
	 * 描述: 回调接口
	 */
	final ImageCallback callback;

	/**
	 * 描述: 文件下载操作
	 *
	 * @param url 等待保存的文件URL地址
	 * @param saveDir 本地的保存路径
	 * @param callback 回调接口
	 */
	FileDownloader(String url, String saveDir, ImageCallback callback) {
		this.url = url;
		this.saveDir = saveDir;
		this.callback = callback;
	}

	/**
	 * 描述: 执行操作
	 */
	@Override
	public void run() {
		HttpURLConnection conn = null;
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The shared headers are applied first, so the property set on the next line replaces
			// any shared header with the same key.
			HttpManager.addHttpURLConnectRequestProperty(conn, false);
			conn.setRequestProperty(strings[4], strings[5]);
			// Build.VERSION.SDK is a string, so it is parsed to compare with the Froyo API level
			// (8); only below that is a JVM system property set before connecting.
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
				System.setProperty(strings[3], strings[0]);
			}
			conn.connect();
			final int responseCode = conn.getResponseCode();
			Logger.v(strings[6], strings[2] + responseCode);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// getContentLength gives -1 when the server sends no length; that can never equal
				// a file size, so such a response always downloads.
				final long length = conn.getContentLength();
				Logger.v(strings[6], strings[1] + length);

				// 判断文件是否已经存在，如果存在，则仅当文件尺寸不同时覆盖它
				int position = url.lastIndexOf("");
				String fileName = url.substring(position + 1);
				File file = new File(saveDir, fileName);
				if (file.exists()) {
					// Reuse needs an exact, nonzero size match. A 2048-byte file with
					// Content-Length 2048 is returned at once, and finally still disconnects. A
					// 0-byte file with Content-Length 0 is recreated.
					if (file.length() == length && length != 0) {
						callback.onResult(true, file.getAbsolutePath());
						return;
					} else {
						file.delete();
						file.createNewFile();
					}
				} else {
					File dir = new File(saveDir);
					if (!dir.exists()) {
						// Creates missing parent directories so createNewFile has a directory to
						// create the file in.
						dir.mkdirs();
					}
					file.createNewFile();
				}

				is = conn.getInputStream();
				bis = new BufferedInputStream(is);
				fos = new FileOutputStream(file);
				// Copies in 1 KB chunks until read returns -1 at end of stream; only the first len
				// bytes of each chunk are written.
				byte[] buffer = new byte[1024];
				int len = 0;
				while((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				// Flushes buffered bytes before the path is handed to the callback.
				fos.flush();
				callback.onResult(true, file.getAbsolutePath());
			} else {
				callback.onResult(false, "");
			}
		} catch (Exception e) {
			Logger.d(strings[6], "", e);
			callback.onResult(false, "");
		} catch (AssertionError e) {
			Logger.d(strings[6], "", e);
			callback.onResult(false, "");
		} finally {
			// Each close has its own try, and its IOException is ignored, so one failing close
			// does not skip the later ones.
			if (null != fos) {
				try {
					fos.close();
				} catch (IOException e) {}
			}
			if (null != bis) {
				try {
					bis.close();
				} catch (IOException e) {}
			}
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return;
	}


    /**
     * Log tags, log prefixes and property names and values, filled once from encoded by the static
     * block when the class loads.
     */
    private static final String[] strings = new String[7];

    static {
        String[] encoded = new String[] {"", "", "", "", "", "", ""};
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    /**
     * 描述: 用五位循环密钥异或还原混淆的字符串
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // XORs each char with a key picked by its index modulo 5; for example index 7 gives 7
            // % 5 = 2, so key 111. Applying the same key again restores the char, and intern
            // returns the pooled instance.
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
