package unnamed

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import com.ralvalix.driver.BaseApplication
import com.squareup.otto.Bus
import dagger.Binds
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * App-wide bindings: the application context, the Otto bus, the view model factory, the socket
 * client and the two Retrofit APIs.
 */
@Module
abstract class AppModule {

    @Binds
    abstract fun bindContext(application: BaseApplication): Context

    @Binds
    abstract fun bindViewModelFactory(factory: AppViewModelFactory): ViewModelProvider.Factory

    @Binds
    abstract fun bindSocketClient(socket: QUpSocketImpl): SocketClient

    @Module
    companion object {
        /**
         * Socket pushes arrive on socket.io threads; the bus hands every event to its subscribers
         * on the main thread, where the screens update their views.
         */
        @Provides
        @Singleton
        @JvmStatic
        fun provideBus(): Bus = MainThreadBus()

        @Provides
        @Singleton
        @JvmStatic
        fun provideAppApi(factory: ApiClientFactory): AppApi = factory.retrofit().create(AppApi::class.java)

        @Provides
        @Singleton
        @JvmStatic
        fun provideMenuApi(factory: ApiClientFactory): MenuApi = factory.retrofit().create(MenuApi::class.java)
    }
}
