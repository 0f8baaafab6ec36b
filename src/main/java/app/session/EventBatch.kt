package app.session

/**
 * The events recorded since the last post, with the screen's header and footer fields and the
 * batch's action, times and duration. Equality is by value.
 */
data class EventBatch(
    var buttonEvents: ArrayList<ButtonEvent>? = null,
    var toggleEvents: ArrayList<ToggleEvent>? = null,
    var imageEvents: ArrayList<ImageEvent>? = null,
    var textEvents: ArrayList<TextEvent>? = null,
    var spinnerEvents: ArrayList<SpinnerSession>? = null,
    var viewGroupEvents: ArrayList<ViewGroupEvent>? = null,
    var progressbarSessions: ArrayList<ProgressbarSession>? = null,
    var inputSessions: ArrayList<InputSession>? = null,
    var screenName: String? = null,
    var screenOrientationSession: ScreenOrientationSession? = null,
    var motionDetected: Boolean? = null,
    var isAccelerometerActive: Boolean? = null,
    var isGyroscopeActive: Boolean? = null,
    var isMagnetometerActive: Boolean? = null,
    var action: String? = null,
    var occurredAt: Long = 0,
    var recordedAt: Long = 0,
    var sessionStart: Long = 0,
    var lastEvent: Long = 0,
    var duration: Int = 0,
    var source: String? = null
)
