package unnamed

import java.io.Serializable

/** What a "continue?" notification was tapped for: 1 the Continue button, 0 the body. */
class ContinueAction(val action: Int) : Serializable
