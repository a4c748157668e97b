package unnamed;

import java.io.Serializable;

/**
 * Sent to the add-card screen: what the card is added for (type 1 = top-up) and the payment set-up
 * to use, or null to use the driver's own.
 */
public class CardData implements Serializable {
    private int type;
    private PaymentInfo gateway;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public PaymentInfo getGateway() {
        return gateway;
    }

    public void setGateway(PaymentInfo gateway) {
        this.gateway = gateway;
    }
}
