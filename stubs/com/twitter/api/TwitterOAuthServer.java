/*
 * Stand-in for Twitter's OAuth 1.0a request-token endpoint (api.twitter.com/oauth/request_token),
 * an outside service that a run cannot reach. It is a small HTTP server on the loopback address
 * (the JDK's com.sun.net.httpserver, a free port) that knows one consumer key and secret. A POST to
 * /oauth/request_token whose HMAC-SHA1 signature checks out against that secret is answered with a
 * fresh random token and secret, form-encoded; any other request gets 401. twitter4j, the real
 * library, talks to it over HTTP once a run points its twitter4j.oauth.* system properties at
 * requestTokenURL() and authorizationURL().
 */
package com.twitter.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class TwitterOAuthServer
{
	private static final Pattern HEADER_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final String consumerKey;
	private final String consumerSecret;
	private final Map<String, String> requestTokens = new ConcurrentHashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private final HttpServer http;

	public TwitterOAuthServer(String consumerKey, String consumerSecret) throws IOException
	{
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/oauth/request_token", this::requestToken);
		http.start();
	}

	public String requestTokenURL()
	{
		return url("/oauth/request_token");
	}

	/**
	 * Only /oauth/request_token has a handler on this server, so a request to this URL gets the
	 * JDK server's 404, not the sign-in page that Twitter serves at its authorize path.
	 */
	public String authorizationURL()
	{
		return url("/oauth/authorize");
	}

	/** Whether this server handed out the request token. */
	public boolean issued(String token)
	{
		return requestTokens.containsKey(token);
	}

	public void stop()
	{
		http.stop(0);
	}

	private String url(String path)
	{
		InetSocketAddress a = http.getAddress();
		try
		{
			return new URI("http", null, a.getAddress().getHostAddress(), a.getPort(), path, null, null).toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private void requestToken(HttpExchange ex) throws IOException
	{
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		int status = 401;
		String answer = "Could not authenticate you.";
		if ("POST".equals(ex.getRequestMethod()) && auth != null && auth.startsWith("OAuth ")
				&& signed(ex, auth, body))
		{
			String token = fresh();
			String secret = fresh();
			requestTokens.put(token, secret);
			status = 200;
			answer = "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true";
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/x-www-form-urlencoded");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream o = ex.getResponseBody())
		{
			o.write(out);
		}
	}

	/** Checks the request's HMAC-SHA1 signature (OAuth 1.0a, RFC 5849 section 3.4) with the consumer secret. */
	private boolean signed(HttpExchange ex, String auth, String body)
	{
		Map<String, String> oauth = new HashMap<String, String>();
		List<String[]> params = new ArrayList<String[]>();
		Matcher m = HEADER_PARAM.matcher(auth);
		while (m.find())
		{
			String name = m.group(1);
			String value = URLDecoder.decode(m.group(2), StandardCharsets.UTF_8);
			oauth.put(name, value);
			if (!name.equals("realm") && !name.equals("oauth_signature")) params.add(new String[] { name, value });
		}
		addForm(params, ex.getRequestURI().getRawQuery());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) addForm(params, body);
		// Twitter also refuses a request whose oauth_timestamp lies too far from its clock. This
		// stub checks only the consumer key, the method name and the signature, so any timestamp
		// passes.
		if (!consumerKey.equals(oauth.get("oauth_consumer_key")) || !"HMAC-SHA1".equals(oauth.get("oauth_signature_method"))
				|| oauth.get("oauth_signature") == null)
		{
			return false;
		}
		List<String> pairs = new ArrayList<String>();
		for (String[] p : params)
		{
			pairs.add(encode(p[0]) + "=" + encode(p[1]));
		}
		pairs.sort((a, b) -> {
			String ka = a.substring(0, a.indexOf('=')), kb = b.substring(0, b.indexOf('='));
			return ka.equals(kb) ? a.compareTo(b) : ka.compareTo(kb);
		});
		// The base string always uses http, matching this loopback server. Twitter's endpoint is
		// https, so its signatures are made over an https URI.
		String base = ex.getRequestMethod() + "&" + encode("http://" + ex.getRequestHeaders().getFirst("Host").toLowerCase()
				+ ex.getRequestURI().getRawPath()) + "&" + encode(String.join("&", pairs));
		try
		{
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((encode(consumerSecret) + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			byte[] expected = mac.doFinal(base.getBytes(StandardCharsets.UTF_8));
			return MessageDigest.isEqual(expected, Base64.getDecoder().decode(oauth.get("oauth_signature")));
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private static void addForm(List<String[]> params, String form)
	{
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&"))
		{
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.add(new String[] { URLDecoder.decode(name, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8) });
		}
	}

	private static String encode(String s)
	{
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	private String fresh()
	{
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b)
		{
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}
}
