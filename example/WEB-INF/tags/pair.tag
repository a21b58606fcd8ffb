<%@ tag import="com.cj.template.includeTag, javax.servlet.jsp.PageContext" %>
<%@ attribute name="name" required="true" %>
<%@ attribute name="value" required="true" %>
<%
	request.setAttribute(name, value);
	((includeTag) getParent()).addPair(name, PageContext.REQUEST_SCOPE);
%>
