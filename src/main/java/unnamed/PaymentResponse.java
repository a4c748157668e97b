/*
 * Carries a payment call's outcome: an int returnCode plus a nested Response whose fields are all
 * optional. The outer pair has getters and setters, but Response has only getters, so callers read
 * its values and cannot change them through this class.
 */
package unnamed;


/**
 * The reply to a payment (complete, cash, card or wallet): the code and its details.
 */
public class PaymentResponse {
    private int returnCode;
    private Response response;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    /** What the payment call answered: the receipt, transfer limits, the 3-D Secure / wallet page, balances. */
    public static class Response {
        /**
         * The Double and Boolean fields are boxed, so each stays null when no value was given and
         * must be null-checked before unboxing; for example, unboxing a null driverBalance to
         * double throws NullPointerException.
         */
        private Receipt ticket;
        private Double maxTransfer;
        private Double topupAmount;
        private String clientSecret;
        private String url;
        private String type;
        /**
         * This is a primitive, so an absent value reads as false rather than null.
         */
        private boolean isDeepLink;
        private String message;
        private Boolean cache;
        private Double driverBalance;
        private Double paxBalance;

        public Receipt getTicket() {
            return ticket;
        }

        public Double getMaxTransfer() {
            return maxTransfer;
        }

        public Double getTopupAmount() {
            return topupAmount;
        }

        public String getClientSecret() {
            return clientSecret;
        }

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }

        public boolean isDeepLink() {
            return isDeepLink;
        }

        public String getMessage() {
            return message;
        }

        public Boolean getCache() {
            return cache;
        }

        public Double getDriverBalance() {
            return driverBalance;
        }

        public Double getPaxBalance() {
            return paxBalance;
        }

    }

}
