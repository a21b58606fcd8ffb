/*
 * Runs the text of a String attribute as a JSP. It reads the attribute from the chosen scope and
 * turns &lt;, &gt; and &amp; back into characters. It writes the text to a uniquely named .jsp
 * file next to the requesting page, includes that file, then deletes it. A role list can turn the
 * tag into a no-op, and ignoreErrors turns lookup and write failures into silent returns. All the
 * work happens in doEndTag.
 */
package com.cj.template;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/** 
 * Tag Handler for executeAttribute
 */

public class executeAttributeTag implements Tag {
	/**
	 * These are shared by every instance. The lock serializes use of the shared Random while file
	 * ids are built.
	 */
	private static Random rand = new Random();
	private static Object uniqueIdLock = new Object();
	/**
	 * This is the count of random digits appended to a file id. Each digit is (int)(1+7*d) with d
	 * in [0,1), so it lies in 1..7.
	 */
	private static int HOW_LONG = 7;
	private String separator = System.getProperty("file.separator");

	private PageContext pageContext;						//Filled in by the container
	private Tag parent;

	// properties
	private String attribute = null;
	/**
	 * The default is request scope. setScope maps names case-insensitively, and any unrecognized
	 * name falls back to request.
	 */
	private int scope = PageContext.REQUEST_SCOPE;
	private String role = null;

	private boolean ignoreErrors = false;

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}
	public String getAttribute() {
		return attribute;
	}

	/**
	 * s must be non-null, since the first comparison calls a method on it.
	 */
	public void setScope(String s) {
		if (s.equalsIgnoreCase("SESSION")) scope = PageContext.SESSION_SCOPE;
		else if (s.equalsIgnoreCase("REQUEST")) scope = PageContext.REQUEST_SCOPE;
		else if (s.equalsIgnoreCase("APPLICATION")) scope = PageContext.APPLICATION_SCOPE;
		else if (s.equalsIgnoreCase("PAGE")) scope = PageContext.PAGE_SCOPE;
		else scope = PageContext.REQUEST_SCOPE;
	}
	/**
	 * Returns the numeric PageContext constant as text, not the scope name.
	 */
	public String getScope() {
		return scope+"";
	}

	public void setRole(String role) {
		this.role = role;
	}
	public String getRole() {
		return role;
	}

	public void setIgnoreErrors(boolean b) {
		this.ignoreErrors = b;
	}
	public boolean getIgnoreErrors() {
		return ignoreErrors;
	}

	/**
	 * The body is never evaluated; doEndTag does all the work.
	 */
	public int doStartTag() throws JspException {
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		if (wrongRole(role)) return EVAL_PAGE;
		String s = (String)pageContext.getAttribute(attribute, scope);
		String dir = getDir();
		JspException failed = null;
		if (s != null) {
			// Undoes entity escaping, such as that done by escapeTag, so that the JSP tags in the
			// text take effect.
			s = translate(s);					//escaped tags are restored before execution
			String f = getFile();
			try {
				// The file goes into the directory of the requesting page, so the bare name f
				// given to include below resolves there. getBytes uses the platform default
				// charset.
				FileOutputStream out = new FileOutputStream(dir + separator + f);
				out.write(s.getBytes());
				out.close();
			} catch (Exception e) {
				if (ignoreErrors) return EVAL_PAGE;
				throw new JspException("executeAttribute: could not create temp file " + e.getMessage());
			}
			try {
				pageContext.include(f);
				pageContext.getOut().flush();
			} catch (Exception ex) {
				// An include failure is held rather than thrown, so that the temp file is still
				// deleted first.
				if (!ignoreErrors) failed = new JspException("executeAttribute: could not include temp file " + ex.getMessage());
			}
			try {
				File file = new File(dir + separator + f);			//delete temp file
				file.delete();
			} catch (Exception exd) {}
			if (failed != null) throw failed;
			dropData();
			return EVAL_PAGE;
		} else {
			if (ignoreErrors) return EVAL_PAGE;
			throw new JspException("getAttributeValueTag: could not find attribute " + attribute);
		}
	}

	public void release() {
		dropData();
	}

	private void dropData() {
		attribute = null;
		scope = PageContext.REQUEST_SCOPE;
		role = null;
		ignoreErrors = false;
	}

	public void setPageContext(PageContext pageContext) {
		this.pageContext = pageContext;
	}

	public void setParent(Tag t) {
		this.parent = t;
	}

	public Tag getParent() {
		return parent;
	}

	/**
	 * Returns false when no role is set or the user has any one of the comma-separated roles.
	 * Tokens are not trimmed, so in "a, b" the second role is " b".
	 */
	private boolean wrongRole(String role) {
		if (role == null) return false;
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		StringTokenizer st = new StringTokenizer(role, ",");
		String role2 = "";
		while (st.hasMoreTokens()) {
			role2 = st.nextToken();
			if (request.isUserInRole(role2)) return false;
		}
		return true;
	}

	/**
	 * &amp; is decoded last so that "&amp;lt;" becomes "&lt;" and not "<".
	 */
	private String translate(String s) {
		s = replace(s, "&lt;", "<");
		s = replace(s, "&gt;", ">");
		s = replace(s, "&amp;", "&");
		return s;
	}

	/**
	 * Replaces every occurrence, scanning left to right; for example, replace("a&lt;b&lt;",
	 * "&lt;", "<") gives "a<b<". Text after the last match is appended at the end.
	 */
	private String replace(String s, String from, String to) {
		StringBuffer sb = new StringBuffer("");
		String target = s;
		while (target.length() > 0) {
			int i = target.indexOf(from);
			if (i<0) break;
			if (i>0) sb.append(target.substring(0, i));
			sb.append(to);
			// A match that reaches the end of target empties it, which ends the loop.
			if (i+from.length()>=target.length()) target = "";
			else target = target.substring(i+from.length());
		}
		if (target.length()>0) sb.append(target);
		return sb.toString();
	}

	private String getFile() {
		return getUniqueId() + ".jsp";
	}
	/**
	 * Takes the directory of the real filesystem path of the current servlet path. getDirectory
	 * returns null when the container gives no real path.
	 */
	private String getDir() {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		String uri = request.getServletPath();
		String path = pageContext.getServletContext().getRealPath(uri);
		return getDirectory(path);
	}

	/**
	 * The id is the current millisecond count followed by HOW_LONG random digits, for example a
	 * millis value followed by 4172635.
	 */
	private String getUniqueId() {
		String Id = "";
		synchronized (uniqueIdLock) {
			Id = String.valueOf(System.currentTimeMillis());
			for (int i=1; i<=HOW_LONG; i++) {
				Id += ((int)(1+HOW_LONG*rand.nextDouble())) + "";
			}
		}
		return Id;
	}
	/**
	 * Cuts after the last backslash, or the last slash if there is none, keeping the separator.
	 * For example, "/app/x/page.jsp" gives "/app/x/". A path with no separator is returned
	 * unchanged.
	 */
	private String getDirectory(String path) {
		if (path == null) return null;
		int lastSlash = path.lastIndexOf("\\");
		if (lastSlash < 0) {
			lastSlash = path.lastIndexOf("/");
		}
		if (lastSlash < 0) return path;
		String dir =  path.substring(0, lastSlash+1);
		return dir;
	}

}
