package obvilix

/**
 * Hands BanderolePicker the badge presets from MaskedBadgeObviLix.
 */
internal object BadgeRowsProvider : () -> List<MaskedObviLix.RowType> {
    override fun invoke() = MaskedBadgeObviLix.presets
}
