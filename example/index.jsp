<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="urn:com.cj.template" prefix="t" %>
<%@ taglib tagdir="/WEB-INF/tags" prefix="my" %>
<%
	request.setAttribute("greeting", "Hello <b>world</b>");
	session.setAttribute("visitor", "a session visitor");
	request.setAttribute("locale", new java.util.Locale("fr", "FR"));
	request.setAttribute("code", "&lt;%= 6 * 7 %&gt;");
	request.setAttribute("entities", "&lt;b&gt;1 &amp;lt; 2&lt;/b&gt;");
	request.setAttribute("target", "included.jsp");
	request.setAttribute("secret", "the vault code");
%>
<html><body>
<h1>com.cj.template</h1>
<ul>
<li>escape: <t:escape><t:getAttributeValue attribute="greeting"/></t:escape></li>
<li>escape keeps entities: <t:escape><b>1 &lt; 2</b></t:escape></li>
<li>getAttributeValue: <t:getAttributeValue attribute="greeting"/></li>
<li>from the session: <t:getAttributeValue attribute="visitor" scope="Session"/></li>
<li>missing, body as value: <t:getAttributeValue attribute="nothing">the body</t:getAttributeValue></li>
<li>as a String variable: <t:getAttributeValue attribute="visitor" scope="session" id="who" type="java.lang.String"/><%= who.toUpperCase() %></li>
<li>getAttributeProperty by getter: <t:getAttributeProperty attribute="locale" property="country"/></li>
<li>by method: <t:getAttributeProperty attribute="locale" property="toLanguageTag"/></li>
<li>as a String variable: <t:getAttributeProperty attribute="locale" property="language" id="lang" type="java.lang.String"/><%= lang.toUpperCase() %></li>
<li>executeAttribute: <t:executeAttribute attribute="code"/></li>
<li>executeAttribute of escaped entities: <t:executeAttribute attribute="entities"/></li>
<li>include by page: <t:include page="included.jsp"/></li>
<li>include by attribute: <t:include attribute="target" flush="true"/></li>
<li>include with a nested addPair: <t:include page="included.jsp"><my:pair name="pair" value="paired value"/></t:include>,
	then pair is <%= request.getAttribute("pair") == null ? "removed" : "still there" %></li>
</ul>
<h2>For managers (<a href="login.jsp">log in</a> as ann, password secret)</h2>
<ul>
<li>getAttributeValue: <t:getAttributeValue attribute="secret" role="admin,manager"/></li>
<li>getAttributeProperty: <t:getAttributeProperty attribute="secret" property="length" role="admin,manager"/></li>
<li>executeAttribute: <t:executeAttribute attribute="code" role="admin,manager"/></li>
<li>include: <t:include page="included.jsp" role="admin,manager"/></li>
</ul>
<p>Error handling: <a href="errors.jsp?case=value&amp;attr=nothing">errors.jsp</a> takes case, attr, prop, scope and quiet.</p>
</body></html>
