package app.session

/** One tap on a text; a CheckedTextView adds its checked state. */
data class TextEvent(
    var deviceId: String? = null,
    var timestamp: Long = 0,
    var text: String? = null,
    var elementId: Int = 0,
    var viewType: String? = null,
    var height: Int? = null,
    var width: Int? = null,
    var xCoordinate: Double? = null,
    var yCoordinate: Double? = null,
    var screenXCoordinate: Double? = null,
    var screenYCoordinate: Double? = null,
    var isChecked: Boolean? = null,
    var isUnchecked: Boolean? = null
)
