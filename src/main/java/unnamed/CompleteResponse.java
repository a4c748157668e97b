package unnamed;

/** The reply to completing a delivery payment: a payment reply, with its own code (1 = done). */
public class CompleteResponse extends PaymentResponse implements java.io.Serializable {
    private Integer code;
    private String status;

    public String getStatus() {
        return status;
    }

    public Integer getCode() {
        return code;
    }
}
