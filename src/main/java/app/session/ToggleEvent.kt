package app.session

/** One tap on a CheckBox, RadioButton, Switch or Chip, with its state before the tap. */
data class ToggleEvent(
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
    var checked: Boolean? = null,
    var unchecked: Boolean? = null
)
