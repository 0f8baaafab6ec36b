package app.session

/** One tap on an image. */
data class ImageEvent(
    var deviceId: String? = null,
    var timestamp: Long = 0,
    var contentDescription: String? = null,
    var viewType: String? = null,
    var elementId: Int = 0,
    var height: Int? = null,
    var width: Int? = null,
    var xCoordinate: Double? = null,
    var yCoordinate: Double? = null,
    var screenXCoordinate: Double? = null,
    var screenYCoordinate: Double? = null
)
