package unnamed;

/**
 * The card a receipt was paid with, as stored in the receipt's creditInfo column. Same shape as
 * the job's card (CardModel); ReceiptRepository reads it under this name.
 */
public class CreditInfo extends CardModel {
}
