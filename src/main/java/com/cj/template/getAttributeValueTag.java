/*
 * Outputs a scoped attribute's value as text, or stores it in page scope under id. The tag body is
 * buffered and used as a fallback when the attribute is missing. A role list can make the tag
 * output nothing. ignoreErrors turns a missing attribute with no body into an empty value.
 * doEndTag resets all properties after each completed use.
 */
package com.cj.template;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

/**
 * Tag handler for getAttributeValue
 */

public class getAttributeValueTag extends BodyTagSupport {

	private PageContext pageContext;						//Filled in by the container
	private Tag parent;

	// properties
	private String attribute = null;
	private String type = "java.lang.Object";
	private String id = null;
	private int scope = PageContext.REQUEST_SCOPE;
	private String role = null;

	private boolean ignoreErrors = false;
	/**
	 * Holds the body text from doAfterBody; it is null until that method runs.
	 */
	private String sBody = null;

	public void setId(String id) {
		this.id = id;
	}
	public String getId() {
		return this.id;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}
	public String getAttribute() {
		return attribute;
	}

	public void setType(String type) {
		this.type = type;
	}
	public String getType() {
		return type;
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
		this.ignoreErrors = b;
	}
	public boolean getIgnoreErrors() {
		return ignoreErrors;
	}

	/**
	 * A wrong role skips the body; doEndTag repeats the check and writes nothing.
	 */
	public int doStartTag() throws JspException {
		if (wrongRole(role)) return SKIP_BODY;
		return EVAL_BODY_BUFFERED;
	}

	/**
	 * Saves the body instead of printing it, and returns SKIP_BODY so the body is evaluated once.
	 */
	public int doAfterBody() {
		BodyContent bc = getBodyContent();
		if (bc == null) sBody = "";
		else {
			sBody = bc.getString();
			if (sBody == null) sBody = "";
		}
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		if (wrongRole(role)) {
			dropData();
			return EVAL_PAGE;
		}
		// sBody is still null when the body was empty or skipped.
		if (sBody == null) sBody = "";
		Object o = pageContext.getAttribute(attribute, scope);
		if (o == null) {
			// The body text takes the place of the missing attribute. For example, a body "n/a" is
			// output when the attribute is absent.
			if (sBody.length() !=0) o = sBody;
			else {
				if (!ignoreErrors) throw new JspException("getAttributeValueTag: could not find attribute " + attribute);
				// With ignoreErrors set, an empty value is output or stored instead.
				o = "";
			}
		}
		// With an id, the object itself is stored, not its string form.
		if (id != null) {
			pageContext.setAttribute(id, o, PageContext.PAGE_SCOPE);
		} else {
			try {
				pageContext.getOut().write(o+"");
			} catch (IOException e) {
				throw new JspException("getAttributeValue: " + e.getMessage());
			}
		}
		dropData();
		return EVAL_PAGE;
	}

	public void release() {
		dropData();
	}

	/**
	 * Resets every property so that a reused handler starts from defaults.
	 */
	private void dropData() {
		attribute = null;
		type = "java.lang.Object";
		id = null;
		scope = PageContext.REQUEST_SCOPE;
		role = null;
		ignoreErrors = false;
		sBody = null;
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

}
