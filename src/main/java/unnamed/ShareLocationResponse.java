package unnamed;

import java.io.Serializable;

/**
 * Bus event: the passenger's shared location of a booking changed (on, off, moved or timed out).
 */
public class ShareLocationResponse implements Serializable {
    private String bookId;

    public ShareLocationResponse() {
    }

    public ShareLocationResponse(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
}
