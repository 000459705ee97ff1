package DalveVo;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.TimeZone;

/**
 * A date and time of day, with the UTC offset it was given in when it had one.
 */
class DateTimeValue implements Comparable<DateTimeValue> {
    /**
     * Not final: addDays replaces it, and equals and hashCode follow it, so a value held as a hash
     * key must not be moved.
     */
    private LocalDateTime value;
    /**
     * Null means no offset was given; the local time zone then stands in wherever a moment is
     * needed.
     */
    private final ZoneOffset offset;

    DateTimeValue(LocalDateTime value, ZoneOffset offset) {
        this.value = value;
        this.offset = offset;
    }

    /** The current date and time of the local time zone. */
    DateTimeValue() {
        this(LocalDateTime.now(), null);
    }

    DateTimeValue(Timestamp timestamp) {
        this(timestamp.toLocalDateTime(), null);
    }

    /** Midnight of a date; a day past the end of its month runs on into the next month. */
    DateTimeValue(int year, int month, int day) {
        this(year, month, day, 0, 0, 0, 0);
    }

    DateTimeValue(int year, int month, int day, int hour, int minute, int second) {
        this(year, month, day, hour, minute, second, 0);
    }

    DateTimeValue(int year, int month, int day, int hour, int minute, int second, int millisecond) {
        // Out-of-range fields roll over instead of failing, since each is added to January 1:
        // (2023, 2, 30) gives 2023-03-02, and month 13 gives January of the next year.
        this(LocalDateTime.of(year, 1, 1, 0, 0).plusMonths(month - 1L).plusDays(day - 1L).plusHours(hour).plusMinutes(minute)
                .plusSeconds(second).plusNanos(millisecond * 1_000_000L), null);
    }

    static DateTimeValue now() {
        return new DateTimeValue();
    }

    /** The moment given in milliseconds since 1970-01-01T00:00Z, in UTC or else in the local time zone. */
    static DateTimeValue fromEpochMillis(long millis, boolean utc) {
        Instant instant = Instant.ofEpochMilli(millis);
        return utc ? new DateTimeValue(LocalDateTime.ofInstant(instant, ZoneOffset.UTC), ZoneOffset.UTC)
                : new DateTimeValue(LocalDateTime.ofInstant(instant, ZoneId.systemDefault()), null);
    }

    /** ISO-8601 text (a date, a date and time, with or without an offset); null when it is not one. */
    static DateTimeValue parse(String text) {
        // A space may separate date and time, as in 2024-01-05 10:00. Null is read as empty text,
        // which does not parse and so gives null.
        String s = text == null ? "" : text.trim().replace(' ', 'T');
        try {
            // Ten characters or fewer can only be a date such as 2024-01-05, so the result is a
            // LocalDateValue.
            if (s.length() <= 10) {
                return new LocalDateValue(LocalDate.parse(s));
            }
            // The sign must come after the T, so the hyphens of the date are not taken for an
            // offset.
            if (s.endsWith("Z") || s.matches(".*T.*[+-]\\d\\d:?\\d\\d$")) {
                OffsetDateTime odt = OffsetDateTime.parse(s);
                return new DateTimeValue(odt.toLocalDateTime(), odt.getOffset());
            }
            return new DateTimeValue(LocalDateTime.parse(s), null);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** Milliseconds since 1970-01-01T00:00Z; without an offset the local time zone applies. */
    long getTime() {
        return (offset != null ? value.atOffset(offset).toInstant() : value.atZone(ZoneId.systemDefault()).toInstant()).toEpochMilli();
    }

    @Override
    public int compareTo(DateTimeValue other) {
        // Values compare by moment, not by fields: 10:00+01:00 equals 09:00Z. A value without an
        // offset is placed in the local zone first.
        return Long.compare(getTime(), other.getTime());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DateTimeValue && compareTo((DateTimeValue) other) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes the same milliseconds that equals compares, so equal values hash alike.
        return Long.hashCode(getTime());
    }

    @Override
    public String toString() {
        return offset == null ? value.toString() : value.atOffset(offset).toString();
    }

    private ZonedDateTime zoned() {
        return offset != null ? value.atZone(offset) : value.atZone(ZoneId.systemDefault());
    }

    /** The same moment as a timestamp; without an offset the value is read in the local time zone. */
    Timestamp toTimestamp() {
        // Timestamp.valueOf reads the fields in the JVM's default zone, the same zone getTime
        // uses.
        return offset != null ? Timestamp.from(value.atOffset(offset).toInstant()) : Timestamp.valueOf(value);
    }

    /** The same moment in UTC; without an offset the value is read in the local time zone. */
    DateTimeValue toUtc() {
        return new DateTimeValue(zoned().withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime(), ZoneOffset.UTC);
    }

    /** The date part alone. */
    LocalDateValue toDateValue() {
        return new LocalDateValue(value.toLocalDate());
    }

    /**
     * The value as text in a pattern of java.time letters, where fff also stands for milliseconds
     * and zzz for the offset as +hh:mm; shown in the given time zone (null: the local one).
     */
    String format(String pattern, TimeZone timeZone) {
        StringBuilder javaPattern = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // An apostrophe switches quoting on or off, so fff or zzz inside quotes stays literal
            // text.
            quoted ^= c == '\'';
            // yyyy-MM-dd HH:mm:ss.fff zzz becomes yyyy-MM-dd HH:mm:ss.SSS xxx, giving for example
            // 2024-01-05 10:00:00.250 +01:00. The i += 2 plus the loop step skips all three
            // letters.
            if (!quoted && (pattern.startsWith("fff", i) || pattern.startsWith("zzz", i))) {
                javaPattern.append(c == 'f' ? "SSS" : "xxx");
                i += 2;
            } else {
                javaPattern.append(c);
            }
        }
        ZoneId zone = timeZone != null ? timeZone.toZoneId() : ZoneId.systemDefault();
        return DateTimeFormatter.ofPattern(javaPattern.toString()).format(zoned().withZoneSameInstant(zone));
    }

    int getYear() {
        return value.getYear();
    }

    /** The month, 1 to 12. */
    int getMonth() {
        return value.getMonthValue();
    }

    /** The day of the month, 1 to 31. */
    int getDay() {
        return value.getDayOfMonth();
    }

    /** The day of the week, 0 (Sunday) to 6 (Saturday). */
    int getDayOfWeek() {
        // DayOfWeek runs 1 (Monday) to 7 (Sunday); % 7 turns Sunday into 0 and leaves the others
        // as they are.
        return value.getDayOfWeek().getValue() % 7;
    }

    int getHour() {
        return value.getHour();
    }

    int getMinute() {
        return value.getMinute();
    }

    int getSecond() {
        return value.getSecond();
    }

    /** Moves this value by a number of days (negative: back). */
    void addDays(int days) {
        // Changes this instance in place; the offset stays as it was.
        value = value.plusDays(days);
    }
}
