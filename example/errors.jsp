<%@ taglib uri="urn:com.cj.template" prefix="t" %>
<%
	request.setAttribute("word", "request word");
	pageContext.setAttribute("word", "page word");
	request.setAttribute("empty", java.util.Optional.empty());
	request.setAttribute("broken", "&lt;%= nothing %&gt;");
	String c = request.getParameter("case");
	String a = request.getParameter("attr");
	String p = request.getParameter("prop");
	String s = request.getParameter("scope");
	if (s == null) s = "request";
	boolean quiet = request.getParameter("quiet") != null;
%>
[<% if ("value".equals(c)) { %><t:getAttributeValue attribute="<%= a %>" scope="<%= s %>" ignoreErrors="<%= quiet %>"/><%
} else if ("property".equals(c)) { %><t:getAttributeProperty attribute="<%= a %>" property="<%= p %>" ignoreErrors="<%= quiet %>"/><%
} else if ("propertyBody".equals(c)) { %><t:getAttributeProperty attribute="<%= a %>" property="<%= p %>">the body</t:getAttributeProperty><%
} else if ("execute".equals(c)) { %><t:executeAttribute attribute="<%= a %>" ignoreErrors="<%= quiet %>"/><%
} else if ("include".equals(c)) { %><t:include attribute="<%= a %>" ignoreErrors="<%= quiet %>"/><%
} else if ("includePage".equals(c)) { %><t:include page="<%= p %>" ignoreErrors="<%= quiet %>"/><%
} else if ("neither".equals(c)) { %><t:include/><%
} else if ("both".equals(c)) { %><t:include page="included.jsp" attribute="word"/><% } %>]
