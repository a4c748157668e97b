package unnamed;

import java.io.Serializable;

/**
 * The reply of a wallet top-up: the code and, on 200, the page the driver must finish the payment
 * on (a deep link into another app or a web page), or on 518 the pending transaction.
 */
public class ThreeDsRequest {
    private int returnCode;
    private ThreeDsRequestBuilder response;

    public int getReturnCode() {
        return returnCode;
    }

    public ThreeDsRequestBuilder getResponse() {
        return response;
    }

    /**
     * The third-party page to open: its URL, its type ("html" for inline HTML) and whether it is a
     * deep link into another app; for a pending payment, its transaction and message.
     */
    public static class ThreeDsRequestBuilder implements Serializable {
        private String url;
        private String type;
        private boolean isDeeplink;
        private String transactionId;
        private String message;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isDeeplink() {
            return isDeeplink;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public String getMessage() {
            return message;
        }
    }
}
