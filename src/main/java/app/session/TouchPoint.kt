package app.session

/** Where an autocomplete item was picked. */
data class TouchPoint(
    var xCoordinate: Double,
    var yCoordinate: Double
)
