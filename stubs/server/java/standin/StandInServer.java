// Stand-in for the servers the app calls: its listing server, Yelp's business_review_search API
// and Google Places search. Serves them on a loopback port from the data in stubdata/.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer
{
	/** Every lead taken, as its decoded query parameters. */
	public final List<Map<String, String>> leads = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	HttpServer server;
	ExecutorService pool;
	JSONObject site;
	JSONArray listings, cities, agents, offices, biz, places;

	public static StandInServer start()
	{
		StandInServer s = new StandInServer();
		try
		{
			s.site = new JSONObject(new String(load("site.json"), StandardCharsets.UTF_8));
			s.cities = s.site.getJSONArray("cities");
			s.agents = s.site.getJSONArray("agents");
			s.offices = s.site.getJSONArray("offices");
			s.listings = new JSONObject(new String(load("listings.json"), StandardCharsets.UTF_8)).getJSONArray("listings");
			JSONObject near = new JSONObject(new String(load("nearby.json"), StandardCharsets.UTF_8));
			s.biz = near.getJSONArray("biz");
			s.places = near.getJSONArray("places");
			s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			s.pool = Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "stand-in server");
				t.setDaemon(true);
				return t;
			});
			s.server.setExecutor(s.pool);
			s.server.createContext("/", s::handle);
			s.server.start();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		return s;
	}

	public String base()
	{
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
		pool.shutdownNow();
	}

	static byte[] load(String file) throws Exception
	{
		try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("stubdata/" + file))
		{
			return in.readAllBytes();
		}
	}

	void handle(HttpExchange ex)
	{
		Object out;
		try
		{
			out = answer(ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()));
		}
		catch (Exception e)
		{
			out = null;
		}
		try
		{
			byte[] body = out == null ? new byte[0] : out instanceof byte[] ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
			String type = out instanceof byte[] ? "image/png" : out instanceof String
					? (((String) out).startsWith("<") ? "text/html" : "text/plain") + "; charset=UTF-8" : "application/json; charset=UTF-8";
			if (out != null)
				ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(out == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
		}
		catch (Exception e)
		{
		}
		ex.close();
	}

	// Decodes each parameter on its own; a bad escape keeps the raw text with '+' as space.
	static Map<String, String> query(String raw)
	{
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String p : raw.split("&"))
			{
				int i = p.indexOf('=');
				q.put(dec(i < 0 ? p : p.substring(0, i)), dec(i < 0 ? "" : p.substring(i + 1)));
			}
		return q;
	}

	static String dec(String s)
	{
		try
		{
			return URLDecoder.decode(s, "UTF-8");
		}
		catch (Exception e)
		{
			return s.replace('+', ' ');
		}
	}

	static String g(Map<String, String> q, String key)
	{
		String v = q.get(key);
		return v == null ? "" : v.trim();
	}

	// The number in text such as "2+", "$450,000" or "-122.41"; def when there is none.
	static double num(String s, double def)
	{
		try
		{
			return Double.parseDouble(s.replaceAll("[^0-9.\\-]", ""));
		}
		catch (Exception e)
		{
			return def;
		}
	}

	// Great-circle distance in miles
	static double miles(double lat1, double lng1, double lat2, double lng2)
	{
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 3958.8 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	static double miles(double lat, double lng, JSONObject o)
	{
		return miles(lat, lng, o.optDouble("lat"), o.optDouble("lng"));
	}

	static String money(double n)
	{
		return String.format(Locale.US, "%,d", (long) n);
	}

	static String plain(String name)
	{
		return name.replace("\\", "").toLowerCase(Locale.US);
	}

	static boolean has(JSONArray a, String v)
	{
		for (int i = 0; i < a.length(); i++)
			if (a.optString(i).equals(v))
				return true;
		return false;
	}

	static JSONObject find(JSONArray a, String key, String v)
	{
		for (int i = 0; i < a.length(); i++)
			if (a.optJSONObject(i).optString(key).equalsIgnoreCase(v))
				return a.optJSONObject(i);
		return null;
	}

	Object answer(String path, Map<String, String> q) throws Exception
	{
		switch (path)
		{
		case "/Web_mlsSearch.php":
			if (q.containsKey("fetchST"))
			{
				JSONArray out = new JSONArray(), t = site.getJSONArray("types");
				for (int i = 0; i < t.length(); i++)
					out.put(new JSONObject().put("key", t.getJSONArray(i).getString(0)).put("value", t.getJSONArray(i).getString(1)));
				return out;
			}
			if (q.containsKey("mlsno"))
			{
				JSONObject l = find(listings, "mls", g(q, "mlsno"));
				return l == null ? new JSONArray() : new JSONArray().put(show(l).put("totalcount", "1"));
			}
			if (q.containsKey("tid"))
				return byTid(g(q, "tid"), g(q, "searchFrom").equals("summaryDesc"));
			return search(q, false);
		case "/openHomes.php":
			return search(q, true);
		case "/getCSZ.php":
			return csz(g(q, "csz").replaceAll("\\s+", " "));
		case "/ipadAutocomplete.php":
			return autocomplete(g(q, "city").toLowerCase(Locale.US), (int) num(g(q, "limit"), 10));
		case "/android_mlsSearch.php":
			return agentServer(q);
		case "/getAgents.php":
			return agentNames(plain(g(q, "agtName")), (int) num(g(q, "limit"), 10));
		case "/copyrightsIpad.php":
			return "<html><body style=\"font-size:11px\">" + site.getJSONObject("sources").optString(g(q, "datasource")) + "</body></html>";
		case "/thumb.php":
			return g(q, "src").equals("") ? null : load("agent.png");
		case "/app/listing/leadMailHandler.php":
			return lead(q);
		case "/yelp/business_review_search":
			return yelp(q);
		case "/place/search/json":
			return places(q);
		}
		if (path.startsWith("/photo/"))
		{
			if (path.startsWith("/photo/stars"))
				return load("stars.png");
			String n = path.replaceAll("\\D", "");
			return load("house" + (n.isEmpty() ? 0 : (n.charAt(n.length() - 1) - '0') % 3) + ".png");
		}
		return null;
	}

	// A listing as the server sends it, its display strings built from the numbers in the data
	JSONObject show(JSONObject l) throws JSONException
	{
		JSONObject c = find(cities, "n", l.getString("c")), a = find(agents, "id", l.getString("ag"));
		JSONObject o = a.getJSONArray("o").length() > 0 ? find(offices, "id", a.getJSONArray("o").getString(0)) : offices.getJSONObject(0);
		String id = l.getString("id"), ds = l.optString("ds", c.getString("ds"));
		int bd = l.getInt("bd"), ba = l.getInt("ba"), sf = l.getInt("sf"), ph = l.optInt("ph", 1);
		JSONObject v = new JSONObject();
		v.put("price", "$" + money(l.getDouble("p")));
		v.put("address", l.getString("a"));
		v.put("dispCSZ", l.getString("c") + "," + c.getString("s") + " " + l.getString("z"));
		v.put("dispDetails", bd + ba + sf == 0 ? "" : bd + " Bd | " + ba + " Ba | " + money(sf) + " Sqft");
		v.put("broker", l.optString("br", site.getJSONObject("broker").getString("brkorgname")));
		v.put("copyright", site.getJSONObject("sources").optString(ds));
		v.put("ptype", l.getString("t"));
		v.put("status", l.optString("st", "Active"));
		v.put("nhood_name", l.getString("nh"));
		v.put("mlsno", l.getString("mls"));
		v.put("officelisting", l.optString("off", "0"));
		v.put("brokerOfficeName", o.getString("n"));
		v.put("brokerOfficePhone", o.getString("ph"));
		v.put("brokerOfficePhoto", o.getString("pic"));
		v.put("brokerOfficeEmail", o.getString("e"));
		v.put("agentname", a.getString("n"));
		v.put("agentofficename", o.getString("n"));
		v.put("agentphone", a.getString("dp").isEmpty() ? a.getString("m") : a.getString("dp"));
		v.put("agentemail", a.getString("e"));
		v.put("agentphoto", a.getString("ph"));
		v.put("agentDRE", a.getString("dre"));
		v.put("role", l.optString("role", "agent"));
		v.put("datasource", ds);
		v.put("mls_terabitzid", id);
		v.put("Source", l.optString("src", "mls-"));
		v.put("link", base() + "/listing/" + id);
		v.put("latitude", l.getString("lat"));
		v.put("longitude", l.getString("lng"));
		v.put("city", l.getString("c"));
		v.put("detailopendate", l.optString("o"));
		JSONArray pics = new JSONArray();
		for (int i = 0; i < ph; i++)
			pics.put(new JSONObject().put("url", base() + "/photo/" + id + "_" + i + ".png"));
		v.put("picture", ph > 0 ? pics : ph == 0 ? "" : "NA");
		return v;
	}

	JSONArray search(Map<String, String> q, boolean openHomes) throws JSONException
	{
		String zip = g(q, "zip"), city = g(q, "city"), state = g(q, "state"), addr = g(q, "address").toLowerCase(Locale.US);
		String type = g(q, "searchType").replaceAll("[\"']", "").trim();
		boolean point = !g(q, "propLatitude").isEmpty(), open = openHomes || g(q, "search").equals("openHome") || g(q, "searchCriteria").equals("openHome");
		double lat = num(g(q, "propLatitude"), 0), lng = num(g(q, "propLongitude"), 0), radius = num(g(q, "radius"), point ? 5 : 0);
		double min = num(g(q, "minprice"), 0), max = num(g(q, "maxprice"), Double.MAX_VALUE), beds = num(g(q, "beds"), 0), baths = num(g(q, "baths"), 0);
		JSONObject centre = null;
		for (int i = 0; i < cities.length(); i++)
			if (cities.getJSONObject(i).getString("n").equalsIgnoreCase(city) && (state.isEmpty() || cities.getJSONObject(i).getString("s").equalsIgnoreCase(state)))
				centre = cities.getJSONObject(i);
		if (!openHomes && !point && zip.isEmpty() && centre == null)
			return new JSONArray();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < listings.length(); i++)
		{
			JSONObject l = listings.getJSONObject(i);
			if (point && miles(lat, lng, l) > radius)
				continue;
			if (!point && !zip.isEmpty() && !zip.equals(l.getString("z")))
				continue;
			if (!point && zip.isEmpty() && centre != null && !l.getString("c").equals(centre.getString("n"))
					&& (!addr.isEmpty() || miles(centre.getDouble("lat"), centre.getDouble("lng"), l) > radius))
				continue;
			if (!addr.isEmpty() && !l.getString("a").toLowerCase(Locale.US).contains(addr))
				continue;
			if (l.getDouble("p") < min || l.getDouble("p") > max || l.getInt("bd") < beds || l.getInt("ba") < baths)
				continue;
			if (!type.isEmpty() && !l.getString("t").equalsIgnoreCase(type))
				continue;
			if (open && l.optString("o").isEmpty())
				continue;
			found.add(l);
		}
		// Sort codes: ph/pl price, bh/bl beds, bah/bal baths, sh/sl square feet; high or low first
		String s = g(q, "searchSortType");
		final String key = s.startsWith("ba") ? "ba" : s.startsWith("b") ? "bd" : s.startsWith("s") ? "sf" : s.startsWith("p") ? "p" : null;
		final int dir = s.endsWith("h") ? -1 : 1;
		found.sort((x, y) -> {
			int c = key == null ? 0 : dir * Double.compare(x.optDouble(key), y.optDouble(key));
			return c != 0 ? c : x.optString("id").compareTo(y.optString("id"));
		});
		long limit = Math.max(1, (long) num(g(q, "limit"), 10)), page = Math.max(1, (long) num(g(q, "page"), 1));
		JSONArray out = new JSONArray();
		for (long i = (page - 1) * limit; i >= 0 && i < found.size() && i < page * limit; i++)
			out.put(show(found.get((int) i)));
		if (out.length() > 0)
			out.getJSONObject(0).put("totalcount", String.valueOf(found.size()));
		return out;
	}

	// Listings by "mls-" or "pkt-" id, in the order given; or their description and features
	JSONArray byTid(String tids, boolean summary) throws JSONException
	{
		JSONArray out = new JSONArray();
		for (String t : tids.split(","))
		{
			JSONObject l = find(listings, "id", t.trim().substring(t.trim().indexOf('-') + 1));
			if (l == null)
				continue;
			if (!summary)
			{
				out.put(show(l));
				continue;
			}
			JSONObject f = new JSONObject(site.getJSONObject("feat").toString()), more = l.optJSONObject("f");
			for (int i = 0; more != null && i < more.names().length(); i++)
				f.put(more.names().getString(i), more.getString(more.names().getString(i)));
			f.put("SQFT FINISHED AND HEATED", l.getInt("sf") == 0 ? "0" : money(l.getInt("sf")));
			f.put("description", l.optString("d", "A " + l.getString("t") + " listing in " + l.getString("c") + "."));
			out.put(f);
		}
		if (!summary && out.length() > 0)
			out.getJSONObject(0).put("totalcount", String.valueOf(out.length()));
		return out;
	}

	JSONArray csz(String t) throws JSONException
	{
		int comma = t.indexOf(',');
		String name = comma < 0 ? t : t.substring(0, comma).trim(), st = comma < 0 ? "" : t.substring(comma + 1).trim();
		for (int i = 0; i < cities.length(); i++)
		{
			JSONObject c = cities.getJSONObject(i);
			JSONObject r = new JSONObject().put("status", "0").put("city", c.getString("n")).put("state", c.getString("s"));
			if (has(c.getJSONArray("z"), t))
				return new JSONArray().put(r.put("zip", t));
			if (c.getString("n").equalsIgnoreCase(name) && (comma < 0 || c.getString("s").equalsIgnoreCase(st)))
				return new JSONArray().put(r.put("zip", ""));
		}
		return new JSONArray().put(new JSONObject().put("status", "1"));
	}

	JSONArray autocomplete(String prefix, int limit) throws JSONException
	{
		JSONArray out = new JSONArray();
		for (int i = 0; i < cities.length(); i++)
		{
			JSONObject c = cities.getJSONObject(i);
			if (c.getString("n").toLowerCase(Locale.US).startsWith(prefix))
				out.put(c.getString("n") + ", " + c.getString("s"));
			for (int z = 0; !prefix.isEmpty() && z < c.getJSONArray("z").length(); z++)
				if (c.getJSONArray("z").getString(z).startsWith(prefix))
					out.put(c.getJSONArray("z").getString(z));
		}
		while (out.length() > Math.max(0, limit))
			out.remove(out.length() - 1);
		return out;
	}

	Object agentServer(Map<String, String> q) throws JSONException
	{
		String value = g(q, "value");
		JSONArray out = new JSONArray();
		if (value.equals("brokerinfo"))
			return site.getJSONObject("broker");
		if (value.equals("agentlang"))
		{
			JSONArray l = site.getJSONArray("langs");
			for (int i = 0; i < l.length(); i++)
				out.put(new JSONObject().put("language", l.getJSONArray(i).getString(0)).put("id", l.getJSONArray(i).getString(1)));
		}
		else if (value.equals("agentoffice"))
		{
			for (int i = 0; i < offices.length(); i++)
				out.put(new JSONObject().put("officename", offices.getJSONObject(i).getString("n")).put("officeid", offices.getJSONObject(i).getString("id")));
		}
		else if (value.equals("agentlist"))
		{
			String lang = g(q, "language"), off = g(q, "office"), name = plain(g(q, "agentname"));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (int i = 0; i < agents.length(); i++)
			{
				JSONObject a = agents.getJSONObject(i);
				if ((lang.isEmpty() || lang.equals("0") || has(a.getJSONArray("l"), lang)) && (off.isEmpty() || off.equals("0") || has(a.getJSONArray("o"), off))
						&& plain(a.getString("n")).contains(name))
					found.add(a);
			}
			if (found.isEmpty())
				return new JSONObject().put("error", "No agents found");
			long limit = Math.max(1, (long) num(g(q, "limit"), 10)), page = Math.max(0, (long) num(g(q, "page"), 0));
			for (long i = page * limit; i < found.size() && i < (page + 1) * limit; i++)
			{
				JSONObject a = found.get((int) i);
				out.put(new JSONObject().put("AgentId", a.getString("id")).put("AgentFullName", a.getString("n")).put("AgentPhoto", photo(a))
						.put("AgentTitle", a.getString("t")).put("AgentDirectPhone", a.getString("dp")).put("AgentMobile", a.getString("m"))
						.put("AgentEmail", a.getString("e")));
			}
			if (out.length() > 0)
				out.getJSONObject(0).put("totalAgents", String.valueOf(found.size()));
		}
		else if (value.equals("agentdetail"))
		{
			JSONObject a = find(agents, "id", g(q, "aid"));
			if (a != null)
			{
				JSONArray offs = new JSONArray();
				for (int i = 0; i < a.getJSONArray("o").length(); i++)
				{
					JSONObject o = find(offices, "id", a.getJSONArray("o").getString(i));
					offs.put(new JSONObject().put("OFF_NAME", o.getString("n")).put("OFF_ADDRESS", o.getString("a")).put("OFF_CITY", o.getString("c"))
							.put("OFF_STATE_ZIP", o.getString("sz")).put("OFF_PHONE", o.getString("ph")));
				}
				JSONObject first = offs.optJSONObject(0);
				out.put(new JSONObject().put("AgentPhoto", photo(a)).put("AgentFullName", a.getString("n")).put("AgentTitle", a.getString("t"))
						.put("AgentOfficeName", first == null ? "" : first.getString("OFF_NAME")).put("AgentOfficePhone", first == null ? "" : first.getString("OFF_PHONE"))
						.put("AgentDirectPhone", a.getString("dp")).put("AgentMobile", a.getString("m")).put("AgentFax", a.getString("fax"))
						.put("AgentDRENo", a.getString("dre")).put("AgentEmail", a.getString("e")).put("AgentWebsite", a.getString("w"))
						.put("AgentUserId", String.valueOf(1000 + a.getInt("id"))).put("officeJson", offs.length() == 0 ? "" : offs.toString()));
			}
		}
		else if (value.equals("aboutme"))
		{
			JSONObject a = find(agents, "id", String.valueOf((long) num(g(q, "user_id"), 0) - 1000));
			return "<html><body>" + (a == null ? "" : "<h3>About " + a.getString("n").replace("\\", "") + "</h3><p>" + a.getString("bio") + "</p>") + "</body></html>";
		}
		return out;
	}

	String photo(JSONObject a) throws JSONException
	{
		return a.getString("ph").isEmpty() ? "" : base() + "/thumb.php?page=agentListing&src=" + a.getString("ph");
	}

	// Agents whose full or last name starts with the prefix
	JSONArray agentNames(String prefix, int limit) throws JSONException
	{
		JSONArray out = new JSONArray();
		for (int i = 0; !prefix.isEmpty() && i < agents.length() && out.length() < limit; i++)
		{
			String n = plain(agents.getJSONObject(i).getString("n"));
			if (n.startsWith(prefix) || n.substring(n.lastIndexOf(' ') + 1).startsWith(prefix))
				out.put(new JSONObject().put("agtname", agents.getJSONObject(i).getString("n")));
		}
		return out;
	}

	String lead(Map<String, String> q)
	{
		String email = g(q, "email");
		boolean ok = !g(q, "fname").isEmpty() && !g(q, "lname").isEmpty() && email.contains("@") && email.contains(".")
				&& (!g(q, "mailType").equals("moreInfo") || !g(q, "comments").isEmpty());
		if (ok)
			leads.add(q);
		return ok ? "1" : "0";
	}

	/**
	 * No key or auth parameter is read, so calls succeed here without the credentials Yelp's API
	 * requires. A missing or unreadable lat or long makes every distance NaN, so no business
	 * passes the radius test and the reply is an empty businesses list. The reply also carries no
	 * message object.
	 */
	JSONObject yelp(Map<String, String> q) throws JSONException
	{
		final double lat = num(g(q, "lat"), Double.NaN), lng = num(g(q, "long"), Double.NaN);
		double radius = num(g(q, "radius"), 1);
		String cat = g(q, "category");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < biz.length(); i++)
			if ((cat.isEmpty() || biz.getJSONObject(i).getString("k").equals(cat)) && miles(lat, lng, biz.getJSONObject(i)) <= radius)
				found.add(biz.getJSONObject(i));
		found.sort((x, y) -> Double.compare(miles(lat, lng, x), miles(lat, lng, y)));
		JSONArray out = new JSONArray();
		for (int i = 0; i < found.size() && i < num(g(q, "num_biz_requested"), 20); i++)
		{
			JSONObject b = found.get(i);
			String slug = b.getString("n").toLowerCase(Locale.US).replace(' ', '-');
			// Each business gets only name, mobile_url, rating_img_url, review_count, categories,
			// city and state, far fewer fields than Yelp returns.
			out.put(new JSONObject().put("name", b.getString("n")).put("mobile_url", base() + "/yelp/biz/" + slug)
					.put("rating_img_url", base() + "/photo/stars_" + slug + ".png").put("review_count", b.getInt("r"))
					.put("categories", new JSONArray().put(new JSONObject().put("name", b.getString("cn")).put("search_url", base() + "/yelp/search?cflt=" + b.getString("k"))))
					.put("city", b.getString("c")).put("state", b.getString("s")));
		}
		return new JSONObject().put("businesses", out);
	}

	/**
	 * No key is read, and every match is returned in one reply in the data's order, with no
	 * next_page_token, unlike Google's search, which pages its results and ranks them by
	 * prominence. A missing location splits to one empty string and gives NaN distances, so the
	 * answer is ZERO_RESULTS rather than Google's INVALID_REQUEST.
	 */
	JSONObject places(Map<String, String> q) throws JSONException
	{
		String[] at = g(q, "location").split(",");
		double lat = num(at[0], Double.NaN), lng = at.length > 1 ? num(at[1], Double.NaN) : Double.NaN, metres = num(g(q, "radius"), 0);
		JSONArray out = new JSONArray();
		for (int i = 0; i < places.length(); i++)
		{
			JSONObject p = places.getJSONObject(i);
			// The types parameter must equal one entry of the place's list exactly. A
			// pipe-separated list of types, or no types parameter at all, both of which Google's
			// search accepts, matches nothing here.
			if (has(p.getJSONArray("t"), g(q, "types")) && miles(lat, lng, p) * 1609.344 <= metres)
				out.put(new JSONObject().put("name", p.getString("n")).put("vicinity", p.getString("v")).put("types", p.getJSONArray("t"))
						.put("geometry", new JSONObject().put("location", new JSONObject().put("lat", p.getDouble("lat")).put("lng", p.getDouble("lng")))));
		}
		return new JSONObject().put("results", out).put("status", out.length() > 0 ? "OK" : "ZERO_RESULTS");
	}
}
