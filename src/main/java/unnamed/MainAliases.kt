package unnamed

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import io.reactivex.functions.Consumer
import java.io.Serializable

/** A LiveData observer, as the main screen's helpers name it. */
typealias ValueObserver<T> = Observer<T>

/** An Rx consumer of timer ticks and errors, as the main screen's helpers name it. */
typealias ValueConsumer<T> = Consumer<T>

/** The dialogs the main screen closes. */
typealias AppDialog = AlertDialog

/** Driver settings of the main screen. */
class DriverData {

    /** When the face-mask check must run: [openApp] on opening the app. */
    class MaskFaceSetting : Serializable {
        var openApp: Boolean = false
    }
}
