/*
 * Holds a value together with a time and its unit. Equality and hashing use all three fields, and
 * a null value counts as equal to another null.
 */
package app.rx;

import java.util.concurrent.TimeUnit;

import io.reactivex.internal.functions.ObjectHelper;

/**
 * Timestamped value
 */
public final class TimedValue {

	final Object value;

	final long time;

	final TimeUnit unit;

	public long getTime() {
		return time;
	}

	public Object getValue() {
		return value;
	}

	public TimedValue(Object value, long time, TimeUnit unit) {
		this.value = value;
		this.time = time;
		// Only unit is required to be non-null, so a value of null is allowed.
		this.unit = ObjectHelper.requireNonNull(unit, "unit is null");
	}

	@Override()
	public boolean equals(Object other) {
		if (other instanceof TimedValue) {
			TimedValue o = (TimedValue) other;
			return ObjectHelper.equals(value, o.value)
					&& time == o.time
					&& ObjectHelper.equals(unit, o.unit);
		}
		return false;
	}

	@Override()
	public int hashCode() {
		Object v = value;
		int h = v != null ? v.hashCode() : 0;
		long time2 = time;
		h = h * 31 + (int) (time2 ^ (time2 >>> 31));
		return h * 31 + unit.hashCode();
	}

	@Override()
	public String toString() {
		return "Timed[time=" + time + ", unit=" + unit + ", value=" + value + "]";
	}
}
