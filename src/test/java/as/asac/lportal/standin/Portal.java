/*
 * Every request first calls get(), so the first request of any test starts the StandIn, and all
 * later tests in any class share it and the data it holds.
 */
package as.asac.lportal.standin;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

/** The stand-in, started once for all tests (port 0, stubs/data.json), and HTTP calls to it. */
public final class Portal {

	public static synchronized StandIn get() {
		// If start throws, _standIn stays null and the next call tries again; synchronized keeps
		// two threads from starting two instances.
		if (_standIn == null) {
			try {
				// stubs/data.json is resolved against the working directory of the run.
				_standIn = StandIn.start(0, Paths.get("stubs/data.json"));
			}
			catch (Exception exception) {
				throw new IllegalStateException(exception);
			}
		}

		return _standIn;
	}

	public static HttpResponse<String> get(String path) throws Exception {
		// The path is appended without encoding, so callers must pass query values already
		// encoded; a raw space would make URI.create throw.
		return _client.send(
			HttpRequest.newBuilder(URI.create(get().getURL() + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/** POSTs a form: name, value, name, value, ... */
	public static HttpResponse<String> post(String path, String... form) throws Exception {
		StringBuilder sb = new StringBuilder();

		// form must hold an even count of strings; with an odd count, form[i + 1] reads past the
		// end and throws.
		for (int i = 0; i < form.length; i += 2) {
			sb.append((i == 0) ? "" : "&");
			sb.append(encode(form[i]));
			sb.append('=');
			sb.append(encode(form[i + 1]));
		}

		return _client.send(
			HttpRequest.newBuilder(
				URI.create(get().getURL() + path)
			).header(
				"Content-Type", "application/x-www-form-urlencoded"
			).POST(
				HttpRequest.BodyPublishers.ofString(sb.toString())
			).build(),
			HttpResponse.BodyHandlers.ofString());
	}

	public static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private static final HttpClient _client = HttpClient.newHttpClient();
	private static StandIn _standIn;

}
