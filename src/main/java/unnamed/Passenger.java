package unnamed;

import java.io.Serializable;

/**
 * A traveller booked at a shuttle stop: the name shown and the phone to reach them.
 */
public class Passenger implements Serializable {
    private String fullName;
    private String phone;

    public String getFullName() {
        return fullName;
    }

    public String getPhone() {
        return phone;
    }
}
