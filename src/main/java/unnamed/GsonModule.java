/*
 * Dagger module that supplies a single shared Gson, with custom type adapters registered for four
 * classes: UserInfoResponse, Operation, Book and TopUpResponse.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public final class GsonModule {

    /**
     * The Singleton scope means Gson is built once per component, and every injection site gets
     * that same configured instance.
     */
    @Provides
    @Singleton
    public final Gson provideGson() {
        return new GsonBuilder()
                .registerTypeAdapter(UserInfoResponse.class, new UserInfoResponse.UserInfoAdapter())
                .registerTypeAdapter(Operation.class, new Operation.OperationTypeAdapter())
                .registerTypeAdapter(Book.class, new Book.BookJsonAdapter())
                .registerTypeAdapter(TopUpResponse.class, new TopUpResponse.TopUpAdapter())
                .create();
    }

}
