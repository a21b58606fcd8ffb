/*
 * Reads one property of a scoped attribute through reflection and either prints it or stores it in
 * page scope under id. doStartTag buffers the body, which serves only as fallback text. doEndTag
 * first tries a public no-arg method named exactly by property, then "get" plus the capitalized
 * property. When lookup or invocation fails, a non-empty body is output in place of the value.
 * With no body, the tag throws unless ignoreErrors is set. Every exit after the role check resets
 * the properties through dropData.
 */
package com.cj.template;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

/**
 * Tag handler for getAttributeProperty
 */

public class getAttributePropertyTag extends BodyTagSupport {

	/**
	 * This field hides the inherited pageContext and is filled only by setPageContext below.
	 */
	private PageContext pageContext;						//Filled in by the container
	private Tag parent;

	// properties
	private String attribute = null;
	private String property = null;
	private String type = "java.lang.Object";
	private String id = null;
	private int scope = PageContext.REQUEST_SCOPE;
	private String role = null;

	private boolean ignoreErrors = false;
	/**
	 * Holds the body text captured in doAfterBody. It stays null when doAfterBody was never
	 * called.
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

	public void setProperty(String property) {
		this.property = property;
	}
	public String getProperty() {
		return property;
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
	 * A wrong role skips the body; doEndTag checks the role again and outputs nothing.
	 */
	public int doStartTag() throws JspException {
		if (wrongRole(role)) return SKIP_BODY;
		return EVAL_BODY_BUFFERED;
	}

	/**
	 * Keeps the buffered body as text instead of writing it, so it only appears as a fallback.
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
		Object o = pageContext.getAttribute(attribute, scope);
		Object p = null;													// method's result
		// Covers the case where the body was skipped or empty and doAfterBody never ran.
		if (sBody == null) sBody = "";
		if (o == null) {
			if (sBody.length() !=0) writeOutput(sBody);
			else {
				if (!ignoreErrors) throw new JspException("getAttributePropertyTag: could not find attribute " + attribute);
			}
			dropData();
			return EVAL_PAGE;
		}
		Method method = null;
		// A null parameter-type array makes getMethod look up a no-argument method.
		Class c = null, cParams[] = null;
		try {
			c = o.getClass();
		} catch (Exception e) {
			if (sBody.length() !=0) writeOutput(sBody);
			else {
				if (!ignoreErrors) throw new JspException("getAttributePropertyTag: " + e.toString());
			}
			dropData();
			return EVAL_PAGE;
		}
		try {
			// The exact name comes first, so property "toString" or "getName" is used as written.
			method = c.getMethod(property, cParams);
			if (method != null) {
				int modifiers = method.getModifiers();
				if (!Modifier.isPublic(modifiers)) method = null;
			}
		} catch (Exception e) {method = null;}
		// For example, property "name" becomes getName(). This is skipped when the property
		// already starts with "get".
		if (method == null && !property.startsWith("get")) {
			try {
				method = c.getMethod("get" + capitalize(property), cParams);
			} catch (Exception e1) {method = null;}
		}
		if (method == null) {
			if (sBody.length() !=0) writeOutput(sBody);
			else {
				if (!ignoreErrors) throw new JspException("getAttributePropertyTag: could not get property " + property);
			}
			dropData();
			return EVAL_PAGE;
		}
		try {
			// A null result is output as an empty string rather than "null".
			p = method.invoke(o, null);
			if (p == null) p = "";
		} catch (Exception ex) {
			if (sBody.length() !=0) writeOutput(sBody);
			else {
				if (!ignoreErrors) throw new JspException("getAttributePropertyTag: " + ex.toString());
			}
			dropData();
			return EVAL_PAGE;
		}
		writeOutput(p);
		dropData();
		return EVAL_PAGE;
	}

	/**
	 * With an id the value is stored as-is in page scope; otherwise it is written using its string
	 * form.
	 */
	private void writeOutput(Object o) throws JspException {
		if (id != null) {
			pageContext.setAttribute(id, o, PageContext.PAGE_SCOPE);
		} else {
			try {
				pageContext.getOut().write(o+"");
			} catch (IOException e) {
				throw new JspException("getAttributeProperty: " + e.getMessage());
			}
		}
	}

	public void release() {
		dropData();
	}

	/**
	 * Restores every property to its default so that the next use of this handler instance starts
	 * clean.
	 */
	private void dropData() {
		attribute = null;
		property = null;
		type = "java.lang.Object";
		id = null;
		scope = PageContext.REQUEST_SCOPE;
		role = null;
		ignoreErrors = false;
		sBody = null;
	}

	/**
	 * Stores the context in this class's own field, which doEndTag and writeOutput read.
	 */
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

	/**
	 * For example, "name" gives "Name", and a one-character string is simply uppercased.
	 */
	private String capitalize(String s) {
		if (s.length() == 1) return s.toUpperCase();
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

}
