/*
 * Drives JSON requests with RequestBase's shared HTTP client swapped for a dynamic proxy that
 * answers from a queue and records each request it receives. Each test queues answers in the exact
 * order the request code will ask for them, then checks both the outcome and the recorded
 * requests. The real client is saved before each test and put back after it, together with
 * clearing the shared credential and token maps, so no state carries into the next test. The tests
 * cover error bodies and statuses turned into exceptions, and an expired token being renewed once.
 */
package com.esri.core.internal.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.esri.core.internal.catalog.Catalog;
import com.esri.core.internal.catalog.CatalogException;
import com.esri.core.internal.catalog.Folder;
import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * JSON requests through ServiceRequest and JsonRequest, with the HTTP client replaced by one that
 * answers from a queue and records what it was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonRequestTest {

	/** Answers each request with the next queued status and text/plain body. */
	static final class QueuedAnswers implements InvocationHandler {
		/**
		 * Each answer is a status and a body; every execute call takes the first one, so a test
		 * that queues too few fails when removeFirst finds the list empty.
		 */
		final LinkedList<Object[]> answers = new LinkedList<Object[]>();
		/**
		 * Holds "METHOD URI" plus the form body for requests that carry one, so a test can see
		 * which token each request sent.
		 */
		final List<String> sent = new ArrayList<String>();

		void add(int status, String body) {
			answers.add(new Object[] { Integer.valueOf(status), body });
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
			// Only execute is answered; any other method of the client returns null.
			if (!"execute".equals(method.getName()))
				return null;
			HttpUriRequest request = (HttpUriRequest) args[0];
			// Only requests with an entity have a form body to record.
			String form = request instanceof HttpEntityEnclosingRequest ? " "
					+ EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity()) : "";
			sent.add(request.getMethod() + " " + request.getURI() + form);
			Object[] answer = answers.removeFirst();
			BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1,
					((Integer) answer[0]).intValue(), ((Integer) answer[0]).intValue() == 401 ? "Unauthorized" : "OK");
			StringEntity entity = new StringEntity((String) answer[1], "UTF-8");
			// Every body is labelled text/plain, so the JSON handling cannot rely on the content
			// type.
			entity.setContentType("text/plain; charset=utf-8");
			response.setEntity(entity);
			return response;
		}
	}

	/**
	 * The client in use before the test, put back afterwards.
	 */
	private HttpClient realClient;
	private QueuedAnswers server;

	@Before
	public void replaceClient() {
		// httpClient is a static field, so the replacement applies to every request made during
		// the test.
		realClient = RequestBase.httpClient;
		server = new QueuedAnswers();
		// The proxy implements HttpClient and routes every call to the queue handler.
		RequestBase.httpClient = (HttpClient) Proxy.newProxyInstance(HttpClient.class.getClassLoader(),
				new Class<?>[] { HttpClient.class }, server);
	}

	@After
	public void restoreClient() {
		RequestBase.httpClient = realClient;
		// Credentials and tokens are kept in static maps; clearing them stops one test's token
		// from being reused in the next.
		RequestBase.credentials.clear();
		RequestBase.tokens.clear();
		RequestBase.tokenServices.clear();
	}

	@Test
	public void errorBodiesAndStatusesBecomeExceptions() throws Exception {
		// An error object in a body sent with HTTP 200 is still an error: the exception takes its
		// code, and its message is the message followed by each detail, each ending with a
		// newline.
		server.add(200, "{\"error\":{\"code\":400,\"message\":\"Unable to complete operation.\",\"details\":[\"Invalid where\"]}}");
		try {
			JsonRequest.executeQueryRequest("http://gis.test/arcgis/rest/services/A/MapServer/0/query", null);
			fail();
		} catch (EsriServiceException e) {
			assertEquals(400, e.getCode());
			assertEquals("Unable to complete operation.\nInvalid where\n", e.getMessage());
		}

		// a token required by a service we hold no account for, an error body with code 401, and
		// an HTTP 401 all end as an authentication failure
		server.add(200, "{\"error\":{\"code\":499,\"message\":\"Token Required\"}}");
		server.add(200, "{\"error\":{\"code\":401,\"message\":\"Not authorized\"}}");
		server.add(401, "");
		// Each pass takes the next queued answer, in the order they were added.
		for (int i = 0; i < 3; i++) {
			try {
				JsonRequest.execute("http://gis.test/arcgis/rest/services/B/MapServer", null);
				fail();
			} catch (EsriSecurityException e) {
				assertEquals(EsriSecurityException.AUTHENTICATION_FAILED, e.getCode());
			}
		}

		// an ordinary body comes back with the parser on its first token
		server.add(200, "{\"currentVersion\":10.1}");
		// requestJson returns a parser already moved to the body's first token.
		JsonParser parser = JsonRequest.requestJson("http://gis.test/arcgis/rest/services/B/MapServer", null);
		assertEquals(JsonToken.START_OBJECT, parser.getCurrentToken());
	}

	@Test
	public void expiredTokenIsRenewedOnceAndTheRequestRepeated() throws Exception {
		UserCredentials account = new UserCredentials();
		account.setUserAccount("bob", "pw");
		// Credentials are registered for the service URL; the request below goes to its layer 0,
		// and the recorded requests show the tokens being used there.
		RequestBase.setCredentials("https://gis.test/arcgis/rest/services/C/FeatureServer", account);
		// Queued in the order they will be used: token t1, a 498 refusal of t1, a new token t2,
		// then the layer JSON.
		server.add(200, "{\"token\":\"t1\",\"expires\":1}");
		server.add(200, "{\"error\":{\"code\":498,\"message\":\"Invalid token.\"}}");
		server.add(200, "{\"token\":\"t2\",\"expires\":2}");
		server.add(200, "{\"id\":0,\"name\":\"Sites\"}");

		JsonParser parser = JsonRequest.requestJson("https://gis.test/arcgis/rest/services/C/FeatureServer/0", null);

		assertEquals(JsonToken.START_OBJECT, parser.getCurrentToken());
		// One token request, the refused request, the renewal, and the repeated request make four.
		assertEquals(4, server.sent.size());
		// The token endpoint is found from the service URL, under /arcgis/tokens/generateToken.
		assertTrue(server.sent.get(0), server.sent.get(0).startsWith("POST https://gis.test/arcgis/tokens/generateToken "));
		assertTrue(server.sent.get(1), server.sent.get(1).contains("token=t1"));
		assertTrue(server.sent.get(3), server.sent.get(3).contains("token=t2"));

		// a second refusal after the renewal is not retried again
		server.add(200, "{\"error\":{\"code\":498,\"message\":\"Invalid token.\"}}");
		server.add(200, "{\"token\":\"t3\",\"expires\":3}");
		server.add(200, "{\"error\":{\"code\":498,\"message\":\"Invalid token.\"}}");
		try {
			JsonRequest.requestJson("https://gis.test/arcgis/rest/services/C/FeatureServer/0", null);
			fail();
		} catch (EsriSecurityException e) {
			assertEquals(EsriSecurityException.TOKEN_INVALID, e.getCode());
		}
	}

}
