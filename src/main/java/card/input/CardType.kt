package card.input

/**
 * Card brands told apart by [CardTypeDetector].
 */
enum class CardType {
    UNKNOWN,
    VISA,
    AMEX,
    JCB,
    MASTER_CARD,
}
