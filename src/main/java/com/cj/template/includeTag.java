/*
 * Includes another resource whose path comes either from the page property or from a String
 * attribute in the chosen scope. Exactly one of the two must be set. The tag body is evaluated but
 * its output is discarded. Name and scope pairs collected through addPair are removed from the
 * page context after the include. Every doEndTag exit goes through lastWish, which does that
 * removal and resets the properties.
 */
package com.cj.template;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

/**
 * Tag handler for include
 */

public class includeTag extends BodyTagSupport {

	private PageContext pageContext;						//Filled in by the container
	private Tag parent;

	// properties
	private String page = null;
	private String attribute = null;
	private int scope = PageContext.REQUEST_SCOPE;
	private String role = null;

	private boolean ignoreErrors = false;
	private boolean flush = false;
	/**
	 * Holds the pairs to remove after the include. doInitBody creates it, and lastWish clears it.
	 */
	private ArrayList attr = null;

	public void setPage(String page) {
		this.page = page;
	}
	public String getPage() {
		return page;
	}

	public void setAttribute(String s) {
		attribute = s;
	}
	public String getAttribute() {
		return attribute;
	}

	public void setScope(String s) {
		if (s.equalsIgnoreCase("SESSION")) scope = PageContext.SESSION_SCOPE;
		else if (s.equalsIgnoreCase("REQUEST")) scope = PageContext.REQUEST_SCOPE;
		else if (s.equalsIgnoreCase("APPLICATION")) scope = PageContext.APPLICATION_SCOPE;
		else if (s.equalsIgnoreCase("PAGE")) scope = PageContext.PAGE_SCOPE;
		else scope = PageContext.REQUEST_SCOPE;
	}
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
		ignoreErrors = b;
	}
	public boolean getIgnoreErrors() {
		return ignoreErrors;
	}

	public void setFlush(boolean b) {
		flush = b;
	}
	public boolean getFlush() {
		return flush;
	}

	/**
	 * attr exists only between doInitBody and the end of doEndTag, so calls are valid only while
	 * the body is being evaluated.
	 */
	public void addPair(String name, int scope) {
		attr.add(new PairBean(name, scope));
	}

	/**
	 * A wrong role returns before the page/attribute check, so a missing or double definition goes
	 * unreported for users outside the role.
	 */
	public int doStartTag() throws JspException {
		if (wrongRole(role)) return SKIP_BODY;
		if (page == null && attribute == null) throw new JspException("include: you have to define page or attribute parameter");
		if (page != null && attribute != null) throw new JspException("include: you have to define either page or attribute parameter");
		return EVAL_BODY_BUFFERED;
	}

	/**
	 * This does not run when the body is skipped or empty, and then attr stays null.
	 */
	public void doInitBody() {
		attr = new ArrayList();
	}

	/**
	 * Discards whatever the body printed, so only its side effects, such as addPair calls, remain.
	 */
	public int doAfterBody() {
		bodyContent.clearBody();
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		String page2 = null;
		if (wrongRole(role)) return lastWish();
		if (page != null) page2 = page;
		else {
			try {
				// A non-String value makes the cast throw, which is handled like any other lookup
				// failure.
				page2 = (String)pageContext.getAttribute(attribute, scope);
			} catch (Exception e) {
				if (!ignoreErrors) throw new JspException("include: " + e.toString());
				return lastWish();
			}
			if (page2 == null) {
				if (!ignoreErrors) throw new JspException("include: could not find attribute " + attribute);
				return lastWish();
			}
		}
			// An include failure is reported unless ignoreErrors is set; either way cleanup still
			// runs through lastWish.
			try {
				pageContext.include(page2);
				if (flush) pageContext.getOut().flush();
			} catch (Exception ex) {
				if (!ignoreErrors) throw new JspException("include: " + ex.toString());
			}
		return lastWish();
	}

	public void release() {
		dropData();
	}

	private void dropData() {
		page = null;
		attribute = null;
		scope = PageContext.REQUEST_SCOPE;
		role = null;
		ignoreErrors = false;
		flush = false;
		attr = null;
	}

	public void setPageContext(PageContext pageContext) {
		this.pageContext = pageContext;
	}

	public void setParent(Tag t) {
		parent = t;
	}
	public Tag getParent() {
		return parent;
	}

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
	 * Removes each recorded attribute from its recorded scope, then resets the properties. It
	 * returns EVAL_PAGE so that callers can return its result directly.
	 */
	private int lastWish() {
		if (attr != null) {
			Iterator i = attr.iterator(); 
			PairBean p = null;
			while (i.hasNext()) {
				p = (PairBean)i.next();
				pageContext.removeAttribute(p.getName(), p.getScope());
			}
		}	
		attr = null;
		dropData();
		return EVAL_PAGE;
	}

}
