/*
 * Empty class that only implements Serializable and holds no state.
 */
package unnamed;

import java.io.Serializable;

public final class SerializableTag implements Serializable {
    public SerializableTag() {
    }
}
