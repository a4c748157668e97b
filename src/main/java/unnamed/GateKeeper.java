/*
 * Immutable value pairing a non-null name with a boolean flag. Equality, hashing and the text form
 * are all derived from both fields, so two instances with the same name and flag are
 * interchangeable as map keys or set members.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class GateKeeper {
    public final String name;
    public final boolean value;

    public GateKeeper(String name, boolean value) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.value = value;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GateKeeper)) {
            return false;
        }
        GateKeeper other = (GateKeeper) o;
        return Intrinsics.areEqual(this.name, other.name) && this.value == other.value;
    }

    @Override
    public int hashCode() {
        String str = this.name;
        // The hash is the name's hash times 31, plus 1 for true or 0 for false; for name "a" and
        // true that is 97*31+1 = 3008.
        int nameHash = (str != null ? str.hashCode() : 0) * 31;
        boolean z = this.value;
        int r1 = z ? 1 : 0;
        if (z) {
            r1 = 1;
        }
        return nameHash + r1;
    }

    @Override
    public String toString() {
        return "GateKeeper(name=" + this.name + ", value=" + this.value + ")";
    }
}
