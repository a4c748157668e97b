package unnamed

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the plain (view-model-less) screens such as the photo crop screen.
 */
abstract class BaseActivity : AppCompatActivity()
