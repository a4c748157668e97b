package unnamed;

import java.io.Serializable;

/**
 * The card gateway the fleet uses and what its card form needs: a billing address block
 * (zipCodeShow), the holder's name, an email, or the gateway's own checkout page instead of the
 * form.
 */
public class GatewayConfig implements Serializable {
    private String gateway;
    private boolean zipCodeShow;
    private boolean requireName;
    private boolean requireEmail;
    private boolean useCheckoutPage;
    /** The payment method this entry configures, e.g. "cash" or "fleetCard", and whether it is on. */
    private String type;
    private boolean isActive;

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public boolean isZipCodeShow() {
        return zipCodeShow;
    }

    public boolean getRequireName() {
        return requireName;
    }

    public boolean getRequireEmail() {
        return requireEmail;
    }

    public boolean getUseCheckoutPage() {
        return useCheckoutPage;
    }

    public String getType() {
        return type;
    }

    public boolean isActive() {
        return isActive;
    }
}
