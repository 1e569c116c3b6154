/*
 * Static HTTP helpers built on HttpURLConnection: single-shot calls that return the response as a
 * string, a retrying GET that returns bytes, a multipart file upload, a background image download,
 * and a retrying upload that follows redirects and returns the status code. Most header names and
 * values, request methods, charsets and log texts are looked up by index in a string table that
 * the static initializer builds once at class load and that every method then only reads. Retrying
 * methods open a new connection for each attempt and disconnect it in a finally block. The four
 * single-shot string methods turn any exception into null. downloadCache and httpPost only pass
 * their arguments to a new HttpClient.
 */
package cn.jiguang.share.android.helper;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.jiguang.net.HttpUtils;
import cn.jiguang.share.android.net.HttpClient;
import cn.jiguang.share.android.net.KVPair;
import cn.jiguang.share.android.net.NetworkTimeOut;
import cn.jiguang.share.android.utils.AndroidUtils;
import cn.jiguang.share.android.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import javax.net.ssl.SSLPeerUnverifiedException;

public class HttpManager {

	// 编码后的字符串表, 类加载时解码
	private static final String[] STRINGS;

	static {
		String[] encoded = {
				"", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", ""
		};
		// Decodes entry by entry so that decoded[i] matches encoded[i]; every index used below
		// depends on this one-to-one order.
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			decoded[index] = decode(encoded[index]);
		}
		STRINGS = decoded;
	}

	// 按位置循环使用 5 个值对每个字符做异或
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 97;
					break;
				case 1:
					key = 100;
					break;
				case 2:
					key = 116;
					break;
				case 3:
					key = 89;
					break;
				default:
					key = 19;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * The lock is held only while the arguments are checked and the thread is started. The
	 * download runs in FileDownloader on a new thread, so this returns at once. An empty URL or a
	 * null saveDir makes the callback run right away on the caller's thread with false and an
	 * empty message.
	 */
	public synchronized static void downloadImage(String imageUrl,String saveDir,ImageCallback imageCallback) {
		Logger.v(STRINGS[26], STRINGS[54] + imageUrl);
		if(!TextUtils.isEmpty(imageUrl) && saveDir != null){
			String url = imageUrl.trim();
			new Thread(new FileDownloader(url, saveDir, imageCallback)).start();
		}else{
			imageCallback.onResult(false, "");
		}
	}

	/**
	 * Must be called before the connection connects, because HttpURLConnection rejects request
	 * settings after that. A null connection is logged and ignored. When doOutput is true, output
	 * and input are enabled and the method is taken from the table. A ProtocolException there is
	 * printed, and the remaining settings are still applied. The connect and read timeouts are 30
	 * seconds each.
	 */
	public static void addHttpURLConnectRequestProperty(HttpURLConnection conn, boolean doOutput) {
		if (conn == null) {
			Logger.e(STRINGS[26], STRINGS[58]);
			return;
		}
		try {
			if (doOutput) {
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestMethod(STRINGS[14]);
			}
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
		conn.setUseCaches(false);
		conn.setRequestProperty(STRINGS[37], STRINGS[16]);
		conn.setRequestProperty(STRINGS[59], STRINGS[13]);
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
	}

	/**
	 * 网络请求 url
	 * @param url path
	 * @param tryTimes int 重连次数
	 * @param interval long 重连时间
	 * @return byte[]
	 */
	public static byte[] httpGet(String url,int tryTimes,long interval){
		// Out-of-range values fall back instead of being clamped. tryTimes outside 1..10 becomes
		// 1, so 20 gives 1, not 10. interval outside 200..60000 ms becomes 2000.
		tryTimes = tryTimes < 1 || tryTimes > 10 ? 1 : tryTimes;

		interval = interval < 200 || interval > 60 * 1000 ? 2000 : interval;

		HttpURLConnection conn = null;
		InputStream inputStream = null;
		int length  = 0;
		byte[] buff = null;
		int retryCount = 0,responseCode = -1;

		Logger.d(STRINGS[26], STRINGS[49] + url);

		// Each pass opens a new connection. Only 200, 400 and 404 end the loop; any other code, or
		// an exception, leads to a retry. With tryTimes 3 and interval 2000 there are up to four
		// attempts, with waits of 2000, 4000 and 6000 ms between them.
		while (true) {
			boolean received = false;
			try {
				URL remoteUrl = new URL(url);

				conn = (HttpURLConnection) remoteUrl.openConnection();
				conn.setRequestProperty(STRINGS[42], STRINGS[43]);
				conn.addRequestProperty(STRINGS[45], STRINGS[47]);
				
				// Build.VERSION.SDK is the legacy string form of the API level, hence the parse.
				// Below API level 8, a system property from the table is set before the response
				// is requested.
				if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
					System.setProperty(STRINGS[23], STRINGS[1]);
				}
				
				// 获取 http response code
				responseCode = conn.getResponseCode();

				Logger.v(STRINGS[26], STRINGS[53] + responseCode);

				// ok
				if (HttpURLConnection.HTTP_OK == responseCode) {
					// getContentLength returns -1 when the server sends no length. That value
					// passes both checks below, so the body is returned as read.
					length = conn.getContentLength();
					inputStream = conn.getInputStream();
					if (null != inputStream) {
						buff = AndroidUtils.readInputStream(inputStream);
					}
					received = true;
				} else if (HttpURLConnection.HTTP_BAD_REQUEST == responseCode || HttpURLConnection.HTTP_NOT_FOUND == responseCode) {
					received = true;
				}

			} catch (SSLPeerUnverifiedException e) {
				Logger.ee(STRINGS[26], STRINGS[29]);
			} catch (Exception e) {
				Logger.d(STRINGS[26], STRINGS[0], e);
			} finally {
				if (null != inputStream) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
				if (null != conn) {
					conn.disconnect();
				}
			}

			// 400、404 之外的非 200 响应或出现异常时进入重试
			if (received) {
				try {
					if (HttpURLConnection.HTTP_OK == responseCode) {

						// A declared length of zero counts as no content. A shorter body counts as
						// truncated, e.g. a declared 500 with 320 bytes read returns null.
						if (0 == length) {
							Logger.d(STRINGS[26], STRINGS[50]);
							return null;
						}

						if (buff.length < length) {
							Logger.d(STRINGS[26], STRINGS[48]);
							return null;
						}

						return buff;

					} else if (HttpURLConnection.HTTP_BAD_REQUEST == responseCode) {
						Logger.d(STRINGS[26], STRINGS[52] + url);
						return null;
					} else if (HttpURLConnection.HTTP_NOT_FOUND == responseCode) {
						Logger.d(STRINGS[26], STRINGS[20] + url);
						return null;
					} else {
						Logger.d(STRINGS[26], STRINGS[34] + responseCode + STRINGS[10] + url);
						return null;
					}
				} catch (Exception e) {
					Logger.d(STRINGS[26], STRINGS[51], e);
					return null;
				}
			}

			// retryCount counts the retries already made, so the total number of attempts is
			// tryTimes + 1.
			if (retryCount >= tryTimes) {
				return null;
			}
			retryCount++;
			// check count -> sleep 后重试
			try {
				// Linear back-off: the wait grows with each retry. An interrupt only cuts the
				// sleep short, and the loop goes on.
				Thread.sleep(interval * retryCount);
			} catch (InterruptedException e) {
			}
		}
	}

	public static String downloadCache(Context cxt,String url,String dir,boolean doCache,NetworkTimeOut networkTimeOut) throws Throwable {
		// A new HttpClient is created for each call, and any failure reaches the caller as a
		// Throwable.
		return new HttpClient().download(cxt, url, dir, doCache, networkTimeOut);
	}
	
	public static <T> String httpPost(String url, ArrayList<KVPair<String>> hds,KVPair<T> json, ArrayList<KVPair<String>> params, NetworkTimeOut networkTimeOut)
			throws Throwable {
		// The arguments are reordered for post. params goes second and the headers go last, so
		// hds, which callers pass second here, arrives in post's fourth slot.
		return new HttpClient().post(url, params, json, hds, networkTimeOut);
	}

	/**
	 * post 请求
	 * @param url 请求地址
	 * @return 返回内容, 失败时为 null
	 */
	public static String httpPostWithUrl(String url) {
		InputStream in = null;
		try {

			URL stringUrl = new URL(url);
			// 打开连接
			HttpURLConnection con = (HttpURLConnection) stringUrl.openConnection();
			// Only a 10-second connect timeout is set. getInputStream sends the request. A status
			// that the connection treats as an error makes it throw, which the catch turns into
			// null.
			con.setConnectTimeout(1000*10);
			con.addRequestProperty(STRINGS[45], STRINGS[47]);
			con.setRequestProperty(STRINGS[42], STRINGS[43]);
			con.setRequestProperty(STRINGS[31], STRINGS[44]);

			con.setRequestMethod(STRINGS[14]);
			in = con.getInputStream();
			// 获取返回内容
			byte[] result = readAllBytes(in);

			if (result == null)
				return null;

			// The bytes are decoded with a charset named in the table. An unsupported name throws
			// and becomes null.
			return new String(result, STRINGS[46]);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * get 请求
	 * @param url 请求地址
	 * @return 返回内容, 失败时为 null
	 */
	public static String httpGetWithUrl(String url) {
		InputStream in = null;
		try {

			URL stringUrl = new URL(url);
			// 打开连接
			HttpURLConnection con = (HttpURLConnection) stringUrl.openConnection();
			con.setConnectTimeout(1000*10);
			con.addRequestProperty(STRINGS[45], STRINGS[47]);
			con.setRequestProperty(STRINGS[42], STRINGS[43]);
			con.setRequestProperty(STRINGS[31], STRINGS[44]);

			// Same steps as httpPostWithUrl except for the method entry taken from the table.
			con.setRequestMethod(STRINGS[55]);
			in = con.getInputStream();
			// 获取返回内容
			byte[] result = readAllBytes(in);

			if (result == null)
				return null;

			return new String(result, STRINGS[46]);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * post 文本
	 * @param url 请求地址
	 * @param text 发送的文本
	 * @return 返回内容, 失败时为 null
	 */
	public static String httpPostText(String url, String text) {
		InputStream in = null;
		try {

			URL stringUrl = new URL(url);
			// 打开连接
			HttpURLConnection con = (HttpURLConnection) stringUrl.openConnection();
			con.setConnectTimeout(1000*10);
			con.setDoOutput(true);
			con.addRequestProperty(STRINGS[45], STRINGS[47]);
			con.setRequestProperty(STRINGS[42], STRINGS[43]);
			con.setRequestProperty(STRINGS[31], STRINGS[56]);

			// 输出到服务器
			con.setRequestMethod(STRINGS[14]);
			// getBytes() uses the platform default charset, which is UTF-8 on Android, and the
			// length is counted in bytes: "中" counts as 3, not 1.
			byte[] body = text.getBytes();
			// Fixed-length mode must be set before connect(). After that, exactly body.length
			// bytes have to be written for the request to complete.
			con.setFixedLengthStreamingMode(body.length);
			con.connect();
			OutputStream os = con.getOutputStream();
			os.write(body);

			in = con.getInputStream();
			// 获取返回内容
			byte[] result = readAllBytes(in);

			if (result == null)
				return null;

			return new String(result, STRINGS[46]);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}

	/**
	 * 上传请求, 以 multipart 发送文件 f
	 * @param url 请求地址
	 * @param f 上传的文件
	 * @param partname 文件的表单字段名
	 * @return 返回内容, 失败时为 null
	 */
	public static String httpPostFile(String url, File f, String partname) {
		InputStream in = null;
		try {

			URL stringUrl = new URL(url);
			// 打开连接
			HttpURLConnection con = (HttpURLConnection) stringUrl.openConnection();
			con.setConnectTimeout(1000*10);
			con.setDoOutput(true);
			con.addRequestProperty(STRINGS[45], STRINGS[47]);
			con.setRequestProperty(STRINGS[42], STRINGS[43]);
			// A random UUID boundary makes it unlikely that the file's bytes contain the
			// delimiter.
			String boundary = UUID.randomUUID().toString();
			con.setRequestProperty(STRINGS[31], STRINGS[57] + boundary);

			// 输出到服务器
			con.setRequestMethod(STRINGS[14]);
			// The request is built from three byte arrays: a part header with the field and file
			// names, the whole file read into memory, and the closing delimiter. Their lengths are
			// summed so the exact size can be declared before connecting, e.g. 120 + 5000 + 44
			// declares 5164.
			byte[] head = (STRINGS[24] + boundary + STRINGS[17] + STRINGS[22] + partname + STRINGS[18] + f.getName()
					+ "\"" + STRINGS[17] + STRINGS[21] + STRINGS[17] + STRINGS[17]).getBytes();
			byte[] body = AndroidUtils.readInputStream(new FileInputStream(f));
			byte[] end = (STRINGS[17] + STRINGS[24] + boundary + STRINGS[24] + STRINGS[17]).getBytes();
			con.setFixedLengthStreamingMode(head.length + body.length + end.length);
			con.connect();
			OutputStream os = con.getOutputStream();
			os.write(head);
			os.write(body);
			os.write(end);

			in = con.getInputStream();
			// 获取返回内容
			byte[] result = readAllBytes(in);

			if (result == null)
				return null;

			return new String(result, STRINGS[46]);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes it, so callers need
     * not close it. An empty stream gives an empty array, never null. An IOException propagates to
     * the caller's catch.
     */
    private static byte[] readAllBytes(InputStream in) throws IOException {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int read = 0;
        byte[] buffer = new byte[1024];
        while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
        }

        in.close();
        return bytes.toByteArray();
}

	/**
	 * Uploads f through a connection obtained from HttpUtils with the context, and returns the
	 * HTTP status. A 200 returns 200, a 302 is followed by a recursive call, and other outcomes
	 * are retried up to a limit and then give -1.
	 */
	public int httpPostFile(Context cxt, String url, int maxRedirects, long interval, boolean followRedirects, File f, String partname) {
		int retCode = -1;

		Logger.v(STRINGS[26], STRINGS[32]);

		Logger.v(STRINGS[26],
				STRINGS[3] + url + "\n" + STRINGS[4] + (f != null ? f.getAbsolutePath() : f) + STRINGS[38]
						+ partname + STRINGS[41] + (f != null ? f.getName() : f) + STRINGS[33] + followRedirects);

		// The redirect call below passes 0, which is under 200, so its attempts wait 2000 ms.
		if (interval < 200 || interval > 60 * 1000)
			interval = 2 * 1000;

		HttpURLConnection conn = null;
		String newUrl = null;
		int responseCode = -1;
		InputStream inputStream = null;

		// One boundary serves every attempt of this call. The Content-Type header declares it, and
		// the body's delimiter lines repeat it.
		String boundary = UUID.randomUUID().toString();
		final String PREFIX = STRINGS[24], LINEND = STRINGS[17];
		final String CONTENT_TYPE = STRINGS[28];

		int retry = 0;
		do {
			boolean received = false;
			String result = null;
			try {
				// All request settings must come before getOutputStream or getResponseCode, either
				// of which connects.
				conn = HttpUtils.getHttpURLConnectionWithProxy(cxt,url);
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod(STRINGS[14]);
				
				conn.setRequestProperty(STRINGS[12], STRINGS[13]);
				
				conn.addRequestProperty(STRINGS[37], STRINGS[16]);
				
				if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
					System.setProperty(STRINGS[23], STRINGS[1]);
				}
				
				conn.setInstanceFollowRedirects(followRedirects);
				
				Logger.v(STRINGS[26], STRINGS[25] + f);
				if (f != null) {// 将文件和数据以流的形式写入RUL
					conn.setRequestProperty(STRINGS[31], CONTENT_TYPE + STRINGS[5] + boundary);
					OutputStream outputStream = conn.getOutputStream();
					
					DataOutputStream ds = new DataOutputStream(outputStream);
					StringBuffer sb = new StringBuffer();
					sb.append(PREFIX);
					sb.append(boundary);
					sb.append(LINEND);
					sb.append(STRINGS[22] + partname + STRINGS[18]
							+ f.getName() + "" + LINEND);
					sb.append(STRINGS[21] + LINEND);
					sb.append(LINEND);
					ds.write(sb.toString().getBytes());
					// The file is streamed in 1024-byte chunks instead of being loaded whole, and
					// the finally closes it even if a write fails.
					InputStream is = new FileInputStream(f);
					byte[] bytes = new byte[1024];
					int len = 0;
					try {
						while ((len = is.read(bytes)) != -1) {
							ds.write(bytes, 0, len);
						}
					} finally {
						is.close();
					}
					ds.write(LINEND.getBytes());
					// 请求结束标志
					byte[] endData = (PREFIX + boundary + PREFIX + LINEND).getBytes();
					ds.write(endData);
					ds.flush();

					// 关闭流
					ds.close();
				}

				// 获取 http response code
				responseCode = conn.getResponseCode();
				Logger.v(STRINGS[26], STRINGS[7] + responseCode);
				// A 302 is handled here whatever followRedirects is. A header from the table gives
				// the next URL, and the method recurses with one fewer redirect. With maxRedirects
				// 1, redirects are followed at 1 and 0, and a third 302 returns -1. Because the
				// return sits inside try, this attempt's connection is disconnected only after the
				// recursive call finishes.
				if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
					newUrl = conn.getHeaderField(STRINGS[36]);

					Logger.v(STRINGS[26], STRINGS[9] + newUrl);

					if (maxRedirects >= 0)
						return httpPostFile(cxt, newUrl, maxRedirects - 1, 0, followRedirects, f, partname);
					else
						return -1;
				}

				// ok
				if (HttpURLConnection.HTTP_OK == responseCode) {
					// The body is read and decoded, and received marks the attempt as a success.
					inputStream = conn.getInputStream();
					result = new String(AndroidUtils.readInputStream(inputStream), STRINGS[13]);
					received = true;
				}

			} catch (SSLPeerUnverifiedException e) {
				Logger.e(STRINGS[26], STRINGS[29]);
			} catch (Exception e) {
				Logger.d(STRINGS[26], STRINGS[0], e);
			} catch (AssertionError e) {
				Logger.e(STRINGS[26], STRINGS[35] + e.toString());
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (conn != null)
					conn.disconnect();
			}

			// 非 200 响应或出现异常时进入重试
			if (received) {
				String errorMsg = null;
				if (responseCode >= 200 && responseCode < 300) {
					try {
						if (null == result) {
							Logger.d(STRINGS[26], STRINGS[27], null);
							errorMsg = STRINGS[11];
						}
					} catch (Exception e) {
						Logger.v(STRINGS[26], STRINGS[19], e);
						errorMsg = STRINGS[11];
					}
				} else if (responseCode >= 400 && responseCode < 500) {
					if (HttpURLConnection.HTTP_BAD_REQUEST == responseCode) {
						Logger.d(STRINGS[26], STRINGS[30] + url);
						errorMsg = STRINGS[2];
					} else if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
						Logger.d(STRINGS[26], STRINGS[40] + url);
						errorMsg = STRINGS[11];
					} else if (HttpURLConnection.HTTP_NOT_FOUND == responseCode) {
						Logger.d(STRINGS[26], STRINGS[20] + url);
						errorMsg = STRINGS[11];
					} else if (HttpURLConnection.HTTP_NOT_ACCEPTABLE == responseCode) {
						Logger.d(STRINGS[26], STRINGS[6] + url);
						errorMsg = STRINGS[11];
					} else if (HttpURLConnection.HTTP_CLIENT_TIMEOUT == responseCode) {
						Logger.d(STRINGS[26], STRINGS[8] + url);
						errorMsg = STRINGS[11];
					} else if (HttpURLConnection.HTTP_CONFLICT == responseCode) {
						Logger.d(STRINGS[26], STRINGS[15] + url);
						errorMsg = STRINGS[11];
					}
				} else if (responseCode >= 500 && responseCode < 600) {
					Logger.d(STRINGS[26], STRINGS[39] + responseCode + STRINGS[10] + url);
					errorMsg = STRINGS[11];
				} else {
					Logger.d(STRINGS[26], STRINGS[34] + responseCode + STRINGS[10] + url);
					errorMsg = STRINGS[11];
				}
				// received is set only for a 200, so this always returns 200.
				return responseCode;
			}

			// A 404 stops at once. retry++ compares before it increments, so the check fails at 0,
			// 1 and 2 and succeeds at 3: at most four attempts. Failure returns retCode, which
			// stays -1.
			if (responseCode == HttpURLConnection.HTTP_NOT_FOUND || retry++ >= 3) {
				return retCode;
			}

			// Before waiting, a lost network connection ends the call with -1 instead of using up
			// the remaining retries.
			if (responseCode != HttpURLConnection.HTTP_OK)
				if (!AndroidUtils.isConnected(cxt))
					return retCode;

			try {
				// A fixed wait between attempts, unlike httpGet's growing one. An interrupt only
				// shortens it.
				Thread.sleep(interval);
			} catch (InterruptedException e) {
			}
		} while (true);
	}
}
