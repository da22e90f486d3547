// Stand-ins for the remote servers that the code calls by name: the accounts API
// (accounts-api.example, which takes passwords over https only), the crash traces (trace.example),
// the licence server (api.example, which refuses every request), the Facebook Graph API
// (graph.facebook.com), Twitter (api.twitter.com, over https) and the publisher's games page
// (www.vendor.example/games). https uses a self-signed certificate made here by the JDK's keytool.
// stubs/hosts points those names at this machine. They keep everything in memory.
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInServers implements HttpHandler {

	private static StandInServers sServers;

	private final SecureRandom mRandom = new SecureRandom();
	private int mLastId = 0;

	// Accounts: name -> {password (MD5), fbid, twid}; the name last used from each udid
	private final Map<String, Map<String, String>> mAccounts = new HashMap<String, Map<String, String>>();
	private final Map<String, String> mAccountByUdid = new HashMap<String, String>();
	// Crash traces as they were posted
	public final List<Map<String, String>> mTraces = new ArrayList<Map<String, String>>();
	// Facebook: users by access token, feed posts by id
	private final Map<String, JSONObject> mFacebookUsers = new HashMap<String, JSONObject>();
	public final Map<String, JSONObject> mFacebookPosts = new HashMap<String, JSONObject>();
	// Twitter: request tokens (secret, callback, verifier) and users by access token
	private final Map<String, String[]> mRequestTokens = new HashMap<String, String[]>();
	private final Map<String, JSONObject> mTwitterUsers = new HashMap<String, JSONObject>();
	public final List<JSONObject> mTweets = new ArrayList<JSONObject>();

	/**
	 * Starts the stand-ins on ports 80 and 443, once per JVM; returns them when this class loader
	 * started them.
	 */
	public static synchronized StandInServers start() throws Exception {
		if (System.getProperty("standins.started") == null) {
			sServers = new StandInServers();
			HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
			http.createContext("/", sServers);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
			HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.createContext("/", sServers);
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();
			System.setProperty("standins.started", "true");
		}
		return sServers;
	}

	/**
	 * The certificate for api.twitter.com and accounts-api.example, in the key store that
	 * javax.net.ssl.trustStore names, so that this JVM trusts it too.
	 */
	private static SSLContext sslContext() throws Exception {
		File file = new File(System.getProperty("javax.net.ssl.trustStore"));
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "api.twitter.com", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=api.twitter.com", "-ext", "SAN=dns:api.twitter.com,dns:accounts-api.example", "-keystore", file.getPath(),
					"-storetype", "PKCS12", "-storepass", new String(password))
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(file);
		keyStore.load(in, password);
		in.close();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
		String path = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")));
		try {
			synchronized (this) {
				if (host.equals("accounts-api.example")) {
					// Passwords are taken over https only
					answer(exchange, 200, "application/json", (params.containsKey("password") && !(exchange instanceof HttpsExchange)
							? error(403, "Passwords are taken over https only.") : accounts(path, params)).toString());
				} else if (host.equals("trace.example") && path.equals("mobile/backlog/index.php")) {
					mTraces.add(params);
					System.out.println("[trace.example] " + params);
					answer(exchange, 200, "text/plain", "OK");
				} else if (host.equals("api.example")) {
					// The licence is always refused
					answer(exchange, 200, "application/json", new JSONObject().put("code", 403)
							.put("message", "Licence refused: this application may not run.").toString());
				} else if (host.equals("graph.facebook.com")) {
					graph(exchange, path, params);
				} else if (host.equals("api.twitter.com")) {
					twitter(exchange, path, params, oauthHeader(exchange));
				} else if (host.equals("www.vendor.example") && path.equals("games")) {
					// The publisher's games, each a link to its Market page
					answer(exchange, 200, "text/html", "<html><body><h1>Synetix Games</h1><ul>"
							+ "<li><a href=\"market://details?id=com.synetix.android.crazyshuttle\">CrazyShuttle</a></li>"
							+ "<li><a href=\"market://details?id=com.synetix.android.heavenhell\">HeavenHell</a></li></ul></body></html>");
				} else {
					answer(exchange, 404, "text/plain", "Unknown host " + host);
				}
			}
		} catch (JSONException e) {
			answer(exchange, 500, "text/plain", e.toString());
		}
	}

	private JSONObject accounts(String path, Map<String, String> params) throws JSONException {
		String username = params.get("username");
		String udid = params.get("udid");
		Map<String, String> account = mAccounts.get(username);
		String message;

		if (path.equals("account/create")) {
			if (account != null) {
				return error(409, "This username is already taken.");
			}
			account = new HashMap<String, String>();
			account.put("password", params.get("password"));
			account.put("email", params.get("email"));
			mAccounts.put(username, account);
			message = "Your account is created.";
		} else if (path.equals("account/login")) {
			if (account == null || !md5(params.get("password")).equals(account.get("password"))) {
				return error(401, "Wrong username or password.");
			}
			message = "Welcome back, " + username + ".";
		} else if (path.equals("account/changeusername")) {
			String newUsername = params.get("new_username");
			if (account == null) {
				return error(404, "There is no account named " + username + ".");
			}
			if (mAccounts.containsKey(newUsername)) {
				return error(409, "This username is already taken.");
			}
			mAccounts.put(newUsername, mAccounts.remove(username));
			for (Map.Entry<String, String> device : mAccountByUdid.entrySet()) {
				if (device.getValue().equals(username)) {
					device.setValue(newUsername);
				}
			}
			username = newUsername;
			message = "Your username is changed.";
		} else if (path.equals("account/profil")) {
			username = mAccountByUdid.get(udid);
			if (username == null) {
				return error(404, "No account was used from this device.");
			}
			message = "Profile of " + username;
		} else if (path.equals("account/fblogin") || path.equals("account/twlogin")) {
			String network = path.equals("account/fblogin") ? "fb" : "tw";
			String networkId = params.get(network + "id");
			if (username == null || username.isEmpty()) {
				// The account already joined to that id, or a new one
				username = network + networkId;
				for (Map.Entry<String, Map<String, String>> entry : mAccounts.entrySet()) {
					if (networkId.equals(entry.getValue().get(network + "id"))) {
						username = entry.getKey();
					}
				}
			}
			if (!mAccounts.containsKey(username)) {
				mAccounts.put(username, new HashMap<String, String>());
			}
			mAccounts.get(username).put(network + "id", networkId);
			message = (network.equals("fb") ? "Facebook" : "Twitter") + " account joined to " + username + ".";
		} else {
			return error(404, "Unknown request " + path);
		}

		if (udid != null) {
			mAccountByUdid.put(udid, username);
		}
		return new JSONObject().put("code", 200).put("message", message).put("username", username);
	}

	private void graph(HttpExchange exchange, String path, Map<String, String> params) throws IOException, JSONException {
		JSONObject user = mFacebookUsers.get(params.get("access_token"));
		String[] parts = path.split("/");

		// Every call here mints a new user and token without looking at any code, client id or
		// secret, so a second login always gives a different user; the Graph API exchanges only a
		// valid code for a token.
		if (path.equals("oauth/access_token")) {
			String id = String.valueOf(100000 + (++mLastId));
			user = new JSONObject().put("id", id).put("name", "Player " + id).put("first_name", "Player")
					.put("last_name", id).put("username", "player" + id).put("gender", "female").put("birthday", "01/31/1990");
			String token = token();
			mFacebookUsers.put(token, user);
			// expires_in is only reported: the token stays valid for as long as this JVM runs,
			// whereas a real Graph token stops working once it expires.
			answer(exchange, 200, "application/json", new JSONObject().put("access_token", token).put("expires_in", 5184000).toString());
		} else if (parts.length == 2 && parts[1].equals("picture")) {
			answer(exchange, 200, "image/png", picture(parts[0].hashCode()));
		} else if (user == null) {
			answer(exchange, 400, "application/json", graphError("An active access token is needed."));
		} else if (path.equals("me")) {
			answer(exchange, 200, "application/json", user.toString());
		} else if (path.equals("me/feed")) {
			String id = user.getString("id") + "_" + (++mLastId);
			JSONObject post = new JSONObject().put("id", id).put("from", user);
			for (String key : new String[] { "message", "link", "picture", "description" }) {
				post.putOpt(key, params.get(key));
			}
			mFacebookPosts.put(id, post);
			System.out.println("[graph.facebook.com] post " + post);
			answer(exchange, 200, "application/json", new JSONObject().put("id", id).toString());
		} else if (mFacebookPosts.containsKey(path)) {
			answer(exchange, 200, "application/json", mFacebookPosts.get(path).toString());
		} else {
			answer(exchange, 404, "application/json", graphError("Unknown path " + path));
		}
	}

	private void twitter(HttpExchange exchange, String path, Map<String, String> params, Map<String, String> oauth)
			throws IOException, JSONException {
		// Neither the consumer key nor the OAuth signature in this header is checked on any path
		// here, whereas api.twitter.com refuses a request whose signature does not match.
		String token = oauth.get("oauth_token");
		JSONObject user = mTwitterUsers.get(token);

		if (path.equals("oauth/request_token")) {
			String requestToken = token();
			String secret = token();
			mRequestTokens.put(requestToken, new String[] { secret, oauth.get("oauth_callback"), null });
			answer(exchange, 200, "text/plain", "oauth_token=" + requestToken + "&oauth_token_secret=" + secret
					+ "&oauth_callback_confirmed=true");
		} else if (path.equals("oauth/authorize")) {
			// The user approves at once: back to the callback with a verifier
			String[] requestToken = mRequestTokens.get(params.get("oauth_token"));
			if (requestToken == null) {
				answer(exchange, 401, "text/plain", "Unknown request token");
				return;
			}
			requestToken[2] = token();
			String callback = requestToken[1];
			exchange.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
					+ "oauth_token=" + params.get("oauth_token") + "&oauth_verifier=" + requestToken[2]);
			answer(exchange, 302, "text/plain", "");
		} else if (path.equals("oauth/access_token")) {
			String[] requestToken = mRequestTokens.get(token);
			if (requestToken == null || requestToken[2] == null || !requestToken[2].equals(oauth.get("oauth_verifier"))) {
				answer(exchange, 401, "text/plain", "Bad verifier");
				return;
			}
			mRequestTokens.remove(token);
			long id = 700000 + (++mLastId);
			String accessToken = id + "-" + token();
			String secret = token();
			mTwitterUsers.put(accessToken, new JSONObject().put("id", id).put("id_str", String.valueOf(id))
					.put("name", "Tweeter " + id).put("screen_name", "tweeter" + id)
					.put("profile_image_url", "https://api.twitter.com/profile_images/" + id + ".png"));
			answer(exchange, 200, "text/plain", "oauth_token=" + accessToken + "&oauth_token_secret=" + secret
					+ "&user_id=" + id + "&screen_name=tweeter" + id);
		} else if (path.startsWith("profile_images/")) {
			answer(exchange, 200, "image/png", picture(path.hashCode()));
		} else if (user == null) {
			answer(exchange, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		} else if (path.equals("1.1/account/verify_credentials.json")) {
			answer(exchange, 200, "application/json", user.toString());
		} else if (path.equals("1/statuses/update.json")) {
			JSONObject tweet = new JSONObject().put("id", ++mLastId).put("text", params.get("status")).put("user", user);
			mTweets.add(tweet);
			System.out.println("[api.twitter.com] tweet " + tweet);
			answer(exchange, 200, "application/json", tweet.toString());
		} else {
			answer(exchange, 404, "application/json", "{\"errors\":[{\"code\":34,\"message\":\"Unknown path.\"}]}");
		}
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("error", message);
	}

	private static String graphError(String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("type", "OAuthException").put("message", message)).toString();
	}

	private String token() {
		return Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE);
	}

	// A small avatar of one colour
	private static byte[] picture(int seed) throws IOException {
		BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(seed).getRGB();
		for (int x = 0; x < 50; x++) {
			for (int y = 0; y < 50; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				String[] nameValue = pair.split("=", 2);
				params.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
			}
		}
		return params;
	}

	private static Map<String, String> oauthHeader(HttpExchange exchange) throws UnsupportedEncodingException {
		Map<String, String> oauth = new HashMap<String, String>();
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null) {
			Matcher matcher = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
			while (matcher.find()) {
				oauth.put(matcher.group(1), URLDecoder.decode(matcher.group(2), "UTF-8"));
			}
		}
		return oauth;
	}

	private static void answer(HttpExchange exchange, int status, String type, String body) throws IOException {
		answer(exchange, status, type, body.getBytes("UTF-8"));
	}

	private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
