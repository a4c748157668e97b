/*
 * Joda-Time converter whose conversions yield empty results: a period is set with a null period,
 * an interval is collapsed to a zero-length span at the current time, and a duration is 0
 * milliseconds. One shared INSTANCE is provided, and getSupportedType returns null rather than a
 * class.
 */
package unnamed;

import org.joda.time.Chronology;
import org.joda.time.DateTimeUtils;
import org.joda.time.ReadWritableInterval;
import org.joda.time.ReadWritablePeriod;
import org.joda.time.ReadablePeriod;
import org.joda.time.convert.*;

public class NullDurationHandler
        extends AbstractConverter
        implements PeriodConverter, IntervalConverter, DurationConverter, InstantConverter, PartialConverter {

    public static final NullDurationHandler INSTANCE = new NullDurationHandler();

    @Override
    public void setInto(ReadWritablePeriod period,
                            Object duration,
                            Chronology chronology) {
        period.setPeriod((ReadablePeriod) null);
    }

    @Override
    public void setInto(ReadWritableInterval interval, Object duration, Chronology chronology) {
        // Applies the given chronology first, then uses a single reading of the current time for
        // both ends, so start equals end.
        interval.setChronology(chronology);
        long instantMillis = DateTimeUtils.currentTimeMillis();
        interval.setInterval(instantMillis, instantMillis);
    }

    @Override
    public Class<?> getSupportedType() {
        return null;
    }

    @Override
    public long getDurationMillis(Object duration) {
        return 0L;
    }
}
