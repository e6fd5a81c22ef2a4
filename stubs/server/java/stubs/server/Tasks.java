/*
 * Stand-in for the geocode and place services (a gazetteer read from stubs/server/data/places.json),
 * a geoprocessing service with one tool (UpperCase: Input_Text -> Output_Text) run by execute and
 * by submitJob, and the imagery metadata service of the tiled imagery layer with its tiles and logo.
 */
package stubs.server;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubs.server.StubServer.Answer;
import stubs.server.StubServer.Req;

final class Tasks {

	private static List<Map<String, Object>> places;
	private static final Map<String, Map<String, Object>> jobs = new HashMap<String, Map<String, Object>>();

	private Tasks() {
	}

	@SuppressWarnings("unchecked")
	static void load(File file) throws Exception {
		places = StubServer.JSON.readValue(file, List.class);
	}

	static Answer geocode(Req r, String type, String op) throws Exception {
		// outSR is read only as a bare wkid number; a JSON spatial reference such as
		// {"wkid":102100}, which the real service accepts, fails to parse and silently falls back
		// to 4326 here.
		int outSR = r.num("outSR", 4326);
		if (type.equals("GeocodeServer") && op.length() == 0) {
			List<Object> fields = new ArrayList<Object>();
			fields.add(StubServer.map("name", "SingleLine", "type", "esriFieldTypeString", "alias", "Single Line Input", "required", false, "length", 200));
			List<Object> candidateFields = new ArrayList<Object>();
			for (String name : new String[] { "Loc_name", "Match_addr", "City", "Region", "Country", "West_Lon", "South_Lat", "East_Lon", "North_Lat" })
				candidateFields.add(StubServer.map("name", name, "type", "esriFieldTypeString", "alias", name, "required", false, "length", 100));
			return StubServer.json(StubServer.map("serviceDescription", "World places", "addressFields", fields, "candidateFields",
					candidateFields, "intersectionCandidateFields", new ArrayList<Object>(), "spatialReference", Services.sr(4326),
					"locatorProperties", StubServer.map("MinimumCandidateScore", "50", "UICLSID", "")));
		}
		if (op.equals("findAddressCandidates") || op.equals("findPlace")) {
			String text = op.equals("findPlace") ? r.get("place", "") : r.get("SingleLine", r.get("Single Line Input",
					(r.get("Address", "") + " " + r.get("City", "") + " " + r.get("Region", "") + " " + r.get("CountryCode", "")).trim()));
			List<Object> candidates = new ArrayList<Object>();
			// Every gazetteer entry that scores 50 or more is returned; maxLocations and the other
			// limiting parameters of the real operation are ignored.
			for (Map<String, Object> place : match(text)) {
				double[] p = StubServer.project(Services.num(place, "x"), Services.num(place, "y"), 4326, outSR);
				List<?> box = (List<?>) place.get("extent");
				double[] min = StubServer.project(((Number) box.get(0)).doubleValue(), ((Number) box.get(1)).doubleValue(), 4326, outSR);
				double[] max = StubServer.project(((Number) box.get(2)).doubleValue(), ((Number) box.get(3)).doubleValue(), 4326, outSR);
				Map<String, Object> location = StubServer.map("x", p[0], "y", p[1]);
				if (op.equals("findPlace")) {
					candidates.add(StubServer.map("name", place.get("address"), "score", place.get("score"), "location", location,
							"extent", StubServer.map("xmin", min[0], "ymin", min[1], "xmax", max[0], "ymax", max[1])));
					continue;
				}
				Map<String, Object> all = StubServer.map("Loc_name", "World places", "Score", place.get("score"), "Match_addr",
						place.get("address"), "City", place.get("City"), "Region", place.get("Region"), "Country", place.get("Country"),
						"West_Lon", box.get(0), "South_Lat", box.get(1), "East_Lon", box.get(2), "North_Lat", box.get(3));
				Map<String, Object> attrs = new LinkedHashMap<String, Object>();
				List<String> wanted = Arrays.asList(r.get("outFields", "").toLowerCase().split(","));
				for (Map.Entry<String, Object> e : all.entrySet())
					if (wanted.contains("*") || wanted.contains(e.getKey().toLowerCase()))
						attrs.put(e.getKey(), e.getValue());
				candidates.add(StubServer.map("address", place.get("address"), "location", location, "score", place.get("score"),
						"attributes", attrs));
			}
			if (op.equals("findPlace"))
				return StubServer.json(StubServer.map("wkid", outSR, "candidates", candidates));
			return StubServer.json(StubServer.map("spatialReference", Services.sr(outSR), "candidates", candidates));
		}
		if (op.equals("reverseGeocode")) {
			Map<String, Object> g = Services.geometry(r.get("location", "0,0"));
			int inSR = g.get("spatialReference") != null ? Services.wkid(g.get("spatialReference")) : 4326;
			double[] ll = StubServer.project(Services.num(g, "x"), Services.num(g, "y"), inSR, 4326);
			double distance = Double.parseDouble(r.get("distance", "0"));
			Map<String, Object> nearest = null;
			double best = Double.MAX_VALUE;
			for (Map<String, Object> place : places) {
				double d = meters(ll[0], ll[1], Services.num(place, "x"), Services.num(place, "y"));
				if (d < best) {
					best = d;
					nearest = place;
				}
			}
			if (nearest == null || (distance > 0 && best > distance))
				return StubServer.error(400, "Unable to complete operation.", "Unable to find address for the specified location.");
			double[] p = StubServer.project(Services.num(nearest, "x"), Services.num(nearest, "y"), 4326, outSR);
			Map<String, Object> address = new LinkedHashMap<String, Object>();
			for (String k : new String[] { "HouseNumber", "Street", "City", "County", "Region", "Country" })
				if (nearest.get(k) != null)
					address.put(k, nearest.get(k));
			return StubServer.json(StubServer.map("address", address, "location",
					StubServer.map("x", p[0], "y", p[1], "spatialReference", Services.sr(outSR))));
		}
		return StubServer.error(400, "Invalid URL");
	}

