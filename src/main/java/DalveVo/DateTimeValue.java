package DalveVo;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;

/**
 * A date and time of day, with the UTC offset it was given in when it had one.
 */
class DateTimeValue implements Comparable<DateTimeValue> {
    private LocalDateTime value;
    private final ZoneOffset offset;

    DateTimeValue(LocalDateTime value, ZoneOffset offset) {
        this.value = value;
        this.offset = offset;
    }

    /** ISO-8601 text (a date, a date and time, with or without an offset); null when it is not one. */
    static DateTimeValue parse(String text) {
        String s = text == null ? "" : text.trim().replace(' ', 'T');
        try {
            if (s.length() <= 10) {
                return new LocalDateValue(LocalDate.parse(s));
            }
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
        return Long.compare(getTime(), other.getTime());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DateTimeValue && compareTo((DateTimeValue) other) == 0;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(getTime());
    }

    @Override
    public String toString() {
        return offset == null ? value.toString() : value.atOffset(offset).toString();
    }
}
