package ranges

/**
 * A progression of values of type `Long`.
 *
 * @property first first element in the progression
 * @property last last element in the progression
 * @property step step of the progression
 */
public open class LongProgression
internal constructor(
    start: Long,
    endInclusive: Long,
    step: Long
) : Iterable<Long> {

    // Runs before first, last and step are initialised, so an invalid step is rejected before
    // getProgressionLastElement is called.
    init {
        if (step == 0.toLong()) throw kotlin.IllegalArgumentException("Step must be non-zero.")
        // Negating Long.MIN_VALUE overflows back to itself, so this step is refused.
        if (step == Long.MIN_VALUE) throw kotlin.IllegalArgumentException("Step must be greater than Long.MIN_VALUE to avoid overflow on negation.")
    }

    /**
     * The first element in the progression.
     */
    public val first: Long = start

    /**
     * The last element in the progression.
     */
    public val last: Long = getProgressionLastElement(start, endInclusive, step)

    /**
     * The step of the progression.
     */
    public val step: Long = step

    // Yields first, then each step onward, ending at last.
    public override fun iterator(): LongIterator = LongProgressionIterator(first, last, step)

    public companion object
}
