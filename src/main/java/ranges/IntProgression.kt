package ranges

/**
 * A progression of values of type `Int`: from [first] by [step] up to [last], the last element
 * reached without passing the end given.
 */
public open class IntProgression internal constructor(
    start: Int,
    endInclusive: Int,
    step: Int
) : Iterable<Int> {

    init {
        if (step == 0) throw kotlin.IllegalArgumentException("Step must be non-zero.")
        if (step == Int.MIN_VALUE) throw kotlin.IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.")
    }

    /** The first element in the progression. */
    public val first: Int = start

    /** The last element in the progression. */
    public val last: Int = lastElement(start, endInclusive, step)

    /** The step of the progression. */
    public val step: Int = step

    public override fun iterator(): IntIterator = Stepper(first, last, step)

    public companion object

    private fun lastElement(start: Int, end: Int, step: Int): Int = when {
        step > 0 -> if (start >= end) end else end - differenceModulo(end, start, step)
        else -> if (start <= end) end else end + differenceModulo(start, end, -step)
    }

    private fun differenceModulo(a: Int, b: Int, c: Int): Int = mod(mod(a, c) - mod(b, c), c)

    private fun mod(a: Int, b: Int): Int {
        val mod = a % b
        return if (mod >= 0) mod else mod + b
    }

    /** Walks the progression from [first] to [last] by [step]. */
    private class Stepper(first: Int, last: Int, val step: Int) : IntIterator() {
        private val finalElement: Int = last
        private var hasNext: Boolean = if (step > 0) first <= last else first >= last
        private var next: Int = if (hasNext) first else finalElement

        override fun hasNext(): Boolean = hasNext

        override fun nextInt(): Int {
            val value = next
            if (value == finalElement) {
                if (!hasNext) throw kotlin.NoSuchElementException()
                hasNext = false
            } else {
                next += step
            }
            return value
        }
    }
}
