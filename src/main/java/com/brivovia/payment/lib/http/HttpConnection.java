/*
 * Sends HTTP GET, HEAD and POST requests for the payment library, through Apache HttpClient
 * instances from createHttpClient or through HttpsURLConnection. Results are reported mostly
 * through statusCode and lastStatusCode, not exceptions. Each request builds its own client with
 * proxy, timeout and gzip handling, runs once, then shuts the client's connection manager down.
 * The GET methods follow redirects by calling themselves again. The POST paths publish their live
 * client or connection in volatile fields, so cancel() on another thread can set the aborted flag
 * and tear them down; each request's finally block resets that shared state.
 */
package com.brivovia.payment.lib.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;

import com.brivovia.common.settings.DefaultConfig;
import com.brivovia.payment.lib.global.GlobalVars;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.net.NetworkUtils;
import com.brivovia.payment.lib.util.QueryStringBuilder;
import com.brivovia.payment.sdk.NativeApi;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.crypto.IllegalBlockSizeException;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpConnection {
	public static final String LOG_TAG = "HttpConnection";
	/**
	 * Negative codes cannot collide with real HTTP statuses. This is also the initial value of
	 * lastStatusCode, so it reads as "no network" until a response arrives.
	 */
	public static final int STATUS_NO_NETWORK = -1;
	/**
	 * 表示通过HTTP协议访问资源时，产生了IO错误或其他异常。
	 */
	public static final int STATUS_ERROR = -2;

	public static final int STATUS_INTERRUPTED = -3;

	/**
	 * 表示通过HTTP协议访问资源时，连接被中止(Aborted)了。
	 */
	public static final int STATUS_ABORTED = -4;

	protected static final String ACCEPT_ENCODING_HEADER = "Accept-Encoding";
	protected static final String CONTENT_TYPE_HEADER = "content-type";
	protected static final String GZIP_ENCODING = "gzip";
	protected static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";

	private static final int SHORT_TIMEOUT_MS = 20000; // 20 second
	private static final int LONG_TIMEOUT_MS = 40000; // 40 second

	private static final String CHARSET_UTF8 = "UTF-8";
	private static final String LOCATION_HEADER = "location";
	private static final String HTTP_LOG_TAG = "HttpConnection";

	/**
	 * The same verifier is installed on the HttpClient socket factory and on each
	 * HttpsURLConnection, so both transports check host names alike.
	 */
	private static X509HostnameVerifier HOSTNAME_VERIFIER = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

	/**
	 * Used as both the connect and the read timeout: 40 s whenever NetworkUtils reports that a
	 * proxy is needed, otherwise 20 s.
	 */
	public static int getTimeout(Context mContext) {
		return NetworkUtils.needsProxy(mContext) ? LONG_TIMEOUT_MS : SHORT_TIMEOUT_MS;
	}

	protected String userAgent = "";
	protected HttpHost proxy = null;
	protected Context context = null;

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Unlike getStatusCode, this only ever holds a status from a response that actually arrived,
	 * so it survives later failed requests.
	 */
	public int getLastStatusCode() {
		return lastStatusCode;
	}

	/**
	 * Overwritten by every request, including failures, with either an HTTP status or one of the
	 * negative STATUS_ constants.
	 */
	protected int statusCode;

	private String redirectUrl = null;
	private int lastStatusCode = STATUS_NO_NETWORK;
	/**
	 * The volatile fields are read by cancel() from another thread. connection is set only by
	 * postByUrlConnection and client only by postByHttpClient; both are cleared in those methods'
	 * finally blocks.
	 */
	private volatile HttpsURLConnection connection = null;
	private volatile HttpClient client = null;
	private volatile boolean aborted = false;

	/**
	 * The proxy is read once here. GET and HEAD later overwrite the proxy that applyProxy set with
	 * this stored value whenever it is non-null.
	 */
	public HttpConnection() {
		context = GlobalVars.context;
		proxy = NetworkUtils.getHttpProxy(context);
	}

	public HttpConnection(String userAgent) {
		this();
		this.userAgent = userAgent;
	}

	/**
	 * Only getStringWithRedirect's 3xx branch writes this field; getStringByGet uses a local
	 * variable of the same name.
	 */
	public boolean hasRedirectUrl() {
		return redirectUrl != null;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	/**
	 * Returns the body with every line terminated by "\r\n", whatever the server used. Returns ""
	 * without a network; after a failure it returns whatever was read before the error. Cookies
	 * from the WebView cookie store are sent, and received cookies are copied back into it.
	 */
	public String getStringByGet(String url,
			HashMap<String, String> queryParamsDict) {
		String strBody = "";
		Context mContext = context;

		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			statusCode = STATUS_NO_NETWORK;
			return strBody;
		}

		StringBuilder strBufBody = new StringBuilder();
		HttpResponse response = null;
		HttpClient httpClient = null;
		BufferedReader bufReader = null;
		String redirectUrl = "";
		boolean readFailed = false;

		// The query string is built and https URLs get an explicit :443 before logging and
		// sending.
		String urlAddr = this.buildUrlWithParams(url, queryParamsDict);
		Logs.d("getBodyStrByGet", urlAddr);
		try {
			httpClient = createHttpClient(mContext, userAgent);
			HttpParams params = httpClient.getParams();
			if (proxy != null) {
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				Logs.d("getBodyStrByGet", proxy.getHostName() + ","
						+ proxy.getPort());

			} else {
				Logs.d("getBodyStrByGet", "proxy is null");
			}
			if (userAgent.length() > 0) {
				params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
				Logs.d("getBodyStrByGet", "User-agent :" + userAgent);
			} else {
				Logs.d("getBodyStrByGet", "User-agent null");
			}

			HttpGet httpget = new HttpGet(urlAddr);
			httpget.addHeader("Accept", "*/*");

			// setHeader replaces any earlier value, and the request interceptor then sees the
			// header and adds no second copy.
			httpget.setHeader(ACCEPT_ENCODING_HEADER, GZIP_ENCODING);

			String cookie = this.getCookie(urlAddr);

			if (cookie != null && cookie.length() > 0) {
				httpget.setHeader("Cookie", cookie);
			}

			response = httpClient.execute(httpget);
			HttpEntity entity = response.getEntity();

			// The entity stream is already gunzipped by the response interceptor when the server
			// sent gzip; characters are decoded with the platform default charset.
			bufReader = new BufferedReader(new InputStreamReader(
					entity.getContent()), 1024);

			String strLine = null;
			while ((strLine = bufReader.readLine()) != null) {
				strBufBody.append(strLine);
				strBufBody.append("\r\n");
			}
			// The cast holds because createHttpClient returns a DefaultHttpClient.
			this.syncCookies(urlAddr, (DefaultHttpClient) httpClient);

			// RedirectResolver judges from the body, the response and the current URL; a non-empty
			// answer triggers another GET below.
			redirectUrl = RedirectResolver.resolve(strBufBody.toString(), response,
					urlAddr);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
			// ClientProtocolException is an IOException too, but the earlier catch takes it, so
			// only plain I/O errors mark the read as failed.
			readFailed = true;
		} catch (IllegalStateException e) {
		} catch (Exception e) {
		} finally {
			if (response != null) {
				// The response status is recorded first so lastStatusCode keeps the real code even
				// when the read failure below turns statusCode into STATUS_ERROR.
				statusCode = response.getStatusLine().getStatusCode();
				lastStatusCode = statusCode;
			} else {
				statusCode = STATUS_ERROR;
			}
			// A body cut short by a read error is a failure, not the response's status.
			if (readFailed) {
				statusCode = STATUS_ERROR;
			}
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		Logs.d("getBodyStrByGet", strBufBody.toString());

		if (redirectUrl != null && redirectUrl.length() > 0) {
			// The follow-up call drops the original query parameters and overwrites statusCode, so
			// the caller sees the body and status of the last hop.
			return getStringByGet(redirectUrl, new HashMap<String, String>());
		}
		return strBufBody.toString();
	}

	/**
	 * Same flow as getStringByGet, except that HttpClient's automatic redirects are off, so 3xx
	 * responses reach this code. No cookies are sent or synced here.
	 */
	public String getStringWithRedirect(String url,
			HashMap<String, String> queryParamsDict) {
		String strBody = "";
		Context mContext = this.context;

		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			statusCode = STATUS_NO_NETWORK;
			return strBody;
		}

		StringBuilder strBufBody = new StringBuilder();
		HttpResponse response = null;
		HttpClient httpClient = null;
		BufferedReader bufReader = null;
		String redirectUrl = "";
		boolean readFailed = false;

		String urlAddr = this.buildUrlWithParams(url, queryParamsDict);

		Logs.d("getBodyStrWithRedirect", urlAddr);

		try {
			httpClient = createHttpClient(mContext, userAgent);

			HttpParams params = httpClient.getParams();
			// Without this, HttpClient would follow the redirect itself and the 301/302/303/307
			// cases below would never be seen.
			HttpClientParams.setRedirecting(params, false);
			if (proxy != null) {
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				Logs.d("getBodyStrWithRedirect", proxy.getHostName() + ","
						+ proxy.getPort());

			} else {
				Logs.d("getBodyStrWithRedirect", "proxy is null");
			}
			if (userAgent.length() > 0) {
				params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
				Logs.d("getBodyStrWithRedirect", "User-agent :" + userAgent);

			} else
				Logs.d("getBodyStrWithRedirect", "User-agent null");

			HttpGet httpget = new HttpGet(urlAddr);
			httpget.addHeader("Accept", "*/*");

			httpget.setHeader(ACCEPT_ENCODING_HEADER, GZIP_ENCODING);

			response = httpClient.execute(httpget);

			Logs.d("getBodyStrWithRedirect", "getStatusLine = "
					+ response.getStatusLine().toString());

			HttpEntity entity = response.getEntity();

			bufReader = new BufferedReader(new InputStreamReader(
					entity.getContent()), 1024);

			String strLine = null;
			while ((strLine = bufReader.readLine()) != null) {
				strBufBody.append(strLine);
				strBufBody.append("\r\n");
			}
			redirectUrl = RedirectResolver.resolve(strBufBody.toString(), response,
					urlAddr);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
			readFailed = true;
		} catch (IllegalStateException e) {
		} catch (Exception e) {
		} finally {
			if (response != null) {
				statusCode = response.getStatusLine().getStatusCode();
				lastStatusCode = statusCode;
			} else {
				statusCode = STATUS_ERROR;
			}
			// A body cut short by a read error is a failure, not the response's status.
			if (readFailed) {
				statusCode = STATUS_ERROR;
			}
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		Logs.d("getBodyStrWithRedirect", strBufBody.toString());

		switch (statusCode) {
		case HttpStatus.SC_MOVED_PERMANENTLY:
		case HttpStatus.SC_MOVED_TEMPORARILY:
		case HttpStatus.SC_SEE_OTHER:
		case HttpStatus.SC_TEMPORARY_REDIRECT:
			Header[] headers = response.getHeaders(LOCATION_HEADER);
			for (Header header : headers) {
				this.redirectUrl = header.getValue();
				Logs.d("getBodyStrWithRedirect", "redirectUrl = "
						+ this.redirectUrl);
			}
			// The connection manager is shut down before recursing, because the recursive call
			// builds a new client and this one would otherwise stay open.
			httpClient.getConnectionManager().shutdown();
			return getStringWithRedirect(this.redirectUrl,
					new HashMap<String, String>());
		default:
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		// When no 3xx status came back, RedirectResolver's answer from the body decides whether to
		// follow.
		if (redirectUrl != null && redirectUrl.length() > 0) {
			return getStringWithRedirect(redirectUrl,
					new HashMap<String, String>());
		}
		return strBufBody.toString();

	}

	/**
	 * Returns the HEAD response, or null if the request threw.
	 */
	public HttpResponse getHeadResponse(String url) {
		Context mContext = this.context;
		HttpResponse response = null;

		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			// Unlike the GET methods this does not return early; the finally block below replaces
			// this value with the response status or STATUS_ERROR.
			statusCode = STATUS_NO_NETWORK;
		}

		if (url != null) {
			url = normalizeHttpsUrl(url);
		}

		StringBuilder strBufBody = new StringBuilder();

		Logs.d("getResponseByHead", url);
		DefaultHttpClient httpClient = null;
		try {
			httpClient = createHttpClient(mContext, userAgent);
			HttpParams params = httpClient.getParams();
			if (proxy != null) {
				params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				Logs.d("getResponseByHead", proxy.getHostName() + ","
						+ proxy.getPort());

			} else {
				Logs.d("getResponseByHead", "proxy is null");
			}
			if (userAgent.length() > 0) {
				params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
				Logs.d("getResponseByHead", "User-agent :" + userAgent);
			} else {
				Logs.d("getResponseByHead", "User-agent null");
			}

			HttpHead httpHead = new HttpHead(url);
			httpHead.setHeader(ACCEPT_ENCODING_HEADER, GZIP_ENCODING);

			response = httpClient.execute(httpHead);

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (IllegalStateException e) {
		} catch (Exception e) {
		} finally {
			if (response != null) {
				statusCode = response.getStatusLine().getStatusCode();
				lastStatusCode = statusCode;
			} else {
				statusCode = STATUS_ERROR;
			}
			// The connection manager is shut down before returning, also when the request failed,
			// so callers should read only the status line and headers.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		Logs.d("getResponseByHead", strBufBody.toString());
		return response;

	}

	/**
	 * Queries ConnectivityManager directly and is true only when an active network exists and is
	 * CONNECTED. The request methods use NetworkUtils instead.
	 */
	public boolean isNetworkConnected() {
		boolean status = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null)
			status = info.getState() == NetworkInfo.State.CONNECTED;
		return status;
	}

	/**
	 * Picks the transport by API level, parsed from the string Build.VERSION.SDK. From GINGERBREAD
	 * up, HttpsURLConnection is always used. Below it, HttpClient is used when a proxy is needed
	 * or the level is at most ECLAIR_MR1; otherwise HttpsURLConnection is used. For example, an
	 * SDK value of "10" goes straight to postByUrlConnection.
	 */
	public byte[] postData(String url, Map<String, String> data)
			throws ClientProtocolException, IOException {

		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
			return postByUrlConnection(url,
					QueryStringBuilder.build(data).getBytes());
		}
		if (NetworkUtils.needsProxy(context)) {
			return postByHttpClient(url, data);
		} else if (Integer.parseInt(Build.VERSION.SDK) <= Build.VERSION_CODES.ECLAIR_MR1) {
			return postByHttpClient(url, data);
		}
		return postByUrlConnection(url, QueryStringBuilder.build(data).getBytes());
	}

	public byte[] postSignedData(String url, Map<String, String> data)
			throws IllegalBlockSizeException, ClientProtocolException,
			IOException {
		// The map becomes a flat JSON object whose keys and values are the map's strings.
		JSONObject d = new JSONObject(data);
		// Start time for the duration reported in the success or failure event.
		long time0 = System.currentTimeMillis();

		// Requests to DefaultConfig.logUrl skip event logging, so uploading log events does not
		// itself produce more events.
		if (!DefaultConfig.logUrl.equals(url)) {
			Logs.logEvent(LOG_TAG, "network",
					"rs=start&service="
							+ data.get("service")
					+ "&url=" + URLEncoder.encode(url, CHARSET_UTF8));
		}

		// 安全数据通讯协议

		// 2 0至10000000
		int requestId = new Random().nextInt(10000001);
		// 3加密json字符串
		byte[] jsonEncryptBuf = NativeApi.signData(requestId,
				d.toString().getBytes(CHARSET_UTF8), 0);

		// The signed payload travels as the single form field "d" through postByHttpClient,
		// whatever the API level.
		HashMap<String, String> p = new HashMap<String, String>();
		// A null result from signData means nothing is sent and the method returns null.
		if (jsonEncryptBuf != null) {
			String jsonString = new String(jsonEncryptBuf, CHARSET_UTF8);

			p.put("d", jsonString);

			// 服务器验证加密数据
			byte[] reply = postByHttpClient(url, p);

			// A null or empty reply returns null without logging a success or failure event.
			if (null != reply && reply.length > 0)// 返回的数据
			{
				// 4解密返回数据包
				reply = NativeApi.vaildData(requestId, reply, 0);
				if (!DefaultConfig.logUrl.equals(url)) {
					long cost = System.currentTimeMillis() - time0;
					// Success is judged by the length of the verified reply, and the logged code
					// is statusCode from the POST just made.
					if (reply.length > 0) {
						Logs.logEvent(LOG_TAG,
								"network",
								"rs=succ&service="
										+ data.get("service")
										+ "&url="
										+ URLEncoder.encode(url, CHARSET_UTF8)
										+ "&code=" + statusCode + "&duration="
										+ cost);

					} else {
						Logs.logEvent(LOG_TAG,
								"network",
								"rs=fail&service="
										+ data.get("service")
										+ "&url="
										+ URLEncoder.encode(url, CHARSET_UTF8)
										+ "&code=" + statusCode + "&duration="
										+ cost);
					}
				}
				return reply;
			}

		}

		return null;
	}

	/**
	 * Posts the map as a UTF-8 url-encoded form using HTTP/1.0. Returns the response bytes, or
	 * null when there is no network or the request was cancelled. Failures other than cancellation
	 * are rethrown after the finally block has set STATUS_ERROR.
	 */
	private byte[] postByHttpClient(String url, Map<String, String> data)
			throws ClientProtocolException, IOException {
		HttpResponse response = null;
		byte[] resultBytes = null;

		Context mContext = this.context;
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			statusCode = STATUS_NO_NETWORK;
			return resultBytes;
		}

		try {
			// Published in the field so cancel() can shut its connection manager down mid-request,
			// which makes execute or the body read throw an IOException.
			client = createHttpClient(this.context, userAgent);

			HttpPost httppost = new HttpPost(url);
			httppost.setHeader(ACCEPT_ENCODING_HEADER, GZIP_ENCODING);
			HttpProtocolParams.setVersion(httppost.getParams(),
					HttpVersion.HTTP_1_0);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// A null map sends an empty form body.
			if (data != null) {
				Set<String> keys = data.keySet();
				for (Iterator<String> iter = keys.iterator(); iter.hasNext();) {
					String key = iter.next();
					nvps.add(new BasicNameValuePair(key, data.get(key)));
				}
			}
			HttpEntity reqData = new UrlEncodedFormEntity(nvps, CHARSET_UTF8);
			httppost.setEntity(reqData);

			// If cancel() already ran, no request is sent; the finally block then reports
			// STATUS_ABORTED.
			if (!aborted) {
				response = client.execute(httppost);
				HttpEntity entity = response.getEntity();
				resultBytes = EntityUtils.toByteArray(entity);
				client.getConnectionManager().shutdown();
			}
		} catch (ClientProtocolException e) {
			// Once aborted is set, the exception is the expected effect of cancel() and becomes
			// STATUS_ABORTED with a null result instead of propagating.
			if (aborted) {
				Logs.d("getBodyStrByPostHttpClient", "主动断开HTTP连接");
				statusCode = STATUS_ABORTED;
				resultBytes = null;
			} else {
				throw e;
			}
		} catch (IOException e) {
			if (aborted) {
				Logs.d("getBodyStrByPostHttpClient", "主动断开HTTP连接");
				statusCode = STATUS_ABORTED;
				resultBytes = null;
			} else {
				throw e;
			}
		} finally {
			// The finally block runs after the catch, so without the abort re-check below,
			// STATUS_ERROR would replace the STATUS_ABORTED set there whenever no response
			// arrived.
			if (response != null) {
				statusCode = response.getStatusLine().getStatusCode();
				lastStatusCode = statusCode;
			} else {
				statusCode = STATUS_ERROR;
			}
			// 终止标志复位，确保对下一次请求无影响
			if (aborted) {
				statusCode = STATUS_ABORTED;
				resultBytes = null;
			}
			aborted = false;
			connection = null;
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
			// Cleared so a later cancel() does not shut down a client that has already finished.
			client = null;
		}
		return resultBytes;
	}

	/**
	 * Builds a DefaultHttpClient with plain http on port 80 and https on port 443. If the https
	 * socket factory cannot be built, the exception is printed and only http is registered.
	 * Connect and read timeouts come from getTimeout, any proxy from applyProxy, and interceptors
	 * request gzip and unwrap gzip responses.
	 */
	protected static DefaultHttpClient createHttpClient(Context context,
			String userAgent) {

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// Loading with null creates an empty key store, which is only handed to the superclass
			// constructor.
			trustStore.load(null, null);
			SSLSocketFactory socketFactory = new TrustAllSocketFactory(
					trustStore);
			socketFactory.setHostnameVerifier(HOSTNAME_VERIFIER);
			registry.register(new Scheme("https", socketFactory, 443));
		} catch (Exception e) {
			e.printStackTrace();
		}

		final HttpParams params = new BasicHttpParams();
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
				registry);

		// The GET and HEAD methods set the same user agent again on the client params.
		if (userAgent.length() > 0)
			params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);

		HttpConnectionParams.setConnectionTimeout(params, getTimeout(context));
		HttpConnectionParams.setSoTimeout(params, getTimeout(context));

		DefaultHttpClient httpClient = new DefaultHttpClient(ccm, params);
		applyProxy(httpClient, context);
		// For gzip compress
		httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
			@Override
			public void process(HttpRequest request, HttpContext context)
					throws HttpException, IOException {
				// Added only when absent, so callers that set the header themselves keep a single
				// value.
				if (!request.containsHeader(ACCEPT_ENCODING_HEADER)) {
					request.addHeader(ACCEPT_ENCODING_HEADER, GZIP_ENCODING);
				}
			}
		});

		// For gzip decompress
		httpClient.addResponseInterceptor(new HttpResponseInterceptor() {
			@Override
			public void process(HttpResponse response, HttpContext context)
					throws HttpException, IOException {
				// Responses without an entity, such as HEAD responses, pass through unchanged.
				final HttpEntity entity = response.getEntity();
				if (entity == null) {
					return;
				}
				final Header ceheader = entity.getContentEncoding();
				// Any Content-Encoding element named gzip in any letter case, such as "GZIP",
				// wraps the entity once and stops, so callers always read decompressed bytes.
				if (ceheader != null) {
					HeaderElement[] codecs = ceheader.getElements();
					for (int i = 0; i < codecs.length; i++) {
						if (codecs[i].getName()
								.equalsIgnoreCase(GZIP_ENCODING)) {
							response.setEntity(new GzipEntity(response
									.getEntity()));
							return;
						}
					}
				}
			}
		});

		return httpClient;
	}

	/**
	 * Writes the raw bytes as a form POST and returns the response body. The URL must be https,
	 * since the opened connection is cast to HttpsURLConnection.
	 */
	private byte[] postByUrlConnection(String url, byte[] data)
			throws ClientProtocolException, IOException {
		byte[] resultBytes = null;

		Context mContext = this.context;
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			statusCode = STATUS_NO_NETWORK;
			return resultBytes;
		}

		try {
			URL postUrl = new URL(url);

			// Published so cancel() can disconnect it from another thread.
			connection = (HttpsURLConnection) postUrl.openConnection();
			connection.setConnectTimeout(getTimeout(mContext));
			connection.setReadTimeout(getTimeout(mContext));
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestProperty("Content-Type",
					FORM_CONTENT_TYPE);

			// These are process-wide system properties: turning keep-alive off and setting or
			// clearing the proxy affects every URL connection in the process, not just this one.
			System.setProperty("http.keepAlive", "false");
			if (NetworkUtils.needsProxy(this.context)) {
				String proxy = NetworkUtils.getProxyHost(this.context);
				if (proxy != null) {
					System.setProperty("http.proxyHost", proxy);
					System.setProperty("http.proxyPort",
							String.valueOf(NetworkUtils.getProxyPort(this.context)));
				} else {
					System.clearProperty("http.proxyHost");
					System.clearProperty("http.proxyPort");
				}
			} else {
				System.clearProperty("http.proxyHost");
				System.clearProperty("http.proxyPort");
			}

			// The SSL context uses the platform default key and trust managers, together with the
			// shared hostname verifier.
			SSLContext sslContext = createTrustAllSslContext();
			connection.setSSLSocketFactory(sslContext.getSocketFactory());
			connection.setHostnameVerifier(HOSTNAME_VERIFIER);

			connection.connect();

			// A cancel() that lands after connect() but before this check skips writing the body.
			if (!aborted) {
				DataOutputStream out = new DataOutputStream(
						connection.getOutputStream());
				out.write(data);
				out.flush();
				// The status is read before the body so it is recorded even when getInputStream
				// throws, which HttpURLConnection does for error statuses; in that case the
				// IOException is rethrown and statusCode keeps the HTTP code.
				statusCode = connection.getResponseCode();
				lastStatusCode = statusCode;
				out.close();
				resultBytes = readStream(connection.getInputStream());
				connection.disconnect();
			}
		} catch (ClientProtocolException e) {
			if (aborted) {
				Logs.d("getBodyStrByPostHttpUrlConnection", "主动断开HTTP连接");
				statusCode = STATUS_ABORTED;
				resultBytes = null;
			} else {
				throw e;
			}
		} catch (IOException e) {
			if (aborted) {
				Logs.d("getBodyStrByPostHttpUrlConnection", "主动断开HTTP连接");
				statusCode = STATUS_ABORTED;
				resultBytes = null;
			} else {
				throw e;
			}
		} catch (KeyManagementException e) {
			// These two exceptions end the method with a null result without setting statusCode,
			// so it keeps its earlier value.
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} finally {
			// 终止标志复位，确保对下一次请求无影响
			if (aborted) {
				statusCode = STATUS_ABORTED;
				resultBytes = null;
			}
			aborted = false;
			// Disconnecting here also covers the exception paths, where the disconnect above never
			// ran.
			if (connection != null) {
				connection.disconnect();
			}
			connection = null;
			client = null;
		}

		return resultBytes;

	}

	/**
	 * Null key and trust managers make SSLContext.init fall back to the platform defaults; only
	 * the random source is supplied explicitly.
	 */
	public static SSLContext createTrustAllSslContext()
			throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext sc = SSLContext.getInstance("SSL");
		sc.init(null, null, new SecureRandom());
		return sc;
	}

	/**
	 * Apache SSLSocketFactory subclass whose two createSocket overrides return sockets from its
	 * own TLS context, initialised with default managers, instead of the superclass's sockets.
	 */
	private static class TrustAllSocketFactory extends SSLSocketFactory {

		/**
		 * The field initialiser runs before the constructor body; a NoSuchAlgorithmException from
		 * getInstance surfaces through the constructor's throws clause.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public TrustAllSocketFactory(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);
			sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			return sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}

	}

	/**
	 * Presents a gzip-compressed entity as its decompressed content.
	 */
	public static class GzipEntity extends HttpEntityWrapper {

		public GzipEntity(HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent() throws IOException,
				IllegalStateException {
			// Each call wraps a fresh stream from the wrapped entity, so a non-repeatable entity
			// can be read only once.
			return new GZIPInputStream(wrappedEntity.getContent());
		}

		@Override
		public long getContentLength() {
			// -1 signals an unknown length, since the decompressed size differs from the
			// compressed Content-Length.
			return -1;
		}
	}

	/**
	 * Copies the stream in 1 KB chunks until end of stream; the caller owns the stream and closes
	 * it.
	 */
	private static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer, 0, buffer.length)) != -1) {
			bos.write(buffer, 0, len);
		}
		return bos.toByteArray();
	}

	public String buildUrlWithParams(String urlString,
			HashMap<String, String> params) {
		String resultStr = normalizeHttpsUrl(urlString);
		StringBuilder sbOptions = new StringBuilder("");
		if (params != null && params.size() > 0) {
			for (Entry<String, String> entry : params.entrySet()) {
				try {
					sbOptions.append(URLEncoder.encode(entry.getKey(), CHARSET_UTF8));
					sbOptions.append("=");
					String str = entry.getValue();
					if (entry.getValue() == null)
						str = "";
					sbOptions.append(URLEncoder.encode(str, CHARSET_UTF8));
					sbOptions.append("&");
				} catch (UnsupportedEncodingException e) {
					Log.w("encodeUrlWithParams", e.getMessage());
				} catch (Exception e) {
					Log.w("encodeUrlWithParams", e.getMessage());
				}
			}
			String param = sbOptions.toString();
			// Drops the trailing '&'. If every entry fails to encode, a bare "?" (or "&" after an
			// existing query) is still appended.
			if (param.length() > 0) {
				param = param.substring(0, sbOptions.length() - 1);
			}
			resultStr += ((resultStr.indexOf('?') >= 0 ? "&" : "?") + param);
		}
		return resultStr;
	}

	public String normalizeHttpsUrl(String urlString) {
		String resultStr = urlString;
		if (URLUtil.isHttpsUrl(urlString)) {
			try {
				URL url = new URL(urlString);
				if (url.getPort() == -1) {
					resultStr = url.getProtocol() + "://" + url.getHost()
							+ ":443" + url.getPath();
					if (url.getQuery() != null) {
						resultStr += ("?" + url.getQuery());
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return resultStr;
	}

	/**
	 * Sets the client's default proxy only when NetworkUtils reports one is needed and supplies a
	 * host; otherwise the client connects directly.
	 */
	private static void applyProxy(DefaultHttpClient httpClient,
			Context mContext) {
		boolean useProxy = NetworkUtils.needsProxy(mContext);
		if (useProxy) {
			String proxyHost = NetworkUtils.getProxyHost(mContext);
			if (proxyHost != null) {
				HttpHost proxy = new HttpHost(proxyHost,
						NetworkUtils.getProxyPort(mContext));
				httpClient.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
		}
	}

	/**
	 * Gives subclasses a client configured with this instance's context and user agent.
	 */
	protected DefaultHttpClient newHttpClient() {
		return createHttpClient(context, userAgent);
	}

	/**
	 * Returns the WebView cookie header for the URL, which may be null when no cookies match.
	 */
	private String getCookie(String url) {
		return CookieManager.getInstance().getCookie(url);
	}

	/**
	 * Copies every cookie in the HttpClient's store into the WebView CookieManager under the
	 * request URL, as a string such as "sid=abc; Domain=.x.com; Path=/". With an empty store
	 * nothing is written. createInstance must run before CookieSyncManager.getInstance() below.
	 */
	public void syncCookies(final String url, DefaultHttpClient httpClient) {

		CookieSyncManager.createInstance(GlobalVars.context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		String strCookie = "";
		for (Cookie cookie : cookies) {
			strCookie = "";
			strCookie += (cookie.getName() + "=" + cookie.getValue());
			if (cookie.getDomain() != null) {
				strCookie += ("; Domain=" + cookie.getDomain());
			}
			if (cookie.getPath() != null) {
				strCookie += ("; Path=" + cookie.getPath());
			}
			if (cookie.getExpiryDate() != null) {
				strCookie += ("; Expires=" + cookie.getExpiryDate()
						.toGMTString());
			}
			// The ';' added here is always removed again by the next step, since the string is
			// never empty at that point.
			strCookie += ";";

			if (strCookie.length() > 0) {
				strCookie = strCookie.substring(0, strCookie.length() - 1);
			}

			cookieManager.setCookie(url, strCookie);
			cookieManager.removeExpiredCookie();
			CookieSyncManager.getInstance().sync();
		}
	}

	/**
	 * 中止HTTP的请求
	 */
	public void cancel() {
		// The flag is set before tearing anything down, so the request's catch blocks, triggered
		// by the disconnect or shutdown, already see it and report STATUS_ABORTED instead of
		// throwing.
		aborted = true;
		// Read each field once: the request's finally block may clear it meanwhile.
		HttpsURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
		HttpClient httpClient = client;
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}

}
