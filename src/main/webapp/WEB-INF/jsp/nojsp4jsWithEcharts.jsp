<% request.setAttribute("charts", "Y"); %><%@ include file="nojsp.jsp" %>
