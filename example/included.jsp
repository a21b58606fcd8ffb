<em>included.jsp</em> ${pair}
