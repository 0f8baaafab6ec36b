/*
 * Records one tap on a spinner: the tap timestamp, the coordinates relative to the view and to the
 * screen, the index and time of the item chosen, and the view's element id and size. Callers set
 * the values through setters. The tap timestamp is the only field with a getter. equals and
 * hashCode use every field, so any two distinct taps or selections give unequal sessions.
 */
package app.session

/**
 * selectedItemIndex defaults to 0, which cannot be told apart from a real choice of the first
 * item. The four coordinates default to null, which hashCode counts as 0.
 */
class SpinnerSession(
    private var spinnerSessionId: String? = null,
    private var spinnerTapTimestamp: Long = 0,
    private var xCoordinate: Double? = null,
    private var yCoordinate: Double? = null,
    private var screenXCoordinate: Double? = null,
    private var screenYCoordinate: Double? = null,
    private var selectedItemIndex: Int = 0,
    private var selectedItemTimestamp: Long = 0,
    private var elementId: Int = 0,
    private var height: Int? = null,
    private var width: Int? = null
) {
        /**
         * Get the value of spinnerTapTimestamp
         */
        fun getSpinnerTapTimestamp() : Long {
            // Returns the stored tap time, which defaults to 0 until setSpinnerTapTimestamp is
            // called.
            return this.spinnerTapTimestamp
        }


        /**
         * Set the value of spinnerTapTimestamp
         */
        fun setSpinnerTapTimestamp(spinnerTapTimestamp : Long) {
            this.spinnerTapTimestamp = spinnerTapTimestamp
        }


        /**
         * Set the value of elementId
         */
        fun setElementId (elementId : Int) {
            this.elementId = elementId
        }


        /**
         * Set the value of height
         */
        fun setHeight (height : Int?) {
            this.height = height
        }


        /**
         * Set the value of screenXCoordinate
         */
        fun setScreenXCoordinate (screenXCoordinate : Double?) {
            this.screenXCoordinate = screenXCoordinate
        }


        /**
         * Set the value of screenYCoordinate
         */
        fun setScreenYCoordinate (screenYCoordinate : Double?) {
            this.screenYCoordinate = screenYCoordinate
        }


        fun setSelectedItemIndex(selectedItemIndex : Int) {
            // The index is stored without a bounds check against any item count.
            this.selectedItemIndex = selectedItemIndex
        }


        fun setSelectedItemTimestamp(selectedItemTimestamp : Long) {
            // The value is stored without comparing it to spinnerTapTimestamp, so a selection time
            // earlier than the tap is accepted.
            this.selectedItemTimestamp = selectedItemTimestamp
        }


        fun setSpinnerSessionId(spinnerSessionId : String?) {
            this.spinnerSessionId = spinnerSessionId
        }


        /**
         * Set the value of width
         */
        fun setWidth (width : Int?) {
            this.width = width
        }


        /**
         * Set the value of xCoordinate
         */
        fun setXCoordinate (xCoordinate : Double?) {
            this.xCoordinate = xCoordinate
        }


        /**
         * Set the value of yCoordinate
         */
        fun setYCoordinate (yCoordinate : Double?) {
            this.yCoordinate = yCoordinate
        }


        override fun equals(other: Any?): Boolean {
            // The identity check returns at once when an object is compared with itself.
            if (this === other) return true
            if (other !is SpinnerSession) return false
            val session = other
            // coordinates are compared through equals(), not IEEE equality
            return this.spinnerSessionId == session.spinnerSessionId &&
            this.spinnerTapTimestamp == session.spinnerTapTimestamp &&
            (this.xCoordinate as Any?) == session.xCoordinate &&
            (this.yCoordinate as Any?) == session.yCoordinate &&
            (this.screenXCoordinate as Any?) == session.screenXCoordinate &&
            (this.screenYCoordinate as Any?) == session.screenYCoordinate &&
            this.selectedItemIndex == session.selectedItemIndex &&
            this.selectedItemTimestamp == session.selectedItemTimestamp &&
            this.elementId == session.elementId &&
            this.height == session.height &&
            this.width == session.width
        }


        override fun hashCode(): Int {
            // The hash starts from the session id, with 0 for null, and folds in each field with
            // multiplier 31, in the same order as equals.
            var result = if(this.spinnerSessionId != null) this.spinnerSessionId.hashCode() else 0
            // The Long timestamp is reduced to an Int as (v xor (v ushr 32)). For example,
            // 0x1_0000_0001 becomes 1 xor 1, which is 0.
            result = 31 * result + (this.spinnerTapTimestamp xor (this.spinnerTapTimestamp ushr 32)).toInt()
            // The boxed Double hash is taken from the value's bits. It agrees with the
            // equals-based coordinate comparison, including for NaN and for signed zero.
            result = 31 * result + (if(this.xCoordinate != null) this.xCoordinate.hashCode() else 0)
            result = 31 * result + (if(this.yCoordinate != null) this.yCoordinate.hashCode() else 0)
            result = 31 * result + (if(this.screenXCoordinate != null) this.screenXCoordinate.hashCode() else 0)
            result = 31 * result + (if(this.screenYCoordinate != null) this.screenYCoordinate.hashCode() else 0)
            result = 31 * result + this.selectedItemIndex
            result = 31 * result + (this.selectedItemTimestamp xor (this.selectedItemTimestamp ushr 32)).toInt()
            result = 31 * result + this.elementId
            result = 31 * result + (if(this.height != null) this.height.hashCode() else 0)
            result = 31 * result + (if(this.width != null) this.width.hashCode() else 0)
            return result
        }


        override fun toString(): String{
            // Prints all eleven fields under snake_case keys, with null for unset coordinates or
            // sizes.
            return "SpinnerSession(spinner_session_id=$spinnerSessionId, spinner_tap_timestamp=$spinnerTapTimestamp, x_coordinate=$xCoordinate, y_coordinate=$yCoordinate, screen_x_coordinate=$screenXCoordinate, screen_y_coordinate=$screenYCoordinate, selected_item_index=$selectedItemIndex, selected_item_timestamp=$selectedItemTimestamp, element_id=$elementId, height=$height, width=$width)"
        }
}
