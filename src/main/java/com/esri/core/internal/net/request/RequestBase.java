package com.esri.core.internal.net.request;

import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * The shared HTTP client and the token cache. Credentials, tokens and token services are kept
 * per server, keyed by the part of a service URL before "/rest/" (see getTokenKey).
 */
@SuppressWarnings("deprecation")
public class RequestBase {

	/**
	 * Requests whose encoded parameters are longer than this are sent as POST.
	 */
	private static final int MAX_GET_LENGTH = 1024;

	static volatile HttpClient httpClient = createClient(SchemeRegistryFactory.createDefault());

	static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

	static final Map<String, String> tokenServices = new ConcurrentHashMap<String, String>();

	static final Map<String, UserCredentials> credentials = new ConcurrentHashMap<String, UserCredentials>();

	private static HttpClient createClient(SchemeRegistry registry) {
		PoolingClientConnectionManager manager = new PoolingClientConnectionManager(registry);
		manager.setDefaultMaxPerRoute(8);
		manager.setMaxTotal(32);
		return new DefaultHttpClient(manager);
	}

	/**
	 * Replaces the client with one that trusts the certificates of the given store for https.
	 */
	public static void setTrustStore(KeyStore trustStore) throws EsriSecurityException {
		try {
			SchemeRegistry registry = SchemeRegistryFactory.createDefault();
			if (trustStore != null)
				registry.register(new Scheme("https", new SSLSocketFactory(trustStore), 443));
			httpClient = createClient(registry);
		} catch (Exception e) {
			throw new EsriSecurityException(EsriSecurityException.UNTRUSTED_SERVER_CERTIFICATE,
					e.getMessage(), e);
		}
	}

	/**
	 * The server a URL belongs to: everything before "/rest/" or "/sharing", else the URL
	 * without its query.
	 */
	static String getTokenKey(String url) {
		int end = url.indexOf("/rest/");
		if (end < 0)
			end = url.indexOf("/sharing");
		if (end < 0)
			end = url.indexOf('?');
		return end < 0 ? url : url.substring(0, end);
	}

	/**
	 * Keeps the credentials for the server of the URL. A token is used as given; a user account
	 * gets its token from the credentials' token service, or from the server's
	 * /tokens/generateToken, at the first request. Null credentials change nothing.
	 */
	public static void setCredentials(String url, UserCredentials userCredentials) {
		if (url == null || userCredentials == null)
			return;
		String key = getTokenKey(url);
		credentials.put(key, userCredentials);
		tokens.remove(key);
		tokenServices.remove(key);
		if (userCredentials.getToken() != null) {
			tokens.put(key, userCredentials.getToken());
		} else if (userCredentials.getUserName() != null) {
			tokenServices.put(key, userCredentials.getTokenServiceUrl() != null ? userCredentials
					.getTokenServiceUrl() : key + "/tokens/generateToken");
		}
	}

	public static void registerCredentials(String url, UserCredentials userCredentials) {
		setCredentials(url, userCredentials);
	}

