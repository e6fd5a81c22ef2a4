/*
 * Stand-in for the map server's REST services: a tiled map service (StreetMap; Secure serves it to
 * holders of a portal token), a dynamic map
 * service and a feature service over in-memory layers (Incidents, points, and Closures, lines; seeded
 * from stubs/server/data/incidents.json and closures.json) and an image service (Elevation). Locator
 * and geoprocessing requests are passed on to Tasks.
 */
package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stubs.server.StubServer.Answer;
import stubs.server.StubServer.Req;

/**
 * Answers map, feature, image, locator and geoprocessing requests from layers held only in memory.
 * applyEdits, addAttachment and deleteAttachments change only the static feature lists and id
 * counters, and nothing is written back to the layer files. Edits therefore last only as long as
 * the process, unlike the real feature service.
 */
final class Services {

	private static final double WORLD = 20037508.342787;
	private static final int LEVELS = 16;
	private static final List<Map<String, Object>> layers = new ArrayList<Map<String, Object>>();
	private static final List<List<Map<String, Object>>> layerFeatures = new ArrayList<List<Map<String, Object>>>();
	/** The layer a request is about, and its features (requests are served one at a time). */
	private static Map<String, Object> layer;
	private static List<Map<String, Object>> features;
	private static int nextObjectId;
	private static int nextAttachmentId;

	private Services() {
	}

	@SuppressWarnings("unchecked")
	static synchronized void load(File places, File... layerFiles) throws Exception {
		for (File file : layerFiles) {
			layer = StubServer.JSON.readValue(file, Map.class);
			features = (List<Map<String, Object>>) layer.remove("features");
			layers.add(layer);
			layerFeatures.add(features);
			for (Map<String, Object> f : features) {
				nextObjectId = Math.max(nextObjectId, ((Number) attributes(f).get(oidField())).intValue());
				for (Map<String, Object> a : (List<Map<String, Object>>) f.get("attachments")) {
					a.put("data", ((String) a.remove("text")).getBytes(StandardCharsets.UTF_8));
					a.put("size", ((byte[]) a.get("data")).length);
					nextAttachmentId = Math.max(nextAttachmentId, ((Number) a.get("id")).intValue());
				}
			}
		}
		Tasks.load(places);
	}

	private static void use(int id) {
		layer = layers.get(id);
		features = layerFeatures.get(id);
	}

	/** Whether a layers parameter ("show:0,1", "hide:1", "visible:0", "top") takes in the layer. */
	private static boolean listed(String param, int id) {
		boolean named = ("," + param.substring(param.indexOf(':') + 1) + ",").contains("," + id + ",");
		return param.startsWith("hide:") ? !named : !param.contains(":") || named;
	}

	static synchronized Answer handle(Req r, String path) throws Exception {
		String[] s = path.split("/");
		if (s.length < 2)
			return StubServer.error(400, "Invalid URL");
		String service = s[0] + "/" + s[1];
		String op = s.length > 2 ? path.substring(service.length() + 1) : "";
		if (service.equals("WorldLocator/GeocodeServer") || service.equals("WorldLocator/LocationServer"))
			return Tasks.geocode(r, s[1], op);
		if (service.equals("Tools/GPServer"))
			return Tasks.geoprocess(r, op);
		if (service.equals("StreetMap/MapServer"))
			return streetMap(op, s);
		if (service.equals("Secure/MapServer")) // the same tiles for holders of a portal token
			return Portal.signedIn(r.get("token", null)) ? streetMap(op, s) : StubServer.error(499, "Token Required");
		if (service.equals("Incidents/MapServer") || service.equals("Incidents/FeatureServer"))
			return incidents(r, op, s, service.endsWith("FeatureServer"));
		if (service.equals("Elevation/ImageServer"))
			return elevation(r, op);
		return StubServer.error(500, "Service '" + s[0] + "' of type '" + s[1] + "' does not exist or is inaccessible.");
	}

