<%-- The merchant picker: the same list as the active-merchant picker. --%>
<%@ include file="newMerchantPopup.jsp" %>