	/**
	 * As setCredentials, and a user account is signed in at once, so wrong credentials fail
	 * here.
	 */
	public static void validateCredentials(String url, UserCredentials userCredentials)
			throws EsriSecurityException {
		setCredentials(url, userCredentials);
		if (url == null || userCredentials == null || userCredentials.getUserName() == null)
			return;
		try {
			getToken(url);
		} catch (EsriSecurityException e) {
			throw e;
		} catch (Exception e) {
			throw new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED,
					e.getMessage(), e);
		}
	}

	/**
	 * The token for the server of the URL, fetched first when only a user account is known.
	 * Null when no credentials were given for that server.
	 */
	static String getToken(String url) throws Exception {
		String key = getTokenKey(url);
		String token = tokens.get(key);
		if (token == null && tokenServices.get(key) != null) {
			refreshToken(key, credentials.get(key));
			token = tokens.get(key);
		}
		return token;
	}

	/**
	 * Asks the token service of the server for a new token with the account's user name and
	 * password. A rejected sign-in is an EsriSecurityException with code -10001.
	 */
	static void refreshToken(String tokenKey, UserCredentials userCredentials) throws Exception {
		if (userCredentials == null)
			throw new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED);
		if (userCredentials.getToken() != null) {
			tokens.put(tokenKey, userCredentials.getToken());
			return;
		}
		String tokenService = tokenServices.get(tokenKey);
		if (tokenService == null)
			throw new EsriSecurityException(EsriSecurityException.TOKEN_SERVICE_NOT_FOUND);

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("username", userCredentials.getUserName()));
		pairs.add(new BasicNameValuePair("password", userCredentials.getPassword()));
		pairs.add(new BasicNameValuePair("client", "requestip"));
		pairs.add(new BasicNameValuePair("f", "json"));
		HttpUriRequest request = createPostRequest(tokenService, pairs);
		String token = null;
		String message = null;
		try {
			HttpResponse response = httpClient.execute(request);
			checkResponse(response);
			JsonParser parser = JsonRequest.jsonFactory.createJsonParser(EntityUtils
					.toByteArray(response.getEntity()));
			if (parser.nextToken() == JsonToken.START_OBJECT) {
				while (parser.nextToken() != JsonToken.END_OBJECT) {
					String name = parser.getCurrentName();
					parser.nextToken();
					if ("token".equals(name)) {
						token = parser.getText();
					} else if ("error".equals(name)) {
						EsriServiceException error = EsriServiceException.fromJson(parser);
						message = error == null ? null : error.getMessage();
					} else {
						parser.skipChildren();
					}
				}
			}
		} catch (Exception e) {
			request.abort();
			throw new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED,
					e.getMessage(), e);
		}
		if (token == null)
			throw message == null ? new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED)
					: new EsriSecurityException(EsriSecurityException.AUTHENTICATION_FAILED, message);
		tokens.put(tokenKey, token);
	}

	/**
	 * Looks at a JSON body that ServiceRequest has read, with the parser on its first token. A
	 * token error (498 invalid or expired, 499 required) gets one new token and a retry (true)
	 * when the server has an account to sign in with. Otherwise it is handed back in ses[0] as an
	 * EsriSecurityException, and false is returned. Any other body returns false.
	 */
	static boolean shouldRetryForSecurity(String body, JsonParser parser, String url,
			EsriSecurityException[] ses, int attempts) throws Exception {
		if (parser.getCurrentToken() != JsonToken.START_OBJECT
				|| parser.nextToken() != JsonToken.FIELD_NAME
				|| !"error".equals(parser.getCurrentName()))
			return false;
		parser.nextToken();
		EsriServiceException error = EsriServiceException.fromJson(parser);
		if (error == null || (error.getCode() != 498 && error.getCode() != 499))
			return false;
		String key = getTokenKey(url);
		if (attempts < 2 && tokenServices.get(key) != null) {
			tokens.remove(key);
			refreshToken(key, credentials.get(key));
			return true;
		}
		ses[0] = new EsriSecurityException(error.getCode() == 498 ? EsriSecurityException.TOKEN_INVALID
				: EsriSecurityException.AUTHENTICATION_FAILED, error.getMessage());
		return false;
	}

	/**
	 * Fills pairs from the parameters and tells whether the request must be a POST: when the
	 * parameters carry a password or are too long for a query string.
	 */
	static boolean prepareParams(String url, Map<String, String> parameters, List<NameValuePair> pairs) {
		if (parameters == null)
			return false;
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return parameters.containsKey("password")
				|| url.length() + URLEncodedUtils.format(pairs, "UTF-8").length() > MAX_GET_LENGTH;
	}

	static HttpUriRequest createPostRequest(String url, List<NameValuePair> pairs) throws Exception {
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		return post;
	}

	static HttpUriRequest createGetRequest(String url, List<NameValuePair> pairs) {
		if (pairs.isEmpty())
			return new HttpGet(url);
		return new HttpGet(url + (url.indexOf('?') < 0 ? '?' : '&')
				+ URLEncodedUtils.format(pairs, "UTF-8"));
	}

	/**
	 * A status of 300 or more throws HttpResponseException; 401 says "Unauthorized", which the
	 * callers turn into an EsriSecurityException.
	 */
	static void checkResponse(HttpResponse response) throws HttpResponseException {
		int status = response.getStatusLine().getStatusCode();
		if (status >= 300) {
			EntityUtils.consumeQuietly(response.getEntity());
			throw new HttpResponseException(status, status == 401 ? "Unauthorized"
					: response.getStatusLine().getReasonPhrase());
		}
	}

	static byte[] readAll(InputStream stream) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		try {
			while ((count = stream.read(buffer)) != -1)
				out.write(buffer, 0, count);
		} finally {
			stream.close();
		}
		return out.toByteArray();
	}

}
