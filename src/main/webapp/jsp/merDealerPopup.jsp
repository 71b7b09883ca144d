<%-- The merchants of a dealer: the same list as the active-merchant picker. --%>
<%@ include file="newMerchantPopup.jsp" %>
