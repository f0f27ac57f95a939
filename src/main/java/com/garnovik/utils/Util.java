/*
 * Helpers for payment requests: a random nonce, a timestamp in seconds, a local IPv4 lookup, and a
 * client capability check. An XML round trip is also provided: toXml builds the body, httpPost
 * sends it, and decodeXml turns the answer into a flat name-to-text map. httpPost and decodeXml
 * report failure by returning empty results instead of throwing, so callers must check for an
 * empty array or map.
 */
package com.garnovik.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.garnovik.http.HttpRequest;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.xmlpull.v1.XmlPullParser;

/**
 * 微信支付下单用到的工具方法
 */
public class Util {

	/** 32位随机串 */
	public static String genNonceStr() {
		// A random UUID without its four hyphens leaves 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** 当前时间（秒） */
	public static long genTimeStamp() {
		// Integer division drops the milliseconds, so 1700000000999 ms gives 1700000000.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 本机第一个非回环 IPv4 地址，没有时返回 null
	 */
	public static String getMoblieIp(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// A 4-byte address is IPv4. 16-byte IPv6 addresses are skipped, and so are
					// loopback addresses.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 微信已安装且支持支付接口
	 */
	public static boolean isWXAppInstalledAndSupported(Context context, IWXAPI api) {
		// Both checks must pass; an installed client that lacks the payment API gives false.
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	/**
	 * POST entity，返回应答内容；失败时返回空数组。entity 按 ISO-8859-1 写出
	 * （调用方已把中文转成 ISO-8859-1 字符串，写出的即是 UTF-8 字节）
	 */
	public static byte[] httpPost(String url, String entity) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml");
			OutputStream os = conn.getOutputStream();
			os.write(entity.getBytes("ISO-8859-1"));
			os.close();
			// A non-200 status returns the same empty array as an exception, so callers see only
			// an empty result.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return new byte[0];
			}
			return HttpRequest.readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[0];
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 参数拼成 &lt;xml&gt;&lt;name&gt;value&lt;/name&gt;...&lt;/xml&gt;
	 */
	public static String toXml(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder("<xml>");
		for (NameValuePair param : params) {
			sb.append('<').append(param.getName()).append('>');
			// Values are HTML-escaped, so a&b becomes a&amp;b. Names are inserted as given.
			sb.append(TextUtils.htmlEncode(param.getValue()));
			sb.append("</").append(param.getName()).append('>');
		}
		return sb.append("</xml>").toString();
	}

	/**
	 * 解析 &lt;xml&gt; 下各元素的文本；内容为空或格式错误时返回空 Map
	 */
	public static Map<String, String> decodeXml(String content) {
		Map<String, String> xml = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Depth 1 is the root element, so only its descendants become entries.
				if (event == XmlPullParser.START_TAG && parser.getDepth() > 1) {
					// nextText reads the element's text and moves to its end tag. A repeated name
					// keeps the last value. An element with child elements makes nextText throw,
					// which empties the whole result.
					xml.put(parser.getName(), parser.nextText());
				}
			}
		} catch (Exception e) {
			// On any parse error, entries already read are discarded, not returned partially.
			return new HashMap<String, String>();
		}
		return xml;
	}
}
