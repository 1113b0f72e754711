package MideNia;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;

/**
 * A point in time (UTC) that moves by days; its text is yyyy-MM-dd'T'HH:mm:ss.fffZ ("fff" the
 * milliseconds, "Z" written as is).
 */
public class DateCursor {

	protected Instant time;

	protected DateCursor(Instant time) {
		this.time = time;
	}

	public static DateCursor now() {
		// Truncated to milliseconds, which is all the text keeps, so the text of now() parses back
		// to an equal time.
		return new DateCursor(Instant.now().truncatedTo(ChronoUnit.MILLIS));
	}

	/** An instant ("...Z"), a date and time, or a date (midnight), all read as UTC. */
	public static DateCursor parse(String text) throws DriverException {
		// A space between date and time reads as 'T'; the error still quotes the untrimmed text.
		String s = text.trim().replace(' ', 'T');
		try {
			if (s.endsWith("Z"))
				return new DateCursor(Instant.parse(s));
			// A 'T' at position 0 does not count, so such text goes to LocalDate and fails there.
			if (s.indexOf('T') > 0)
				return new DateCursor(LocalDateTime.parse(s).toInstant(ZoneOffset.UTC));
			return new DateCursor(LocalDate.parse(s).atStartOfDay(ZoneOffset.UTC).toInstant());
		} catch (DateTimeParseException e) {
			throw ErrorFactory.create("'{0}' is not a valid date.", text);
		}
	}

	public void addDays(int days) {
		// On an Instant a day is always 24 hours.
		time = time.plus(days, ChronoUnit.DAYS);
	}

	public String format(String pattern) {
		// "fff" becomes "SSS", and every 'Z' is quoted, so it is written as the letter and not as
		// an offset.
		return DateTimeFormatter.ofPattern(pattern.replace("fff", "SSS").replace("Z", "'Z'")).withZone(ZoneOffset.UTC).format(time);
	}

	public int compare(DateCursor other) {
		return time.compareTo(other.time);
	}

	/** This less the other, in whole days (unit 0). */
	public long difference(DateCursor other, int unit) {
		// Whole days, truncated toward zero: 36 hours gives 1 and -36 hours gives -1.
		return Duration.between(other.time, time).toDays();
	}

	@Override
	public String toString() {
		return format("yyyy-MM-dd'T'HH:mm:ss.fffZ");
	}
}
