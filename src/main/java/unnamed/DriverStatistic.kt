package unnamed

/** The driver's statistics, as cached: the ratings received (total stars over how many times). */
class DriverStatistic {
    var rating: Rating? = null

    class Rating {
        var stars: Int = 0
        var times: Int = 0
    }
}
