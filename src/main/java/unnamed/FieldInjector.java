package unnamed;

import dagger.MembersInjector;

public final class FieldInjector implements MembersInjector<ReportFareDetailFragment2> {

    /**
     * Writes the filter field directly, so that field must stay non-private.
     */
    public static void injectHandler(ReportFareDetailFragment2 reportFareDetailFragment2, ReportFilter reportFilter) {
        reportFareDetailFragment2.filter = reportFilter;
    }
}
