package unnamed

/** Whether a stop of a job is a pick-up or a destination. */
enum class LocationItemType {
    PICK_UP,
    DESTINATION
}
