package app.session

/** One tap on a container. */
data class ViewGroupEvent(
    var timestamp: Long = 0,
    var xCoordinate: Double? = null,
    var yCoordinate: Double? = null,
    var height: Int? = null,
    var width: Int? = null
)
