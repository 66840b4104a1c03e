package zaltador

/**
 * Where InsertedZaltaDorParser stands within a period's ad events: waiting for an opportunity,
 * for the placement that follows one, for a standalone placement (after a completed period), or
 * done until the next period.
 */
enum class PlacementState {
    ExpectingOpportunity,
    ExpectingPlacementAfterOpportunity,
    ExpectingStandalonePlacement,
    ExpectingNextPeriod,
}
