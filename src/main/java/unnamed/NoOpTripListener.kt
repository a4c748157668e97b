/*
 * Declares no members, so it only carries what ServerResponse.TripListener itself provides.
 */
package unnamed

class NoOpTripListener : ServerResponse.TripListener
