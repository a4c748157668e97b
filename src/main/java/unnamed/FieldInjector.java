/*
 * Dagger members injector that sets the filter field of a ReportFareDetailFragment2 to a
 * ReportFilter fetched from the provider on each injectMembers call. The static injectHandler does
 * the assignment itself and can be called directly with any filter.
 */
package unnamed;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FieldInjector implements MembersInjector<ReportFareDetailFragment2> {
    private final Provider<ReportFilter> filterProvider;

    public FieldInjector(Provider<ReportFilter> filterProvider) {
        this.filterProvider = filterProvider;
    }

    @Override
    public void injectMembers(ReportFareDetailFragment2 instance) {
        injectHandler(instance, filterProvider.get());
    }

    public static void injectHandler(ReportFareDetailFragment2 reportFareDetailFragment2, ReportFilter reportFilter) {
        reportFareDetailFragment2.filter = reportFilter;
    }
}
