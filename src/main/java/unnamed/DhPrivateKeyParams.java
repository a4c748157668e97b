package unnamed;

import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;

public class DhPrivateKeyParams extends DHPrivateKeySpec {
    
    public DHParameterSpec parameters;
    
    /**
     * Gets the DH Private Key Parameters for this Private Key.
     */
    public DHParameterSpec getParameters() {
        return this.parameters;
    }

    /**
     * The superclass key and group values stay null. Only parameters carries the group.
     */
    protected DhPrivateKeyParams() {
        super(null, null, null);
    }
}
