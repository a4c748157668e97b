package unnamed

/** The live flight status of a job's flight (getFlightInfo), shown in the flight dialog. */
class FlightInfo