	private static Answer streetMap(String op, String[] s) {
		if (op.length() == 0) {
			Map<String, Object> json = mapService("StreetMap", new ArrayList<Object>(), world());
			List<Object> lods = new ArrayList<Object>();
			for (int i = 0; i < LEVELS; i++)
				lods.add(StubServer.map("level", i, "resolution", 2 * WORLD / 256 / (1 << i), "scale", 591657527.591555 / (1 << i)));
			json.put("singleFusedMapCache", true);
			json.put("tileInfo", StubServer.map("rows", 256, "cols", 256, "dpi", 96, "format", "PNG", "compressionQuality", 0,
					"origin", StubServer.map("x", -WORLD, "y", WORLD), "spatialReference", sr(102100), "lods", lods));
			return StubServer.json(json);
		}
		if (s.length == 6 && s[2].equals("tile")) {
			int level = Integer.parseInt(s[3]);
			int row = Integer.parseInt(s[4]);
			int col = Integer.parseInt(s[5]);
			if (level < 0 || level >= LEVELS || row < 0 || col < 0 || row >= (1 << level) || col >= (1 << level))
				return StubServer.notFound();
			// Tiles carry no map content: each is one flat colour, with its hue set by the level
			// and its brightness alternating by row plus column like a checkerboard, where the
			// real tiled service returns cached imagery.
			boolean odd = ((row + col) & 1) == 1;
			return StubServer.image(256, 256, Color.getHSBColor(level / (float) LEVELS, 0.3f, odd ? 0.85f : 0.95f), null, "png");
		}
		return StubServer.error(400, "Invalid URL");
	}

	private static Answer incidents(Req r, String op, String[] s, boolean featureService) throws Exception {
		if (op.length() == 0) {
			List<Object> list = new ArrayList<Object>();
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
			for (int id = 0; id < layers.size(); id++) {
				list.add(StubServer.map("id", id, "name", layers.get(id).get("name"), "parentLayerId", -1, "defaultVisibility", true,
						"subLayerIds", null, "minScale", 0, "maxScale", 0));
				all.addAll(layerFeatures.get(id));
			}
			Map<String, Object> json = mapService("Incidents", list, extent(all));
			if (featureService)
				json.put("capabilities", layers.get(0).get("capabilities"));
			return StubServer.json(json);
		}
		if (op.equals("export") && !featureService)
			return export(r);
		if (op.equals("identify") && !featureService)
			return identify(r);
		int id = s[2].matches("\\d+") ? Integer.parseInt(s[2]) : layers.size();
		if (id >= layers.size())
			return StubServer.error(400, "Invalid or missing input parameters.", "Layer " + s[2] + " does not exist.");
		use(id);
		if (s.length == 3) {
			Map<String, Object> json = new LinkedHashMap<String, Object>(layer);
			json.put("extent", extent(features));
			json.put("hasAttachments", featureService && Boolean.TRUE.equals(layer.get("hasAttachments")));
			if (!featureService)
				json.put("capabilities", "Map,Query,Data");
			return StubServer.json(json);
		}
		if (s.length == 4 && s[3].equals("query"))
			return query(r);
		if (featureService && s.length == 4 && s[3].equals("applyEdits"))
			return applyEdits(r);
		if (featureService && s.length >= 5)
			return attachments(r, s);
		return StubServer.error(400, "Invalid URL");
	}

	private static Map<String, Object> mapService(String name, List<Object> layers, Map<String, Object> extent) {
		return StubServer.map("currentVersion", 10.01, "serviceDescription", name, "mapName", "Layers", "description", name,
				"copyrightText", "", "layers", layers, "tables", new ArrayList<Object>(), "spatialReference", sr(102100),
				"singleFusedMapCache", false, "initialExtent", extent, "fullExtent", extent, "units", "esriMeters",
				"supportedImageFormatTypes", "PNG32,PNG24,PNG,JPG", "documentInfo", StubServer.map("Title", name),
				"capabilities", "Map,Query,Data");
	}

	private static Map<String, Object> world() {
		return StubServer.map("xmin", -WORLD, "ymin", -WORLD, "xmax", WORLD, "ymax", WORLD, "spatialReference", sr(102100));
	}

	private static Map<String, Object> extent(List<Map<String, Object>> all) {
		double[] e = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		for (Map<String, Object> f : all)
			for (double[] p : vertices(shape(f, 102100)))
				e = new double[] { Math.min(e[0], p[0]), Math.min(e[1], p[1]), Math.max(e[2], p[0]), Math.max(e[3], p[1]) };
		if (all.isEmpty())
			return world();
		return StubServer.map("xmin", e[0] - 1000, "ymin", e[1] - 1000, "xmax", e[2] + 1000, "ymax", e[3] + 1000,
				"spatialReference", sr(102100));
	}

