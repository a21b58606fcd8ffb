/*
 * Runs the example web app once for the whole class on a free port and checks tag output by
 * fetching index.jsp or errors.jsp over HTTP and searching the returned text. The get helper turns
 * any non-200 response into the string "HTTP <code>", so failures compare as plain strings, and
 * its login flag adds Basic credentials for the manager user.
 */
package com.cj.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Base64;
import java.util.Scanner;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tags as the example web app uses them, served by embedded Tomcat
 */

public class tagLibraryTest {
	private static Tomcat tomcat;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system choose a free port, and the real port is read back from the
		// connector to build base.
		tomcat = exampleServer.start(0);
		base = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/";
	}

	@AfterClass
	public static void stop() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	/**
	 * Returns the whole body as one string, or "HTTP " plus the status code when the status is not
	 * 200, in which case the body is not read.
	 */
	private static String get(String path, boolean login) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		// Sends the user that exampleServer adds, so role checks in the page see the manager role.
		if (login) c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("ann:secret".getBytes("UTF-8")));
		if (c.getResponseCode() != 200) return "HTTP " + c.getResponseCode();
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next returns the whole
			// stream; an empty body has no token and gives the empty string.
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	private static String get(String path) throws Exception {
		return get(path, false);
	}

	@Test
	public void escapeWritesBodyWithEntities() throws Exception {
		String page = get("index.jsp");
		assertTrue(page.contains("escape: Hello &lt;b&gt;world&lt;/b&gt;</li>"));
		assertTrue(page.contains("escape keeps entities: &lt;b&gt;1 &amp;lt; 2&lt;/b&gt;</li>"));
	}

	@Test
	public void getAttributeValueWritesOrDeclaresVariable() throws Exception {
		String page = get("index.jsp");
		assertTrue(page.contains("getAttributeValue: Hello <b>world</b></li>"));
		assertTrue(page.contains("from the session: a session visitor</li>"));
		assertTrue(page.contains("missing, body as value: the body</li>"));
		assertTrue(page.contains("as a String variable: A SESSION VISITOR</li>"));
	}

	@Test
	public void getAttributePropertyCallsMethodOrGetter() throws Exception {
		String page = get("index.jsp");
		assertTrue(page.contains("by getter: FR</li>"));
		assertTrue(page.contains("by method: fr-FR</li>"));
		assertTrue(page.contains("as a String variable: FR</li>"));
	}

	@Test
	public void executeAttributeRunsSourceAndDeletesTempFile() throws Exception {
		// Listing the example directory before and after the requests shows that no temporary file
		// is left behind.
		String[] before = new File("example").list();
		String page = get("index.jsp");
		assertTrue(page.contains("executeAttribute: 42</li>"));
		assertTrue(page.contains("executeAttribute of escaped entities: <b>1 &lt; 2</b></li>"));
		// No closing bracket means the page stopped at the failed tag.
		assertFalse(get("errors.jsp?case=execute&attr=broken").contains("]"));	// the source does not compile
		String[] after = new File("example").list();
		// File.list gives no defined order, so both listings are sorted before comparing.
		Arrays.sort(before);
		Arrays.sort(after);
		assertEquals(Arrays.asList(before), Arrays.asList(after));
	}

	@Test
	public void includeByPageAndByAttribute() throws Exception {
		String page = get("index.jsp");
		assertTrue(page.contains("include by page: <em>included.jsp</em>"));
		assertTrue(page.contains("include by attribute: <em>included.jsp</em>"));
	}

	@Test
	public void addPairRemovesAttributeAfterInclude() throws Exception {
		String page = get("index.jsp");
		assertTrue(page.contains("<em>included.jsp</em> paired value"));
		assertTrue(page.contains("then pair is removed</li>"));
	}

	@Test
	public void roleInListShowsContentToLoggedInUserOnly() throws Exception {
		// Index 1 is the text after the heading, so only the manager section is checked; a page
		// without the heading would throw here.
		String managers = get("index.jsp", true).split("For managers")[1];
		assertTrue(managers.contains("getAttributeValue: the vault code</li>"));
		assertTrue(managers.contains("getAttributeProperty: 14</li>"));
		assertTrue(managers.contains("executeAttribute: 42</li>"));
		assertTrue(managers.contains("include: <em>included.jsp</em>"));
		String anonymous = get("index.jsp").split("For managers")[1];
		assertFalse(anonymous.contains("the vault code"));
		assertFalse(anonymous.contains("14"));
		assertFalse(anonymous.contains("42"));
		assertFalse(anonymous.contains("included.jsp"));
	}

	@Test
	public void scopeIgnoresCaseAndDefaultsToRequest() throws Exception {
		assertTrue(get("errors.jsp?case=value&attr=word&scope=PAGE").contains("[page word]"));
		// An unknown scope name falls back to request scope.
		assertTrue(get("errors.jsp?case=value&attr=word&scope=everywhere").contains("[request word]"));
	}

	@Test
	public void missingAttributeFailsUnlessIgnored() throws Exception {
		for (String c : new String[] {"value", "property", "execute", "include"}) {
			// For each tag, a missing attribute gives a 500 error, and the quiet parameter turns
			// that into empty output between the brackets.
			assertEquals(c, "HTTP 500", get("errors.jsp?case=" + c + "&attr=nothing&prop=length"));
			assertTrue(c, get("errors.jsp?case=" + c + "&attr=nothing&prop=length&quiet").contains("[]"));
		}
	}

	@Test
	public void propertyFailureGivesBodyElseError() throws Exception {
		// With a body, a missing attribute yields the body instead of an error.
		assertTrue(get("errors.jsp?case=propertyBody&attr=nothing&prop=length").contains("[the body]"));
		for (String p : new String[] {"nothing", "get"}) {			// no such method, a method that throws
			assertTrue(p, get("errors.jsp?case=propertyBody&attr=empty&prop=" + p).contains("[the body]"));
			assertEquals(p, "HTTP 500", get("errors.jsp?case=property&attr=empty&prop=" + p));
			assertTrue(p, get("errors.jsp?case=property&attr=empty&prop=" + p + "&quiet").contains("[]"));
		}
	}

	@Test
	public void includeNeedsExactlyOneSourceAndAPage() throws Exception {
		assertEquals("HTTP 500", get("errors.jsp?case=neither"));
		assertEquals("HTTP 500", get("errors.jsp?case=both"));
		// A page that cannot be found stops the page before the closing bracket unless quiet is
		// given.
		assertFalse(get("errors.jsp?case=includePage&prop=nowhere.jsp").contains("]"));	// page stops at the failed include
		assertTrue(get("errors.jsp?case=includePage&prop=nowhere.jsp&quiet").contains("[]"));
	}
}
