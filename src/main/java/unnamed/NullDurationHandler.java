package unnamed;

/**
 * Handler for a null duration, which it treats as zero length.
 */
public class NullDurationHandler
        extends AbstractDurationHandler
        implements PeriodClearable, NowIntervalSettable, DurationProvider, SupportedTypeProvider, NullHandlerMarker {

    public static final NullDurationHandler INSTANCE = new NullDurationHandler();

    @Override
    public void clearPeriod(MutablePeriod period,
                            Object duration,
                            Chronology chronology) {
        period.setPeriod(null);
    }

    @Override
    public void setNowInterval(MutableInterval interval, Object duration, Chronology chronology) {
        // Builds an empty interval, with start and end both at the current time.
        interval.setChronology(chronology);
        long instantMillis = DateTimeUtils.currentTimeMillis();
        interval.setInterval(instantMillis, instantMillis);
    }

    @Override
    public Class<?> getSupportedType() {
        return null;
    }

    @Override
    public long getDuration(Object duration) {
        // A null duration always counts as zero milliseconds.
        return 0L;
    }
}
