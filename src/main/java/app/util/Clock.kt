/*
 * Reads the wall clock and turns pairs of readings into durations and typing speed.
 */
package app.util

/**
 * Wall-clock time in epoch milliseconds, and the differences the trackers derive from it.
 */
object Clock {
    fun now(): Long = System.currentTimeMillis()

    /**
     * The difference is truncated to Int, so a span of more than about 24.8 days wraps.
     */
    fun elapsed(start: Long, end: Long): Int = (end - start).toInt()

    /** Mean time per typed character between the first and last one; 0 before any was counted. */
    fun msPerCharacter(firstCharacterTimestamp: Long, lastCharacterTimestamp: Long, characters: Int): Float =
        if (characters == 0) 0f else (lastCharacterTimestamp - firstCharacterTimestamp).toFloat() / characters
}
