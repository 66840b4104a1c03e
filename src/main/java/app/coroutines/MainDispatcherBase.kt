package app.coroutines

import bv.e2_2
import bv.t0_2

/**
 * Sealed, so only subclasses in this package and module can extend it.
 */
internal sealed class MainDispatcherBase : e2_2(), t0_2
