package unnamed;

/** The reply to completing a delivery payment: a payment reply. */
public class CompleteResponse extends PaymentResponse {
}
