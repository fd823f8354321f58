package by.zenvelia.uaround.entity.purchases

/**
 * The referral-event payload in the shape the other (iOS) client sends, e.g.
 * ("transfer", "", "money", 30) for a transfer of 30 coins.
 */
class RetardedIOSRequest(val operation: String, val transactionID: String, val type: String, val coins: Int)
