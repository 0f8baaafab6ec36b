/*
 * Holds one mutable record of an input session: identifiers, focus and typing timestamps,
 * keystroke, gap and deletion lists, autofill details, and view size. Callers fill it through
 * setters and read some fields back through getters. The list getters return the stored ArrayList
 * itself, so adding to a returned list changes the session. equals, hashCode and toString each use
 * every constructor field, list contents included. Because hashCode depends on mutable fields and
 * list contents, any change to a session after it is put in a HashSet or used as a HashMap key can
 * make it impossible to find there.
 */
package app.session

/**
 * Each constructor argument has a default, so an empty InputSession() is valid. Its five timing
 * lists start empty and non-null, its three autofill lists start as null, and its other nullable
 * fields start as null. No setter exists for height, width or the five timing lists, so those can
 * only be set here or changed by mutating the lists.
 */
class InputSession(
    private var inputSessionId: String? = null,
    private var elementId: Int = 0,
    private var inputSessionStartTimestamp: Long = 0,
    private var focusStartTimestamp: Long = 0,
    private var focusStopTimestamp: Long = 0,
    private var focusMethod: String? = null,
    private var isPasted: Boolean = false,
    private var isHardwareKeyboard: Boolean? = false,
    private var viewType: String? = null,
    private var threshold: Int? = null,
    private var epochAutofill: ArrayList<Any>? = null,
    private var autofilledItemIndices: ArrayList<Any>? = null,
    private var autofilledItemCoordinates: ArrayList<Any>? = null,
    private var firstCharacterTimestamp: Long = 0,
    private var lastCharacterTimestamp: Long = 0,
    private var allEpochInputKeys: ArrayList<Any> = ArrayList<Any>(),
    private var epochInputKeys: ArrayList<Any> = ArrayList<Any>(),
    private var msDifferenceBetweenCharacters: ArrayList<Any> = ArrayList<Any>(),
    private var allMsDifferenceBetweenCharacters: ArrayList<Any> = ArrayList<Any>(),
    private var epochDeletions: ArrayList<Any> = ArrayList<Any>(),
    private var inputLength: Int = 0,
    private var numberOfKeysTapped: Int = 0,
    private var currentMsPerCharacter: Float = 0.0f,
    private var msTotalTimeFocused: Int = 0,
    private var height: Int? = null,
    private var width: Int? = null
) {
        fun setLastCharacterTimestamp(lastCharacterTimestamp : Long) {
            // The value is stored as given, with no check against firstCharacterTimestamp, so
            // nothing here keeps the last timestamp at or after the first.
            this.lastCharacterTimestamp = lastCharacterTimestamp
        }

        fun setMsTotalTimeFocused(msTotalTimeFocused : Int) {
            // The focused time is an Int, while every timestamp field is a Long. A caller that
            // computes it from two timestamps must narrow the difference. Any gap above
            // Int.MAX_VALUE milliseconds, about 24.8 days, wraps to a wrong value when narrowed.
            this.msTotalTimeFocused = msTotalTimeFocused
        }

        fun setNumberOfKeysTapped(numberOfKeysTapped : Int) {
            // The value is stored without comparing it to inputLength or to the size of any key
            // list, so these counts can disagree.
            this.numberOfKeysTapped = numberOfKeysTapped
        }

        fun setThreshold(threshold : Int?) {
            // Null is allowed and is kept apart from zero: equals treats null and 0 as different,
            // and hashCode adds 0 for null.
            this.threshold = threshold
        }

        fun setViewType(viewType : String?) {
            this.viewType = viewType
        }

        fun setHardwareKeyboard(isHardwareKeyboard : Boolean?) {
            // Nullable, unlike isPasted: null, true and false are three distinct states for equals
            // and hashCode.
            this.isHardwareKeyboard = isHardwareKeyboard
        }

        fun setPasted(isPasted : Boolean) {
            this.isPasted = isPasted
        }

        /**
         * Get the value of allEpochInputKeys
         */
        fun getAllEpochInputKeys() : ArrayList<Any> {
            // Returns the live list, not a copy. Appending to it records data in this session and
            // also changes this session's hashCode and equality.
            return this.allEpochInputKeys
        }


        /**
         * Get the value of allMsDifferenceBetweenCharacters
         */
        fun getAllMsDifferenceBetweenCharacters() : ArrayList<Any> {
            return this.allMsDifferenceBetweenCharacters
        }


        /**
         * Get the value of autofilledItemCoordinates
         */
        fun getAutofilledItemCoordinates() : ArrayList<Any>? {
            // May be null, and null is not the same as an empty list. equals treats them as
            // different, and hashCode adds 0 for null but 1 for an empty ArrayList.
            return this.autofilledItemCoordinates
        }


        /**
         * Get the value of autofilledItemIndices
         */
        fun getAutofilledItemIndices() : ArrayList<Any>? {
            return this.autofilledItemIndices
        }


        /**
         * Get the value of epochAutofill
         */
        fun getEpochAutofill() : ArrayList<Any>? {
            return this.epochAutofill
        }


        /**
         * Get the value of epochDeletions
         */
        fun getEpochDeletions() : ArrayList<Any> {
            return this.epochDeletions
        }


        /**
         * Get the value of epochInputKeys
         */
        fun getEpochInputKeys() : ArrayList<Any> {
            return this.epochInputKeys
        }


        /**
         * Get the value of firstCharacterTimestamp
         */
        fun getFirstCharacterTimestamp() : Long {
            return this.firstCharacterTimestamp
        }


        override fun equals(other: Any?): Boolean {
            // The identity check lets a session equal itself without comparing its lists element
            // by element.
            if (this === other) return true
            // The is check returns false for null and for any other type, and smart-casts other to
            // InputSession for the field comparisons below.
            if (other !is InputSession) return false
            val session = other
            // compareTo gives Float.compare semantics (NaN equals NaN)
            return this.inputSessionId == session.inputSessionId &&
            this.elementId == session.elementId &&
            this.inputSessionStartTimestamp == session.inputSessionStartTimestamp &&
            this.focusStartTimestamp == session.focusStartTimestamp &&
            this.focusStopTimestamp == session.focusStopTimestamp &&
            this.focusMethod == session.focusMethod &&
            this.isPasted == session.isPasted &&
            this.isHardwareKeyboard == session.isHardwareKeyboard &&
            this.viewType == session.viewType &&
            this.threshold == session.threshold &&
            this.epochAutofill == session.epochAutofill &&
            this.autofilledItemIndices == session.autofilledItemIndices &&
            this.autofilledItemCoordinates == session.autofilledItemCoordinates &&
            this.firstCharacterTimestamp == session.firstCharacterTimestamp &&
            this.lastCharacterTimestamp == session.lastCharacterTimestamp &&
            this.allEpochInputKeys == session.allEpochInputKeys &&
            this.epochInputKeys == session.epochInputKeys &&
            this.msDifferenceBetweenCharacters == session.msDifferenceBetweenCharacters &&
            this.allMsDifferenceBetweenCharacters == session.allMsDifferenceBetweenCharacters &&
            this.epochDeletions == session.epochDeletions &&
            this.inputLength == session.inputLength &&
            this.numberOfKeysTapped == session.numberOfKeysTapped &&
            this.currentMsPerCharacter.compareTo(session.currentMsPerCharacter) == 0 &&
            this.msTotalTimeFocused == session.msTotalTimeFocused &&
            this.height == session.height &&
            this.width == session.width
        }


        /**
         * Get the value of focusStartTimestamp
         */
        fun getFocusStartTimestamp() : Long {
            return this.focusStartTimestamp
        }


        /**
         * Get the value of focusStopTimestamp
         */
        fun getFocusStopTimestamp() : Long {
            return this.focusStopTimestamp
        }


        /**
         * Get the value of inputSessionId
         */
        fun getInputSessionId() : String? {
            return this.inputSessionId
        }


        /**
         * Get the value of lastCharacterTimestamp
         */
        fun getLastCharacterTimestamp() : Long {
            return this.lastCharacterTimestamp
        }


        /**
         * Get the value of msDifferenceBetweenCharacters
         */
        fun getMsDifferenceBetweenCharacters() : ArrayList<Any> {
            return this.msDifferenceBetweenCharacters
        }


        /**
         * Get the value of numberOfKeysTapped
         */
        fun getNumberOfKeysTapped() : Int {
            return this.numberOfKeysTapped
        }


        /**
         * Set the value of autofilledItemCoordinates
         */
        fun setAutofilledItemCoordinates(autofilledItemCoordinates : ArrayList<Any>?) {
            this.autofilledItemCoordinates = autofilledItemCoordinates
        }


        /**
         * Set the value of autofilledItemIndices
         */
        fun setAutofilledItemIndices(autofilledItemIndices : ArrayList<Any>?) {
            this.autofilledItemIndices = autofilledItemIndices
        }


        /**
         * Set the value of currentMsPerCharacter
         */
        fun setCurrentMsPerCharacter(currentMsPerCharacter : Float) {
            this.currentMsPerCharacter = currentMsPerCharacter
        }


        /**
         * Set the value of elementId
         */
        fun setElementId(elementId : Int) {
            this.elementId = elementId
        }


        /**
         * Set the value of epochAutofill
         */
        fun setEpochAutofill(epochAutofill : ArrayList<Any>?) {
            this.epochAutofill = epochAutofill
        }


        /**
         * Set the value of firstCharacterTimestamp
         */
        fun setFirstCharacterTimestamp(firstCharacterTimestamp : Long) {
            this.firstCharacterTimestamp = firstCharacterTimestamp
        }


        /**
         * Set the value of focusMethod
         */
        fun setFocusMethod(focusMethod : String?) {
            this.focusMethod = focusMethod
        }


        /**
         * Set the value of focusStartTimestamp
         */
        fun setFocusStartTimestamp(focusStartTimestamp : Long) {
            this.focusStartTimestamp = focusStartTimestamp
        }


        /**
         * Set the value of focusStopTimestamp
         */
        fun setFocusStopTimestamp(focusStopTimestamp : Long) {
            this.focusStopTimestamp = focusStopTimestamp
        }


        /**
         * Set the value of inputLength
         */
        fun setInputLength(inputLength : Int) {
            this.inputLength = inputLength
        }


        /**
         * Set the value of inputSessionId
         */
        fun setInputSessionId(inputSessionId : String?) {
            this.inputSessionId = inputSessionId
        }


        /**
         * Set the value of inputSessionStartTimestamp
         */
        fun setInputSessionStartTimestamp(inputSessionStartTimestamp : Long) {
            this.inputSessionStartTimestamp = inputSessionStartTimestamp
        }


        override fun hashCode(): Int {
            // Starts the hash from the session id, with 0 for null. Each later field is folded in
            // as 31 * result + fieldHash. Int overflow wraps silently and is harmless for a hash.
            var result = if(this.inputSessionId != null) this.inputSessionId.hashCode() else 0
            result = 31 * result + this.elementId
            // Folds the 64-bit timestamp into 32 bits by XOR-ing its high half into its low half.
            // For 0x1_0000_0005, the shift gives 1, the XOR gives 0x1_0000_0004, and toInt keeps
            // 4.
            result = 31 * result + (this.inputSessionStartTimestamp xor (this.inputSessionStartTimestamp ushr 32)).toInt()
            result = 31 * result + (this.focusStartTimestamp xor (this.focusStartTimestamp ushr 32)).toInt()
            result = 31 * result + (this.focusStopTimestamp xor (this.focusStopTimestamp ushr 32)).toInt()
            result = 31 * result + (if(this.focusMethod != null) this.focusMethod.hashCode() else 0)
            // isPasted adds 1 or 0, while the nullable isHardwareKeyboard on the next line uses
            // Boolean.hashCode (1231 or 1237). The two differ, but each matches its own equals
            // comparison.
            result = 31 * result + if(this.isPasted) 1 else 0
            result = 31 * result + (if(this.isHardwareKeyboard != null) this.isHardwareKeyboard.hashCode() else 0)
            result = 31 * result + (if(this.viewType != null) this.viewType.hashCode() else 0)
            result = 31 * result + (if(this.threshold != null) this.threshold.hashCode() else 0)
            result = 31 * result + (if(this.epochAutofill != null) this.epochAutofill.hashCode() else 0)
            result = 31 * result + (if(this.autofilledItemIndices != null) this.autofilledItemIndices.hashCode() else 0)
            result = 31 * result + (if(this.autofilledItemCoordinates != null) this.autofilledItemCoordinates.hashCode() else 0)
            result = 31 * result + (this.firstCharacterTimestamp xor (this.firstCharacterTimestamp ushr 32)).toInt()
            result = 31 * result + (this.lastCharacterTimestamp xor (this.lastCharacterTimestamp ushr 32)).toInt()
            // List hashes depend on every element in order, so hashing costs time proportional to
            // the total list length. Two sessions with the same keys in a different order hash
            // differently, in line with equals.
            result = 31 * result + this.allEpochInputKeys.hashCode()
            result = 31 * result + this.epochInputKeys.hashCode()
            result = 31 * result + this.msDifferenceBetweenCharacters.hashCode()
            result = 31 * result + this.allMsDifferenceBetweenCharacters.hashCode()
            result = 31 * result + this.epochDeletions.hashCode()
            result = 31 * result + this.inputLength
            result = 31 * result + this.numberOfKeysTapped
            // toBits maps every NaN to one bit pattern and keeps 0.0 and -0.0 apart. That matches
            // the compareTo test in equals, so equal sessions always get equal hashes.
            result = 31 * result + this.currentMsPerCharacter.toBits()
            result = 31 * result + this.msTotalTimeFocused
            result = 31 * result + (if(this.height != null) this.height.hashCode() else 0)
            result = 31 * result + (if(this.width != null) this.width.hashCode() else 0)
            return result
        }


        override fun toString(): String{
            // The keys are written in snake_case, not as the Kotlin property names. Each list is
            // printed in full through its own toString, so long sessions produce long strings.
            return "InputSession(input_session_id=$inputSessionId, element_id=$elementId, input_session_start_timestamp=$inputSessionStartTimestamp, focus_start_timestamp=$focusStartTimestamp, focus_stop_timestamp=$focusStopTimestamp, focus_method=$focusMethod, is_pasted=$isPasted, is_hardware_keyboard=$isHardwareKeyboard, view_type=$viewType, threshold=$threshold, epoch_autofill=$epochAutofill, autofilled_item_indices=$autofilledItemIndices, autofilled_item_coordinates=$autofilledItemCoordinates, first_character_timestamp=$firstCharacterTimestamp, last_character_timestamp=$lastCharacterTimestamp, all_epoch_input_keys=$allEpochInputKeys, epoch_input_keys=$epochInputKeys, ms_difference_between_characters=$msDifferenceBetweenCharacters, all_ms_difference_between_characters=$allMsDifferenceBetweenCharacters, epoch_deletions=$epochDeletions, input_length=$inputLength, number_of_keys_tapped=$numberOfKeysTapped, current_ms_per_character=$currentMsPerCharacter, ms_total_time_focused=$msTotalTimeFocused, height=$height, width=$width)"
        }
}
