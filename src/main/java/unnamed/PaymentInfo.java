package unnamed;

import java.io.Serializable;

/**
 * What the add-card screen needs to know about the payment set-up: the card gateway, the Stripe
 * keys and the zone the card is added for.
 */
public class PaymentInfo implements Serializable {
    private GatewayConfig gateway;
    private StripeKeys stripe;
    private String zoneId = "";

    public GatewayConfig getGateway() {
        return gateway;
    }

    public void setGateway(GatewayConfig gateway) {
        this.gateway = gateway;
    }

    public StripeKeys getStripe() {
        return stripe;
    }

    public void setStripe(StripeKeys stripe) {
        this.stripe = stripe;
    }

    public String getZoneId() {
        return zoneId == null ? "" : zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    /** The Stripe publishable key, the test one when test is true; null without Stripe keys. */
    public String getKey(boolean test) {
        if (stripe == null) return null;
        return test ? stripe.getTestPublicKey() : stripe.getPublicKey();
    }

    /** The fleet's Stripe publishable keys. */
    public static class StripeKeys implements Serializable {
        private String publicKey;
        private String testPublicKey;

        public String getPublicKey() {
            return publicKey;
        }

        public String getTestPublicKey() {
            return testPublicKey;
        }
    }
}
