/*
 * Stand-in for the servers the code talks to (the portal, the account service, the map, feature,
 * image, geocode and geoprocessing services, the imagery metadata service and a mobile content
 * server). One HTTP server on 127.0.0.1 ports 80 and 443; the JVM's hosts file maps the host names
 * the code uses to 127.0.0.1. Seed data is read from stubs/server/data.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.codehaus.jackson.map.ObjectMapper;

public final class StubServer {

	static final ObjectMapper JSON = new ObjectMapper();
	static final String JSON_TYPE = "text/plain;charset=utf-8";
	private static final String STARTED = "stubs.server.started";

	private StubServer() {
	}

	/** Starts the server once per JVM; later calls (from any class loader) do nothing. */
	public static void start() {
		synchronized (System.getProperties()) {
			if (System.getProperty(STARTED) != null)
				return;
			System.setProperty(STARTED, "true");
			System.setProperty("java.awt.headless", "true");
			final Exception[] failure = new Exception[1];
			// Threads inherit the daemon flag, so the server threads made here do not keep the JVM alive.
			Thread starter = new Thread(new Runnable() {
				public void run() {
					try {
						listen();
					} catch (Exception e) {
						failure[0] = e;
					}
				}
			});
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (failure[0] != null)
				throw new IllegalStateException("stub server failed to start", failure[0]);
		}
	}

	private static void listen() throws Exception {
		Portal.load(dataFile("portal.json"));
		Services.load(dataFile("places.json"), dataFile("incidents.json"), dataFile("closures.json"));
		HttpHandler handler = new Router();
		ThreadFactory daemons = new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		};
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			http.createContext("/", handler);
			http.setExecutor(Executors.newCachedThreadPool(daemons));
			http.start();
			String store = System.getProperty("javax.net.ssl.trustStore");
			if (store != null && new File(store).exists()) {
				char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
				KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
				InputStream in = new FileInputStream(store);
				ks.load(in, pass);
				in.close();
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, pass);
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				https.createContext("/", handler);
				https.setExecutor(Executors.newCachedThreadPool(daemons));
				https.start();
			} else {
				System.err.println("stub server: no key store at " + store + ", https is off");
			}
		} catch (BindException e) {
			// Another test JVM on this machine may already serve these ports; binding them can also need root.
			System.err.println("stub server: cannot bind 127.0.0.1:80/443 (" + e.getMessage() + "), using whatever answers there");
		}
	}

	static File dataFile(String name) {
		return new File(new File(System.getProperty("basedir", "."), "stubs/server/data"), name);
	}

	/** One parsed request: path, query and form fields, and an uploaded file if any. */
	static final class Req {
		String method;
		String path;
		Map<String, String> p = new HashMap<String, String>();
		byte[] file;
		String fileName;
		String fileType;

		String get(String key, String dflt) {
			String v = p.get(key);
			return v == null || v.length() == 0 ? dflt : v;
		}

		int num(String key, int dflt) {
			try {
				return Integer.parseInt(get(key, "" + dflt).trim());
			} catch (NumberFormatException e) {
				return dflt;
			}
		}
	}

	/** One answer: status, content type and body. */
	static final class Answer {
		int status;
		String type;
		byte[] body;

		Answer(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	static Answer json(Object o) {
		try {
			return new Answer(200, JSON_TYPE, JSON.writeValueAsBytes(o));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The error body the servers send: HTTP 200 with an "error" object. */
	static Answer error(int code, String message, String... details) {
		Map<String, Object> e = map("code", code, "message", message);
		List<String> d = new ArrayList<String>();
		for (String s : details)
			d.add(s);
		e.put("details", d);
		return json(map("error", e));
	}

	static Answer notFound() {
		return new Answer(404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** A plain image of the asked size filled with one colour; dots are drawn at the given pixels. */
	static Answer image(int w, int h, Color fill, List<int[]> dots, String format) {
		try {
			boolean jpg = format != null && format.startsWith("jp") && !format.equals("jpgpng");
			BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h),
					jpg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			if (fill != null) {
				g.setColor(fill);
				g.fillRect(0, 0, w, h);
			}
			g.setColor(Color.RED);
			if (dots != null)
				for (int[] d : dots)
					g.fillOval(d[0] - 4, d[1] - 4, 8, 8);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, jpg ? "jpg" : "png", out);
			return new Answer(200, jpg ? "image/jpeg" : "image/png", out.toByteArray());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static double[] toMercator(double lon, double lat) {
		double r = 6378137.0;
		return new double[] { r * Math.toRadians(lon), r * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) };
	}

	static double[] toGeographic(double x, double y) {
		double r = 6378137.0;
		return new double[] { Math.toDegrees(x / r), Math.toDegrees(2 * Math.atan(Math.exp(y / r)) - Math.PI / 2) };
	}

	static boolean isMercator(int wkid) {
		return wkid == 102100 || wkid == 3857 || wkid == 102113 || wkid == 900913;
	}

	/** Moves a point between WGS 84 and Web Mercator; other references are left as they are. */
	static double[] project(double x, double y, int from, int to) {
		if (from == 4326 && isMercator(to))
			return toMercator(x, y);
		if (isMercator(from) && to == 4326)
			return toGeographic(x, y);
		// Only WGS 84 and Web Mercator are converted between each other; any other pair of
		// references returns the point unchanged, whereas a real map service would reproject it to
		// the asked reference.
		return new double[] { x, y };
	}

	private static Map<String, String> parseQuery(String q, Map<String, String> into) {
		if (q == null)
			return into;
		for (String pair : q.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return into;
	}

	private static void parseMultipart(Req r, byte[] body, String boundary) {
		String s = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : s.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0)
				continue;
			String head = part.substring(0, split);
			String content = part.substring(split + 4);
			if (content.endsWith("\r\n"))
				content = content.substring(0, content.length() - 2);
			String name = attr(head, "name");
			String fileName = attr(head, "filename");
			if (fileName != null || "attachment".equals(name) || "file".equals(name)) {
				r.file = content.getBytes(StandardCharsets.ISO_8859_1);
				r.fileName = fileName != null ? fileName : name;
				int ct = head.toLowerCase().indexOf("content-type:");
				r.fileType = ct < 0 ? null : head.substring(ct + 13).split("\r\n")[0].trim();
			} else if (name != null) {
				r.p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static final class Router implements HttpHandler {
		public void handle(HttpExchange ex) {
			Answer a;
			try {
				Req r = new Req();
				r.method = ex.getRequestMethod();
				r.path = ex.getRequestURI().getRawPath().replaceAll("/+$", "");
				r.path = URLDecoder.decode(r.path.replace("+", "%2B"), StandardCharsets.UTF_8);
				parseQuery(ex.getRequestURI().getRawQuery(), r.p);
				InputStream in = ex.getRequestBody();
				byte[] body = in.readAllBytes();
				String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				if (type.startsWith("multipart/form-data"))
					parseMultipart(r, body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
				else if (body.length > 0)
					parseQuery(new String(body, StandardCharsets.ISO_8859_1), r.p);
				a = route(r);
			} catch (Exception e) {
				e.printStackTrace();
				a = error(500, "Unable to complete operation.", String.valueOf(e));
			}
			try {
				ex.getResponseHeaders().set("Content-Type", a.type);
				ex.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
				ex.getResponseBody().write(a.body);
			} catch (Exception e) {
				// the client went away
			} finally {
				ex.close();
			}
		}
	}

	static Answer route(Req r) throws Exception {
		String path = r.path;
		if (path.startsWith("/sharing/"))
			return Portal.handle(r, path);
		if (path.startsWith("/ArcGIS/mobile/"))
			return Portal.mobile(r, path.substring("/ArcGIS/mobile".length()));
		if (path.equals("/1.0/accounts"))
			return Portal.createAccount(r);
		if (path.startsWith("/REST/V1/Imagery/Metadata/") || path.startsWith("/tiles/") || path.equals("/branding/logo.png"))
			return Tasks.imagery(r, path);
		if (path.startsWith("/ArcGIS/rest/services/"))
			return Services.handle(r, path.substring("/ArcGIS/rest/services/".length()));
		return notFound();
	}
}
