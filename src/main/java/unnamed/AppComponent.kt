package unnamed

import com.ralvalix.driver.BaseApplication
import dagger.Component
import dagger.android.AndroidInjector
import javax.inject.Singleton

/**
 * The application graph: dagger-android's injector maps (through ModuleAggregator), the app-wide
 * singletons (AppModule, GsonModule) and one injector entry per screen (ScreenBindingModule).
 * BaseApplication builds it through the generated DaggerAppComponent.
 */
@Singleton
@Component(
    modules = [
        ModuleAggregator::class,
        AppModule::class,
        GsonModule::class,
        InjectionModule::class,
        InjectionModule2::class,
        ScreenBindingModule::class
    ]
)
interface AppComponent : AndroidInjector<BaseApplication> {
    @Component.Factory
    interface Factory : AndroidInjector.Factory<BaseApplication>
}
