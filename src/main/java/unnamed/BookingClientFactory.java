/*
 * Dagger factory that creates a BookingClient with its no-argument constructor and then injects a
 * BookingRepository from the held provider into it. Each get() call builds a new client and asks
 * the provider for a repository again.
 */
package unnamed;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BookingClientFactory implements Factory<BookingClient> {
    public final Provider<BookingRepository> provider;


    public BookingClientFactory(Provider<BookingRepository> provider) {

        this.provider = provider;
    }

    public static BookingClientFactory create(Provider<BookingRepository> provider) {
        return new BookingClientFactory(provider);
    }

    public static BookingClient newInstance() {
        return new BookingClient();
    }

    @Override
    public BookingClient get() {
        BookingClient client = newInstance();
        Injector.injectRepository(client, this.provider.get());
        return client;
    }
}
