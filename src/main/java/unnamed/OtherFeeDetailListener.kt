/*
 * Text callback that copies each new value into the receipt's other-fee detail.
 */
package unnamed

class OtherFeeDetailListener(
    val receipt: Receipt
) :  Function1<String, Unit> {
    override operator fun invoke(it: String) {
        receipt.otherFeeDetail = it
    }
}
