package unnamed

/** The intercity part of a job. */
class IntercityInfo
