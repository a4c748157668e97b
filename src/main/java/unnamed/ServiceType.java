package unnamed;

import java.io.Serializable;

/**
 * A vehicle (car) type the fleet offers: its key and display name.
 */
public class ServiceType implements Serializable {
    private String type;
    private String name;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
