package syvonor.videodownloader.browser.download;

import android.net.Uri;
import android.util.Patterns;
import android.webkit.URLUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlFormatter
{
	/**
	 * Group 1 is the scheme prefix: a web or file scheme with "//", an opaque scheme such as data:
	 * or javascript:, or anything with a "user:pass@"-style colon before an @. Group 2 is the
	 * rest.
	 */
	private static final Pattern URL_SCHEME_PATTERN = Pattern.compile("(?i)((?:http|https|file)://|(?:inline|data|about|javascript):|(?:.*:.*@))(.*)");
	private static final Pattern HTTP_URL_PATTERN   = Pattern.compile("^http://(.*?)/?$");

	/**
	 * given any old non-URL string, guess the user's intent based on some already-existing knowledge
	 * on how to parse a URL, and generate a proper one.
	 * @param url The input string.
	 * @param allowSearch Whether we should allow heuristic searches, or always result in a URL.
	 * @param searchUrl The base URL for searches, if that's what this is.
	 *
	 * @return The formatted string.
	 */
	public static String normalizeUrl(String url, boolean allowSearch, String searchUrl)
	{
		/* allow for whitespace padding */
		url = url.trim();

		/* input contains spaces */
		boolean hasSpace = url.indexOf(' ') != -1;

		/* match regex for destructuring URL */
		Matcher matcher = URL_SCHEME_PATTERN.matcher(url);
		if (matcher.matches())
		{
			/* lowercase the scheme */
			String scheme = matcher.group(1);
			String lowerScheme = scheme.toLowerCase();
			if (!lowerScheme.equals(scheme))
			{
				url = lowerScheme + matcher.group(2);
			}

			/* encode spaces only if it still looks like a web address */
			if (hasSpace && Patterns.WEB_URL.matcher(url).matches())
			{
				url = url.replace(" ", "%20");
			}
			return url;
		}

		/* no scheme, but looks like a web address */
		if (!hasSpace && Patterns.WEB_URL.matcher(url).matches())
		{
			// guessUrl supplies the missing scheme, for example turning "example.com" into an http
			// URL.
			return URLUtil.guessUrl(url);
		}

		/* bad URL -- maybe it's a search */
		return allowSearch ? searchUrl + Uri.encode(url) : "";
	}
}
