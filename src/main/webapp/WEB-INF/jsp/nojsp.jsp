<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><!DOCTYPE html>
<%-- The page shell: the model's before_content (styles), content (HTML), onlineLogWindow and jsContent (script). --%>
<html><head><meta charset="UTF-8"><title>DNA</title>
<script src="${pageContext.request.contextPath}/js/dna.js"></script>
<% if (request.getAttribute("charts") != null) { %><script src="${pageContext.request.contextPath}/webjars/echarts/5.3.1/dist/echarts.min.js"></script><% } %>
<style>${before_content}</style>
</head><body>
${content}
${onlineLogWindow}
<script>${jsContent}</script>
</body></html>
