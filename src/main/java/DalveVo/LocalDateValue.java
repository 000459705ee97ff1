package DalveVo;

import java.time.LocalDate;

/**
 * A date without a time of day.
 */
class LocalDateValue extends DateTimeValue {
    private final LocalDate date;

    LocalDateValue(LocalDate date) {
        // The base value gets midnight at the start of the date; toString still prints the date
        // alone.
        super(date.atStartOfDay(), null);
        this.date = date;
    }

    @Override
    public String toString() {
        return date.toString();
    }
}
