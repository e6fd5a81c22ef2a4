package com.esri.core.internal.net.request;

import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.EsriServiceException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Requests a JSON resource and hands back a parser on the first token of the body (on the
 * START_OBJECT of an object; closed for an empty body). "f=json" is added when the parameters do
 * not name a format. A body {"error":{...}} is thrown as EsriServiceException, or as
 * EsriSecurityException with code -10001 when its code is 401 or it says "Unauthorized".
 */
public final class JsonRequest extends RequestBase {

	public static final JsonFactory jsonFactory = new JsonFactory();

	private JsonRequest() {
	}

	/**
	 * The parameters go into the caller's map, as ServiceRequest does with the token.
	 */
	public static JsonParser execute(String url, Map<String, String> parameters) throws Exception {
		if (parameters == null)
			parameters = new HashMap<String, String>();
		if (!parameters.containsKey("f"))
			parameters.put("f", "json");
		return parse(readAll(ServiceRequest.openStream(url, parameters)));
	}

	public static JsonParser executeRequest(String url, Map<String, String> parameters) throws Exception {
		return execute(url, parameters);
	}

	public static JsonParser executeQueryRequest(String url, Map<String, String> parameters) throws Exception {
		return execute(url, parameters);
	}

	public static JsonParser sendRequest(String url, Map<String, String> parameters) throws Exception {
		return execute(url, parameters);
	}

	public static JsonParser getParser(String url, Map<String, String> parameters) throws Exception {
		return execute(url, parameters);
	}

	public static JsonParser fetchJson(String url, Map<String, String> parameters) throws Exception {
		return execute(url, parameters);
	}

	public static JsonParser submitJson(String url, Map<String, String> parameters) throws Exception {
		return execute(url, parameters);
	}

	@SuppressWarnings("unchecked")
	public static JsonParser requestJson(String url, @SuppressWarnings("rawtypes") Map parameters) throws Exception {
		return execute(url, parameters);
	}

	/**
	 * Posts the file as the multipart part "attachment" under its own name and the given content
	 * type (guessed from the name when none is given), with the token of the server as a second part
	 * when there is one. The URL carries the format.
	 */
	public static JsonParser uploadFile(String url, File file, String contentType) throws Exception {
		String boundary = "----" + Long.toHexString(System.nanoTime());
		String fileName = file.getName();
		if (contentType == null || contentType.length() == 0) {
			contentType = URLConnection.guessContentTypeFromName(fileName);
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String token = getToken(url);
		if (token != null) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n"
					+ token + "\r\n").getBytes("UTF-8"));
		}
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"attachment\"; filename=\""
				+ fileName + "\"\r\nContent-Type: "
				+ (contentType == null ? "application/octet-stream" : contentType) + "\r\n\r\n")
				.getBytes("UTF-8"));
		body.write(readAll(new FileInputStream(file)));
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));

		HttpPost post = new HttpPost(url);
		ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		post.setEntity(entity);
		try {
			HttpResponse response = httpClient.execute(post);
			checkResponse(response);
			return parse(EntityUtils.toByteArray(response.getEntity()));
		} catch (Exception e) {
			post.abort();
			throw e;
		}
	}

	/**
	 * Only the first key of the top-level object is looked at for the error.
	 */
	static JsonParser parse(byte[] body) throws Exception {
		JsonParser parser = jsonFactory.createJsonParser(body);
		if (parser.nextToken() == JsonToken.START_OBJECT && parser.nextToken() == JsonToken.FIELD_NAME
				&& "error".equals(parser.getCurrentName())) {
			parser.nextToken();
			EsriServiceException error = EsriServiceException.fromJson(parser);
			if (error != null) {
				if (error.getCode() == 401
						|| (error.getMessage() != null && error.getMessage().contains("Unauthorized")))
					throw new EsriSecurityException(-10001, "Invalid or missing user credentials", error);
				throw error;
			}
		}
		parser = jsonFactory.createJsonParser(body);
		parser.nextToken();
		return parser;
	}

}
