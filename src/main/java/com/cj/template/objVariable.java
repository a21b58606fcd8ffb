/*
 * Tells the JSP translator to declare a scripting variable named by the tag's id attribute. Its
 * type is the type attribute, or java.lang.Object when none is given. It is newly declared and
 * visible after the end tag. Without an id, no variable is declared.
 */
package com.cj.template;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * Declares the scripting variable named by the id attribute
 */

public class objVariable extends TagExtraInfo {
	public objVariable() {
		super();
	}
	public VariableInfo[] getVariableInfo(TagData data) {
		String var = data.getAttributeString("id");
		String name = data.getAttributeString("type");
		if (var == null) return null;
		if (name == null) name = "java.lang.Object";
		VariableInfo vInfo = new VariableInfo(var, name, true, VariableInfo.AT_END);
		VariableInfo[] vInfoArray = {vInfo};
		return vInfoArray;
	}
}
