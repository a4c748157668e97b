package unnamed;

/**
 * Writes AppViewModel's injected repository field, for factories that build a view model by hand.
 */
public final class Injector {
    private Injector() {
    }

    public static void injectRepository(AppViewModel instance, BookingRepository repository) {
        instance.repository = repository;
    }
}
