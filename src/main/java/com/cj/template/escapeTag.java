/*
 * Replaces each &, < and > in the buffered body with its HTML entity and prints the result to the
 * enclosing writer. The body is read only once, because SKIP_BODY ends evaluation.
 */
package com.cj.template;

import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Tag handler for escape
 */

public class escapeTag extends BodyTagSupport {

	public int doAfterBody() {
		BodyContent bodyContent = getBodyContent();		//get bodyContent
		String sBody = bodyContent.getString();
		StringBuffer sb = new StringBuffer("");	
		char c;
		for (int i=0; i<sBody.length(); i++) {
			c = sBody.charAt(i);
			if (c == '&')
				sb.append("&amp;");
			else if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else sb.append(c);
	  	}
		try {
			bodyContent.getEnclosingWriter().print(sb.toString());
		} catch (Exception e) {
			// A write failure is only logged to standard output, and the page carries on.
			System.out.println("escape: could not save body");
		}
		return SKIP_BODY;
	}
}
