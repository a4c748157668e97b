package unnamed;

/**
 * Told once per RequestTask run whether its request succeeded.
 */
public interface RequestOwner {
    void onResult(boolean success);

    static void onResult(RequestOwner owner, boolean success) {
        owner.onResult(success);
    }
}