	/** Gazetteer entries whose words match the text, best score first (score copied into each result). */
	private static List<Map<String, Object>> match(String text) {
		List<String> query = words(text);
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> place : places) {
			List<String> name = words((String) place.get("name"));
			List<String> all = words(place.get("name") + " " + place.get("address") + " " + place.get("County"));
			int matched = 0;
			for (String w : query)
				if (all.contains(w))
					matched++;
			int extra = 0;
			for (String w : name)
				if (!query.contains(w))
					extra++;
			int score = query.isEmpty() ? 0 : (int) Math.round(100.0 * matched / query.size()) - 5 * extra;
			if (score >= 50) {
				Map<String, Object> copy = new LinkedHashMap<String, Object>(place);
				copy.put("score", score);
				found.add(copy);
			}
		}
		Collections.sort(found, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return ((Integer) b.get("score")).compareTo((Integer) a.get("score"));
			}
		});
		return found;
	}

	private static List<String> words(String text) {
		List<String> out = new ArrayList<String>();
		for (String w : text.toLowerCase().split("[^\\p{L}\\p{N}]+"))
			if (w.length() > 0)
				out.add(w);
		return out;
	}

	private static double meters(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
	}

	static Answer geoprocess(Req r, String op) {
		String[] s = op.split("/");
		if (!s[0].equals("UpperCase") || s.length < 2)
			return StubServer.error(400, "Invalid URL");
		if (s[1].equals("execute")) {
			Map<String, Object> job = run(r.p.get("Input_Text"));
			if (job.get("error") != null)
				return StubServer.error(400, "Unable to complete operation.", (String) job.get("error"));
			return StubServer.json(StubServer.map("results", new ArrayList<Object>(((Map<?, ?>) job.get("results")).values()),
					"messages", job.get("messages")));
		}
		if (s[1].equals("submitJob")) {
			final String input = r.p.get("Input_Text");
			final Map<String, Object> job = StubServer.map("jobId", "j" + UUID.randomUUID().toString().replace("-", ""),
					"jobStatus", "esriJobSubmitted", "results", new LinkedHashMap<String, Object>(), "messages", new ArrayList<Object>());
			synchronized (jobs) {
				jobs.put((String) job.get("jobId"), job);
			}
			Thread worker = new Thread(new Runnable() {
				public void run() {
					Map<String, Object> done = Tasks.run(input);
					synchronized (jobs) {
						// The job goes straight from esriJobSubmitted to esriJobSucceeded or
						// esriJobFailed; the real service also reports states in between, such as
						// esriJobExecuting.
						job.putAll(done);
						job.put("jobStatus", done.get("error") == null ? "esriJobSucceeded" : "esriJobFailed");
					}
				}
			});
			worker.start();
			return status(job);
		}
		Map<String, Object> job;
		synchronized (jobs) {
			job = s.length >= 3 && s[1].equals("jobs") ? jobs.get(s[2]) : null;
			if (job == null)
				return StubServer.error(400, "Job not found.");
			if (s.length == 3)
				return status(job);
			// Only jobs/{id}/results/{name} is served; the inputs/Input_Text link that status
			// advertises and a jobs/{id}/cancel request both look up the empty key and end in the
			// not-available error, while the real service answers both.
			Object param = ((Map<?, ?>) job.get("results")).get(s.length == 5 && s[3].equals("results") ? s[4] : "");
			if (param == null)
				return StubServer.error(400, "Unable to complete operation.", "Result " + (s.length == 5 ? s[4] : "") + " is not available.");
			return StubServer.json(param);
		}
	}

	private static Answer status(Map<String, Object> job) {
		synchronized (jobs) {
			Map<String, Object> results = new LinkedHashMap<String, Object>();
			for (Object name : ((Map<?, ?>) job.get("results")).keySet())
				results.put((String) name, StubServer.map("paramUrl", "results/" + name));
			return StubServer.json(StubServer.map("jobId", job.get("jobId"), "jobStatus", job.get("jobStatus"), "results", results,
					"inputs", StubServer.map("Input_Text", StubServer.map("paramUrl", "inputs/Input_Text")), "messages", job.get("messages")));
		}
	}

	/** The tool itself: Output_Text is Input_Text in upper case. */
	private static Map<String, Object> run(String input) {
		List<Object> messages = new ArrayList<Object>();
		messages.add(StubServer.map("type", "esriJobMessageTypeInformative", "description", "Executing (UpperCase)"));
		if (input == null)
			return StubServer.map("error", "Input_Text is required.", "messages", messages, "results", new LinkedHashMap<String, Object>());
		Map<String, Object> results = new LinkedHashMap<String, Object>();
		results.put("Output_Text", StubServer.map("paramName", "Output_Text", "dataType", "GPString", "value", input.toUpperCase()));
		messages.add(StubServer.map("type", "esriJobMessageTypeInformative", "description", "Succeeded"));
		return StubServer.map("results", results, "messages", messages);
	}

	/** Imagery metadata (.../Imagery/Metadata/{style}?key=...), its tiles (/tiles/{subdomain}/{r|a|h}{quadkey}.png) and logo. */
	static Answer imagery(Req r, String path) {
		if (path.equals("/branding/logo.png"))
			return StubServer.image(60, 20, Color.DARK_GRAY, null, "png");
		if (path.startsWith("/tiles/")) {
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (!name.matches("[rah][0-3]{1,23}\\.png"))
				return StubServer.notFound();
			String quadKey = name.substring(1, name.length() - 4);
			int x = 0;
			int y = 0;
			for (char c : quadKey.toCharArray()) {
				x = x * 2 + ((c - '0') & 1);
				y = y * 2 + ((c - '0') >> 1);
			}
			float hue = name.charAt(0) == 'r' ? 0.12f : name.charAt(0) == 'a' ? 0.3f : 0.55f;
			// Tiles carry no map content: each is one flat colour per style, lighter or darker in
			// a checker pattern from the x and y decoded from the quadkey, and the mkt parameter
			// in the URL is ignored.
			return StubServer.image(256, 256, Color.getHSBColor(hue, 0.25f, ((x + y) & 1) == 0 ? 0.9f : 0.8f), null, "png");
		}
		String style = path.substring(path.lastIndexOf('/') + 1);
		String letter = style.equals("Road") ? "r" : style.equals("Aerial") ? "a" : style.equals("AerialWithLabels") ? "h" : null;
		// Any non-empty key is taken as valid, whereas the real metadata service checks the key
		// and answers InvalidCredentials for one it does not know.
		if (r.get("key", null) == null)
			return new Answer(401, StubServer.JSON_TYPE, StubServer.json(StubServer.map("authenticationResultCode", "InvalidCredentials",
					"statusCode", 401, "statusDescription", "Unauthorized", "resourceSets", new ArrayList<Object>())).body);
		if (letter == null)
			return new Answer(400, StubServer.JSON_TYPE, StubServer.json(StubServer.map("authenticationResultCode", "ValidCredentials",
					"statusCode", 400, "statusDescription", "Bad Request", "resourceSets", new ArrayList<Object>())).body);
		Map<String, Object> resource = StubServer.map("imageHeight", 256, "imageWidth", 256,
				"imageUrl", "http://dev.virtualearth.net/tiles/{subdomain}/" + letter + "{quadkey}.png?mkt={culture}",
				"imageUrlSubdomains", Arrays.asList("t0", "t1", "t2", "t3"), "zoomMin", 1, "zoomMax", 21);
		List<Object> sets = new ArrayList<Object>();
		sets.add(StubServer.map("estimatedTotal", 1, "resources", Arrays.asList(resource)));
		return StubServer.json(StubServer.map("authenticationResultCode", "ValidCredentials", "brandLogoUri",
				"http://dev.virtualearth.net/branding/logo.png", "copyright", "", "resourceSets", sets, "statusCode", 200,
				"statusDescription", "OK", "traceId", UUID.randomUUID().toString()));
	}
}
