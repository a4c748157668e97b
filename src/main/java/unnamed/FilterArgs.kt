package unnamed

import java.io.Serializable

/** What the marketplace filter screen opens with: its mode (1 or 2) and the current filter. */
class FilterArgs(val mode: Int, val currentSetting: CurrentMarketFilter) : Serializable