	static Map<String, Object> sr(int wkid) {
		return StubServer.map("wkid", wkid);
	}

	/**
	 * Only outSR, where, text, objectIds, geometry, inSR, outFields, returnGeometry and
	 * returnIdsOnly are read. spatialRel, returnCountOnly, orderByFields and other query
	 * parameters are ignored, so a count-only request still gets full features and the relation is
	 * always the test in hits, unlike the real query operation, which honours them.
	 */
	private static Answer query(Req r) throws Exception {
		int outSR = r.num("outSR", 102100);
		List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
		try {
			for (Map<String, Object> f : features)
				if (selected(r, f))
					hits.add(f);
		} catch (IllegalArgumentException e) {
			return StubServer.error(400, "Unable to complete operation.", "Unable to perform query operation.", e.getMessage());
		}
		if (Boolean.parseBoolean(r.get("returnIdsOnly", "false"))) {
			List<Object> ids = new ArrayList<Object>();
			for (Map<String, Object> f : hits)
				ids.add(attributes(f).get(oidField()));
			return StubServer.json(StubServer.map("objectIdFieldName", oidField(), "objectIds", ids));
		}
		List<String> out = outFields(r.get("outFields", oidField()));
		List<Object> fields = new ArrayList<Object>();
		for (Map<String, Object> field : fieldList())
			if (out.contains(field.get("name")))
				fields.add(field);
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> f : hits) {
			Map<String, Object> attrs = new LinkedHashMap<String, Object>();
			for (String name : out)
				attrs.put(name, attributes(f).get(name));
			Map<String, Object> row = StubServer.map("attributes", attrs);
			if (!"false".equals(r.get("returnGeometry", "true")) && f.get("geometry") != null)
				row.put("geometry", shape(f, outSR));
			rows.add(row);
		}
		return StubServer.json(StubServer.map("objectIdFieldName", oidField(), "globalIdFieldName", layer.get("globalIdField"),
				"displayFieldName", layer.get("displayField"), "geometryType", layer.get("geometryType"),
				"spatialReference", sr(outSR), "fields", fields, "features", rows));
	}

	/** Applies where, text, objectIds and geometry (with inSR) to one feature. */
	private static boolean selected(Req r, Map<String, Object> f) {
		Map<String, Object> a = attributes(f);
		String where = r.get("where", null);
		if (where != null && !new Where(where, a).matches())
			return false;
		String text = r.get("text", null);
		if (text != null && !String.valueOf(a.get(layer.get("displayField"))).toLowerCase().contains(text.toLowerCase()))
			return false;
		String ids = r.get("objectIds", null);
		if (ids != null && !("," + ids.replace(" ", "") + ",").contains("," + a.get(oidField()) + ","))
			return false;
		String geometry = r.get("geometry", null);
		if (geometry == null)
			return true;
		Map<String, Object> g = geometry(geometry);
		int inSR = r.num("inSR", g.get("spatialReference") != null ? wkid(g.get("spatialReference")) : 102100);
		if (f.get("geometry") == null)
			return false;
		return hits(g, shape(f, inSR), 0);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> geometry(String text) {
		try {
			if (text.trim().startsWith("{"))
				return StubServer.JSON.readValue(text, Map.class);
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid geometry " + text);
		}
		String[] n = text.split(",");
		if (n.length == 4)
			return StubServer.map("xmin", Double.valueOf(n[0]), "ymin", Double.valueOf(n[1]), "xmax", Double.valueOf(n[2]),
					"ymax", Double.valueOf(n[3]));
		return StubServer.map("x", Double.valueOf(n[0]), "y", Double.valueOf(n[1]));
	}

	static int wkid(Object sr) {
		Object id = sr == null ? null : ((Map<?, ?>) sr).get("wkid");
		return id == null ? 102100 : ((Number) id).intValue();
	}

	static double num(Map<String, Object> m, String key) {
		return ((Number) m.get(key)).doubleValue();
	}

	/** Whether a geometry (envelope, polygon, point) holds the point, within a tolerance. */
	@SuppressWarnings("unchecked")
	private static boolean contains(Map<String, Object> g, double x, double y, double tolerance) {
		if (g.containsKey("xmin"))
			return x >= num(g, "xmin") - tolerance && x <= num(g, "xmax") + tolerance && y >= num(g, "ymin") - tolerance
					&& y <= num(g, "ymax") + tolerance;
		if (g.containsKey("x"))
			return Math.hypot(x - num(g, "x"), y - num(g, "y")) <= Math.max(tolerance, 1e-6);
		boolean inside = false;
		if (g.containsKey("rings"))
			for (List<List<Number>> ring : (List<List<List<Number>>>) g.get("rings"))
				for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
					double xi = ring.get(i).get(0).doubleValue(), yi = ring.get(i).get(1).doubleValue();
					double xj = ring.get(j).get(0).doubleValue(), yj = ring.get(j).get(1).doubleValue();
					if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi)
						inside = !inside;
				}
		return inside;
	}

	/** Whether an area (envelope, polygon, point) meets a feature's shape: a vertex in it, or a line crossing it. */
	private static boolean hits(Map<String, Object> area, Map<String, Object> shape, double tolerance) {
		for (double[] p : vertices(shape))
			if (contains(area, p[0], p[1], tolerance))
				return true;
		double[] box = area.containsKey("xmin") ? new double[] { num(area, "xmin"), num(area, "ymin"), num(area, "xmax"), num(area, "ymax") }
				: area.containsKey("x") ? new double[] { num(area, "x"), num(area, "y"), num(area, "x"), num(area, "y") } : null;
		if (box != null && shape.containsKey("paths"))
			for (double[] l : segments(shape))
				if (crosses(l, box[0] - tolerance, box[1] - tolerance, box[2] + tolerance, box[3] + tolerance))
					return true;
		return false;
	}

	/** Whether the segment from a to b passes through the box (clipped against each side in turn). */
	private static boolean crosses(double[] l, double xmin, double ymin, double xmax, double ymax) {
		double x = l[0], y = l[1], dx = l[2] - x, dy = l[3] - y;
		double[] p = { -dx, dx, -dy, dy };
		double[] q = { x - xmin, xmax - x, y - ymin, ymax - y };
		double t0 = 0, t1 = 1;
		for (int i = 0; i < 4; i++) {
			if (p[i] == 0) {
				if (q[i] < 0)
					return false;
			} else if (p[i] < 0) {
				t0 = Math.max(t0, q[i] / p[i]);
			} else {
				t1 = Math.min(t1, q[i] / p[i]);
			}
		}
		return t0 <= t1;
	}

	private static Answer identify(Req r) {
		Map<String, Object> g = geometry(r.get("geometry", "0,0"));
		int sr = r.num("sr", g.get("spatialReference") != null ? wkid(g.get("spatialReference")) : 102100);
		String shown = r.get("layers", "top");
		Map<String, Object> mapExtent = geometry(r.get("mapExtent", "0,0,0,0"));
		String[] display = r.get("imageDisplay", "400,400,96").split(",");
		double tolerance = r.num("tolerance", 0) * (num(mapExtent, "xmax") - num(mapExtent, "xmin")) / Double.parseDouble(display[0]);
		List<Object> results = new ArrayList<Object>();
		for (int id = 0; id < layers.size(); id++) {
			if (!listed(shown, id))
				continue;
			use(id);
			for (Map<String, Object> f : features) {
				Map<String, Object> geometry = f.get("geometry") == null ? null : shape(f, sr);
				if (geometry == null || !hits(g, geometry, tolerance))
					continue;
				Map<String, Object> attrs = new LinkedHashMap<String, Object>();
				for (Map.Entry<String, Object> e : attributes(f).entrySet())
					attrs.put(e.getKey(), e.getValue() == null ? "Null" : String.valueOf(e.getValue()));
				geometry.put("spatialReference", sr(sr));
				results.add(StubServer.map("layerId", id, "layerName", layer.get("name"), "displayFieldName", layer.get("displayField"),
						"value", attrs.get(layer.get("displayField")), "attributes", attrs, "geometryType", layer.get("geometryType"),
						"geometry", geometry));
			}
		}
		return StubServer.json(StubServer.map("results", results));
	}

	/** Draws the visible features that fall in bbox, at the asked size. */
	private static Answer export(Req r) {
		if (r.get("bbox", null) == null)
			return StubServer.error(400, "Unable to complete operation.", "Invalid or missing bbox.");
		Map<String, Object> box = geometry(r.get("bbox", null));
		String[] size = r.get("size", "400,400").split(",");
		int w = Integer.parseInt(size[0].trim());
		int h = Integer.parseInt(size[1].trim());
		int bboxSR = r.num("bboxSR", 102100);
		String shown = r.get("layers", "");
		List<int[]> dots = new ArrayList<int[]>();
		for (int id = 0; id < layers.size(); id++) {
			if (!listed(shown, id))
				continue;
			use(id);
			for (Map<String, Object> f : features) {
				if (f.get("geometry") == null)
					continue;
				// lines are drawn as dots every few pixels along them
				for (double[] l : segments(shape(f, bboxSR))) {
					int steps = Math.max(1, (int) Math.ceil(Math.hypot((l[2] - l[0]) / (num(box, "xmax") - num(box, "xmin")) * w,
							(l[3] - l[1]) / (num(box, "ymax") - num(box, "ymin")) * h) / 6));
					for (int k = 0; k <= steps; k++) {
						double x = l[0] + (l[2] - l[0]) * k / steps;
						double y = l[1] + (l[3] - l[1]) * k / steps;
						if (contains(box, x, y, 0))
							dots.add(new int[] { (int) ((x - num(box, "xmin")) / (num(box, "xmax") - num(box, "xmin")) * w),
									(int) ((num(box, "ymax") - y) / (num(box, "ymax") - num(box, "ymin")) * h) });
					}
				}
			}
		}
		Color fill = "false".equals(r.get("transparent", "false")) ? Color.WHITE : null;
		return StubServer.image(w, h, fill, dots, r.get("format", "png"));
	}

	private static Answer elevation(Req r, String op) throws Exception {
		Map<String, Object> extent = world();
		if (op.length() == 0)
			return StubServer.json(StubServer.map("serviceDescription", "Elevation", "name", "Elevation", "description", "Elevation",
					"extent", extent, "initialExtent", extent, "fullExtent", extent, "pixelSizeX", 1000.0, "pixelSizeY", 1000.0,
					"bandCount", 1, "pixelType", "U8", "minPixelSize", 0, "maxPixelSize", 0, "copyrightText", "",
					"serviceDataType", "esriImageServiceDataTypeElevation", "minValues", new double[] { 0 },
					"maxValues", new double[] { 255 }, "capabilities", "Image,Metadata"));
		if (!op.equals("exportImage"))
			return StubServer.error(400, "Invalid URL");
		if (r.get("bbox", null) == null)
			return StubServer.error(400, "Unable to complete operation.", "Invalid or missing bbox.");
		Map<String, Object> box = geometry(r.get("bbox", null));
		String[] size = r.get("size", "400,400").split(",");
		int w = Integer.parseInt(size[0].trim());
		int h = Integer.parseInt(size[1].trim());
		int bboxSR = r.num("bboxSR", 102100);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		// Grey level follows the latitude of each row: a made-up elevation surface.
		for (int row = 0; row < h; row++) {
			double y = num(box, "ymax") - (row + 0.5) * (num(box, "ymax") - num(box, "ymin")) / h;
			double lat = StubServer.project(num(box, "xmin"), y, bboxSR, 4326)[1];
			int v = (int) Math.max(0, Math.min(255, 255 * Math.abs(lat) / 90));
			g.setColor(new Color(v, v, v));
			g.fillRect(0, row, w, 1);
		}
		g.dispose();
		boolean jpg = r.get("format", "png").startsWith("jp") && !r.get("format", "").equals("jpgpng");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, jpg ? "jpg" : "png", out);
		return new Answer(200, jpg ? "image/jpeg" : "image/png", out.toByteArray());
	}

	@SuppressWarnings("unchecked")
	private static Answer applyEdits(Req r) throws Exception {
		List<Object> adds = new ArrayList<Object>();
		List<Object> updates = new ArrayList<Object>();
		List<Object> deletes = new ArrayList<Object>();
		if (r.get("adds", null) != null)
			for (Map<String, Object> add : (List<Map<String, Object>>) StubServer.JSON.readValue(r.get("adds", null), List.class)) {
				Map<String, Object> attrs = new LinkedHashMap<String, Object>();
				for (Map<String, Object> field : fieldList())
					attrs.put((String) field.get("name"), null);
				copyAttributes(add, attrs);
				attrs.put(oidField(), ++nextObjectId);
				attrs.put((String) layer.get("globalIdField"), "{" + UUID.randomUUID().toString().toUpperCase() + "}");
				Map<String, Object> f = StubServer.map("attributes", attrs, "geometry", storedGeometry(add.get("geometry")),
						"attachments", new ArrayList<Object>());
				features.add(f);
				adds.add(result(nextObjectId, attrs.get(layer.get("globalIdField")), null));
			}
		if (r.get("updates", null) != null)
			for (Map<String, Object> upd : (List<Map<String, Object>>) StubServer.JSON.readValue(r.get("updates", null), List.class)) {
				Object id = ((Map<String, Object>) upd.get("attributes")).get(oidField());
				Map<String, Object> f = feature(id == null ? -1 : ((Number) id).intValue());
				if (f != null) {
					copyAttributes(upd, attributes(f));
					if (upd.get("geometry") != null)
						f.put("geometry", storedGeometry(upd.get("geometry")));
				}
				updates.add(result(id == null ? -1 : ((Number) id).intValue(), f == null ? null : attributes(f).get(layer.get("globalIdField")),
						f == null ? "Object is missing." : null));
			}
		if (r.get("deletes", null) != null)
			for (String id : r.get("deletes", null).split(",")) {
				Map<String, Object> f = feature(Integer.parseInt(id.trim()));
				if (f != null)
					features.remove(f);
				deletes.add(result(Integer.parseInt(id.trim()), f == null ? null : attributes(f).get(layer.get("globalIdField")),
						f == null ? "Object is missing." : null));
			}
		return StubServer.json(StubServer.map("addResults", adds, "updateResults", updates, "deleteResults", deletes));
	}

	@SuppressWarnings("unchecked")
	private static void copyAttributes(Map<String, Object> edit, Map<String, Object> attrs) {
		Map<String, Object> given = (Map<String, Object>) edit.get("attributes");
		if (given != null)
			for (Map<String, Object> field : fieldList())
				if (given.containsKey(field.get("name")) && Boolean.TRUE.equals(field.get("editable")))
					attrs.put((String) field.get("name"), given.get(field.get("name")));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> storedGeometry(Object g) {
		if (g == null)
			return null;
		Map<String, Object> m = (Map<String, Object>) g;
		return projected(m, wkid(m.get("spatialReference")), 102100);
	}

	/** A point, or the paths or rings of a line or polygon, projected vertex by vertex. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> projected(Map<String, Object> g, int from, int to) {
		if (g.containsKey("x")) {
			double[] p = StubServer.project(num(g, "x"), num(g, "y"), from, to);
			return StubServer.map("x", p[0], "y", p[1]);
		}
		String key = g.containsKey("paths") ? "paths" : "rings";
		List<Object> parts = new ArrayList<Object>();
		for (List<List<Number>> part : (List<List<List<Number>>>) g.get(key)) {
			List<Object> points = new ArrayList<Object>();
			for (List<Number> v : part) {
				double[] p = StubServer.project(v.get(0).doubleValue(), v.get(1).doubleValue(), from, to);
				points.add(Arrays.asList(p[0], p[1]));
			}
			parts.add(points);
		}
		return StubServer.map(key, parts);
	}

	/** A shape's segments as {x1, y1, x2, y2}, each part on its own; a point is one segment of no length. */
	@SuppressWarnings("unchecked")
	private static List<double[]> segments(Map<String, Object> shape) {
		List<double[]> all = new ArrayList<double[]>();
		if (shape.containsKey("x"))
			all.add(new double[] { num(shape, "x"), num(shape, "y"), num(shape, "x"), num(shape, "y") });
		for (String key : new String[] { "paths", "rings" })
			if (shape.containsKey(key))
				for (List<List<Number>> part : (List<List<List<Number>>>) shape.get(key))
					for (int i = 1; i < part.size(); i++)
						all.add(new double[] { part.get(i - 1).get(0).doubleValue(), part.get(i - 1).get(1).doubleValue(),
								part.get(i).get(0).doubleValue(), part.get(i).get(1).doubleValue() });
		return all;
	}

	/** Every vertex of a shape. */
	@SuppressWarnings("unchecked")
	private static List<double[]> vertices(Map<String, Object> shape) {
		List<double[]> all = new ArrayList<double[]>();
		if (shape.containsKey("x"))
			all.add(new double[] { num(shape, "x"), num(shape, "y") });
		for (String key : new String[] { "paths", "rings" })
			if (shape.containsKey(key))
				for (List<List<Number>> part : (List<List<List<Number>>>) shape.get(key))
					for (List<Number> v : part)
						all.add(new double[] { v.get(0).doubleValue(), v.get(1).doubleValue() });
		return all;
	}

	private static Map<String, Object> result(int id, Object globalId, String error) {
		Map<String, Object> m = StubServer.map("objectId", id, "globalId", globalId, "success", error == null);
		if (error != null)
			m.put("error", StubServer.map("code", 1019, "description", error));
		return m;
	}

	@SuppressWarnings("unchecked")
	private static Answer attachments(Req r, String[] s) {
		Map<String, Object> f = feature(Integer.parseInt(s[3]));
		String op = s[4];
		if (f == null)
			return op.equals("attachments") && s.length == 6 ? StubServer.notFound() : StubServer.error(404, "Feature not found.");
		List<Map<String, Object>> list = (List<Map<String, Object>>) f.get("attachments");
		if (op.equals("attachments") && s.length == 5) {
			List<Object> infos = new ArrayList<Object>();
			for (Map<String, Object> a : list)
				infos.add(StubServer.map("id", a.get("id"), "contentType", a.get("contentType"), "size", a.get("size"), "name", a.get("name")));
			return StubServer.json(StubServer.map("attachmentInfos", infos));
		}
		if (op.equals("attachments") && s.length == 6) {
			for (Map<String, Object> a : list)
				if (String.valueOf(a.get("id")).equals(s[5]))
					return new Answer(200, (String) a.get("contentType"), (byte[]) a.get("data"));
			return StubServer.notFound();
		}
		if (op.equals("addAttachment")) {
			if (r.file == null)
				return StubServer.error(400, "Unable to add attachment.", "No file was uploaded.");
			String type = r.fileType != null && !r.fileType.equals("application/octet-stream") ? r.fileType
					: java.net.URLConnection.guessContentTypeFromName(r.fileName);
			list.add(StubServer.map("id", ++nextAttachmentId, "name", r.fileName, "contentType", type == null ? "application/octet-stream" : type,
					"size", r.file.length, "data", r.file));
			return StubServer.json(StubServer.map("addAttachmentResult", result(nextAttachmentId, null, null)));
		}
		if (op.equals("deleteAttachments")) {
			List<Object> results = new ArrayList<Object>();
			for (String id : r.get("attachmentIds", "").split(",")) {
				if (id.trim().length() == 0)
					continue;
				Map<String, Object> gone = null;
				for (Map<String, Object> a : list)
					if (String.valueOf(a.get("id")).equals(id.trim()))
						gone = a;
				list.remove(gone);
				results.add(result(Integer.parseInt(id.trim()), null, gone == null ? "Attachment is missing." : null));
			}
			return StubServer.json(StubServer.map("deleteAttachmentResults", results));
		}
		return StubServer.error(400, "Invalid URL");
	}

	private static Map<String, Object> feature(int id) {
		for (Map<String, Object> f : features)
			if (((Number) attributes(f).get(oidField())).intValue() == id)
				return f;
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> attributes(Map<String, Object> f) {
		return (Map<String, Object>) f.get("attributes");
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> fieldList() {
		return (List<Map<String, Object>>) layer.get("fields");
	}

	private static String oidField() {
		return (String) layer.get("objectIdField");
	}

	private static List<String> outFields(String list) {
		List<String> out = new ArrayList<String>();
		for (Map<String, Object> field : fieldList())
			for (String name : list.split(","))
				if (name.trim().equals("*") || name.trim().equalsIgnoreCase((String) field.get("name")))
					if (!out.contains(field.get("name")))
						out.add((String) field.get("name"));
		return out;
	}

	/** A feature's shape, in the asked spatial reference (the layers keep Web Mercator). */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> shape(Map<String, Object> f, int wkid) {
		return projected((Map<String, Object>) f.get("geometry"), 102100, wkid);
	}

	/** A small SQL where clause: comparisons, LIKE, IN, IS [NOT] NULL, AND, OR, NOT, parentheses. */
	private static final class Where {
		private static final Pattern TOKEN = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?|'(?:[^']|'')*'|[A-Za-z_][\\w.]*|<>|<=|>=|!=|[=<>(),])");
		private final List<String> tokens = new ArrayList<String>();
		private final Map<String, Object> attrs;
		private int pos;

		Where(String text, Map<String, Object> attrs) {
			this.attrs = attrs;
			Matcher m = TOKEN.matcher(text);
			int end = 0;
			while (m.find() && m.start() == end) {
				tokens.add(m.group(1));
				end = m.end();
			}
			if (text.substring(end).trim().length() > 0)
				throw new IllegalArgumentException("Invalid where clause: " + text);
		}

		boolean matches() {
			boolean result = or();
			if (pos != tokens.size())
				throw new IllegalArgumentException("Invalid where clause");
			return result;
		}

		private String peek() {
			return pos < tokens.size() ? tokens.get(pos) : "";
		}

		private boolean accept(String word) {
			if (peek().equalsIgnoreCase(word)) {
				pos++;
				return true;
			}
			return false;
		}

		private boolean or() {
			boolean v = and();
			while (accept("OR"))
				v = and() | v;
			return v;
		}

		private boolean and() {
			boolean v = not();
			while (accept("AND"))
				v = not() & v;
			return v;
		}

		private boolean not() {
			if (accept("NOT"))
				return !not();
			if (accept("(")) {
				boolean v = or();
				if (!accept(")"))
					throw new IllegalArgumentException("Invalid where clause");
				return v;
			}
			Object left = value();
			if (accept("IS")) {
				boolean negate = accept("NOT");
				if (!accept("NULL"))
					throw new IllegalArgumentException("Invalid where clause");
				return (left == null) != negate;
			}
			boolean negate = accept("NOT");
			if (accept("LIKE")) {
				String pattern = String.valueOf(value()).replace("%", ".*").replace("_", ".");
				return left != null && String.valueOf(left).toLowerCase().matches(pattern.toLowerCase()) != negate;
			}
			if (accept("IN")) {
				boolean found = false;
				accept("(");
				do {
					found |= compare(left, value()) == 0;
				} while (accept(","));
				if (!accept(")"))
					throw new IllegalArgumentException("Invalid where clause");
				return found != negate;
			}
			String op = tokens.get(pos++);
			int c = compare(left, value());
			return op.equals("=") ? c == 0 : op.equals("<>") || op.equals("!=") ? c != 0 : op.equals("<") ? c < 0
					: op.equals(">") ? c > 0 : op.equals("<=") ? c <= 0 : op.equals(">=") && c >= 0;
		}

		private Object value() {
			String t = tokens.get(pos++);
			if (t.startsWith("'"))
				return t.substring(1, t.length() - 1).replace("''", "'");
			if (Character.isDigit(t.charAt(0)) || t.charAt(0) == '-')
				return Double.valueOf(t);
			for (String k : attrs.keySet())
				if (k.equalsIgnoreCase(t))
					return attrs.get(k);
			throw new IllegalArgumentException("Invalid field " + t);
		}

		/**
		 * A null on either side gives -2, so a NULL field satisfies <, <= and <> against any
		 * value, and NOT before = or IN also selects it. In SQL, any comparison with NULL is
		 * unknown and selects nothing.
		 */
		private static int compare(Object a, Object b) {
			if (a == null || b == null)
				return a == b ? 0 : -2;
			if (a instanceof Number && b instanceof Number)
				return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
			return String.valueOf(a).compareTo(String.valueOf(b));
		}
	}
}
