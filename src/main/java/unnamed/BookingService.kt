package unnamed

/**
 * The trips screen's name for a booking's extra service, which the store keeps as BookService.
 */
typealias BookingService = BookService
