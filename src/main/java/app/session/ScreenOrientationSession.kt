/*
 * Records one screen orientation change as a timestamp, an orientation string and a session id,
 * filled through setters. equals, hashCode and toString all use these three fields.
 */
package app.session

class ScreenOrientationSession(
    private var screenOrientationTimestamp: Long = 0,
    private var screenOrientation: String? = null,
    private var screenOrientationSessionId: String? = null
) {
    /**
     * set for screen_orientation
     */
    fun setScreenOrientation(screenOrientation: String?) {
        this.screenOrientation = screenOrientation
    }

    /**
     * set for screen_orientation_session_id
     */
    fun setScreenOrientationSessionId(screenOrientationSessionId: String?) {
        this.screenOrientationSessionId = screenOrientationSessionId
    }

    /**
     * set for screen_orientation_timestamp
     */
    fun setScreenOrientationTimestamp(screenOrientationTimestamp: Long) {
        this.screenOrientationTimestamp = screenOrientationTimestamp
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScreenOrientationSession) return false
        val session = other
        // The timestamp is compared first, as a primitive Long; the two string fields are compared
        // with null-safe ==.
        return this.screenOrientationTimestamp == session.screenOrientationTimestamp &&
        this.screenOrientation == session.screenOrientation &&
        this.screenOrientationSessionId == session.screenOrientationSessionId
    }

    override fun hashCode(): Int {
        // The hash starts from the timestamp folded to 32 bits as high half XOR low half. Each
        // nullable string then adds 0 when null.
        var result = (this.screenOrientationTimestamp xor (this.screenOrientationTimestamp ushr 32)).toInt()
        result = 31 * result + (if(this.screenOrientation != null) this.screenOrientation.hashCode() else 0)
        result = 31 * result + (if(this.screenOrientationSessionId != null) this.screenOrientationSessionId.hashCode() else 0)
        return result
    }

    override fun toString(): String{
        // Prints the fields under snake_case keys.
        return "ScreenOrientationSession(screen_orientation_timestamp=$screenOrientationTimestamp, screen_orientation=$screenOrientation, screen_orientation_session_id=$screenOrientationSessionId)"
    }
}
