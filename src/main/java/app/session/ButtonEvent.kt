package app.session

/** One press and release of a button; isDoubleTap flags a hold over 2000 ms. */
data class ButtonEvent(
    var deviceId: String? = null,
    var text: String? = null,
    var elementId: Int = 0,
    var firstTimestamp: Long = 0,
    var lastTimestamp: Long = 0,
    var height: Int? = null,
    var width: Int? = null,
    var xCoordinate: Double? = null,
    var yCoordinate: Double? = null,
    var isDoubleTap: Boolean = false
)
