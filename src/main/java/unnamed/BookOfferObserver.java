/*
 * Forwards each ApiResponse from the booking-route LiveData to
 * DispatchGroupFragment.handleAcceptResult, together with the offer and the matching ids that
 * acceptBook captured when it subscribed.
 */
package unnamed;

import androidx.lifecycle.Observer;

import java.util.List;

public final class BookOfferObserver implements Observer<ApiResponse> {
    public final DispatchGroupFragment fragment;
    public final List<String> ids;
    public final Book book;

    public BookOfferObserver(
            DispatchGroupFragment fragment,
            List<String> ids,
            Book book
    ) {
        this.fragment = fragment;
        this.ids = ids;
        this.book = book;
    }

    @Override
    public final void onChanged(ApiResponse response) {
        fragment.handleAcceptResult(response, ids, book);
    }
}
