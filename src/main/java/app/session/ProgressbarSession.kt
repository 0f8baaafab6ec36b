/*
 * Records one interaction with a progress bar: tap begin and end timestamps, the progress values
 * at start and now, the bounds, the tap coordinates and the view size. The object is built with
 * defaults, filled through setters, and compared or hashed on all of its fields. It has no
 * getters, so its values come out only through equals, hashCode and toString.
 */
package app.session

/**
 * The setters perform no range checks. Nothing keeps currentProgress or initialProgress between
 * minProgress and maxProgress, or the end timestamp at or after the begin timestamp. minProgress
 * may be null, while maxProgress defaults to 0.
 */
class ProgressbarSession(
    private var progressbarSessionId: String? = null,
    private var progressbarTapBeginTimestamp: Long = 0,
    private var progressbarTapEndTimestamp: Long = 0,
    private var elementId: Int = 0,
    private var initialProgress: Int = 0,
    private var xCoordinate: Double? = null,
    private var yCoordinate: Double? = null,
    private var currentProgress: Int = 0,
    private var maxProgress: Int = 0,
    private var minProgress: Int? = null,
    private var viewType: String? = null,
    private var height: Int? = null,
    private var width: Int? = null
) {

    fun setCurrentProgress(currentProgress: Int) {
        this.currentProgress = currentProgress
    }

    fun setElementId(elementId: Int) {
        this.elementId = elementId
    }

    fun setHeight(height: Int?) {
        this.height = height
    }

    fun setInitialProgress(initialProgress: Int) {
        this.initialProgress = initialProgress
    }

    fun setMaxProgress(maxProgress: Int) {
        // The value is stored without comparing it to minProgress or to the current progress.
        this.maxProgress = maxProgress
    }

    fun setMinProgress(minProgress: Int?) {
        this.minProgress = minProgress
    }

    override fun equals(other: Any?): Boolean {
        // The identity check avoids comparing fields when an object is compared with itself.
        if (this === other) return true
        if (other !is ProgressbarSession) return false
        val session = other
        // coordinates are compared through equals(), not IEEE equality
        return this.progressbarSessionId == session.progressbarSessionId &&
        this.progressbarTapBeginTimestamp == session.progressbarTapBeginTimestamp &&
        this.progressbarTapEndTimestamp == session.progressbarTapEndTimestamp &&
        this.elementId == session.elementId &&
        this.initialProgress == session.initialProgress &&
        (this.xCoordinate as Any?) == session.xCoordinate &&
        (this.yCoordinate as Any?) == session.yCoordinate &&
        this.currentProgress == session.currentProgress &&
        this.maxProgress == session.maxProgress &&
        this.minProgress == session.minProgress &&
        this.viewType == session.viewType &&
        this.height == session.height &&
        this.width == session.width
    }

    fun setProgressbarSessionId(progressbarSessionId: String?) {
        this.progressbarSessionId = progressbarSessionId
    }

    fun setProgressbarTapBeginTimestamp(progressbarTapBeginTimestamp: Long) {
        this.progressbarTapBeginTimestamp = progressbarTapBeginTimestamp
    }

    fun setProgressbarTapEndTimestamp(progressbarTapEndTimestamp: Long) {
        this.progressbarTapEndTimestamp = progressbarTapEndTimestamp
    }

    fun setViewType(viewType: String?) {
        this.viewType = viewType
    }

    fun setWidth(width: Int?) {
        this.width = width
    }

    fun setXCoordinate(xCoordinate: Double?) {
        this.xCoordinate = xCoordinate
    }

    fun setYCoordinate(yCoordinate: Double?) {
        this.yCoordinate = yCoordinate
    }

    override fun hashCode(): Int {
        // Null fields add 0 through the elvis operator, and each field is folded in with
        // multiplier 31.
        var result = this.progressbarSessionId?.hashCode() ?: 0
        // The timestamp is folded into 32 bits by XOR-ing its high and low halves. For example,
        // 0x2_0000_0003 becomes 3 xor 2, which is 1.
        result = 31 * result + (this.progressbarTapBeginTimestamp xor (this.progressbarTapBeginTimestamp ushr 32)).toInt()
        result = 31 * result + (this.progressbarTapEndTimestamp xor (this.progressbarTapEndTimestamp ushr 32)).toInt()
        result = 31 * result + this.elementId
        result = 31 * result + this.initialProgress
        // Double.hashCode is based on the bit pattern. It matches the boxed equals used for the
        // coordinates, so NaN hashes alike and 0.0 and -0.0 hash apart.
        result = 31 * result + (this.xCoordinate?.hashCode() ?: 0)
        result = 31 * result + (this.yCoordinate?.hashCode() ?: 0)
        result = 31 * result + this.currentProgress
        result = 31 * result + this.maxProgress
        result = 31 * result + (this.minProgress?.hashCode() ?: 0)
        result = 31 * result + (this.viewType?.hashCode() ?: 0)
        result = 31 * result + (this.height?.hashCode() ?: 0)
        result = 31 * result + (this.width?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String{
        // The keys are in snake_case, and a null coordinate or size prints as the text null.
        return "ProgressbarSession(progressbar_session_id=$progressbarSessionId, progressbar_tap_begin_timestamp=$progressbarTapBeginTimestamp, progressbar_tap_end_timestamp=$progressbarTapEndTimestamp, element_id=$elementId, initial_progress=$initialProgress, x_coordinate=$xCoordinate, y_coordinate=$yCoordinate, current_progress=$currentProgress, max_progress=$maxProgress, min_progress=$minProgress, view_type=$viewType, height=$height, width=$width)"
    }
}
