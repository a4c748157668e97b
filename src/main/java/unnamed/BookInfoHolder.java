/*
 * Response type that carries an optional BookInfo, which holds a single bookId string that starts
 * empty.
 */
package unnamed;

import java.io.Serializable;
import kotlin.jvm.internal.Intrinsics;

public final class BookInfoHolder extends BaseResponse {
    public BookInfo info;

    /**
     * BookInfo is an inner class, not static, so creating one requires an enclosing BookInfoHolder
     * instance.
     */
    public final class BookInfo implements Serializable {
        public String bookId = "";

        public BookInfo() {
        }

        public final String getBookId() {
            return this.bookId;
        }

        /**
         * The Kotlin check rejects null, so bookId stays non-null when set through this setter.
         */
        public final void setBookId(String str) {
            Intrinsics.checkNotNullParameter(str, "<set-?>");
            this.bookId = str;
        }
    }

    public final BookInfo getInfo() {
        return this.info;
    }

    public final void setInfo(BookInfo bookInfo) {
        this.info = bookInfo;
    }
}
