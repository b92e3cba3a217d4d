/*
 * Immutable value holding an activity component, a time and a float weight, with equality and a
 * hash code built from the same three fields, so equal instances always hash alike.
 */
package com.mivorio.dev315366.app339868;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight {
	
	public final ComponentName activity;
	public final long time;
	public final float weight;
	
	public ActivityTimeWeight(final ComponentName componentName, final long rangeTime, final float rangeWeight) {
		activity = componentName;
		time = rangeTime;
		weight = rangeWeight;
	}
	
	/**
	 * ComponentName.unflattenFromString returns null when the text has no slash, so this
	 * constructor can yield a null activity; equals and hashCode both accept that.
	 */
	public ActivityTimeWeight(final String activityp, final long rangeTime, final float rangeWeight) {
		this(ComponentName.unflattenFromString(activityp), rangeTime, rangeWeight);
	}
	
	@Override
	public final boolean equals(final Object obj) {
		boolean result = true;
		if (this != obj) {
			if (obj == null) result = false;
			else if (this.getClass() != obj.getClass()) result = false;
			else {
				final ActivityTimeWeight other = (ActivityTimeWeight) obj;
				if (activity == null) {
					if (other.activity != null) return false;
				} else if (!activity.equals(other.activity)) return false;
				// Weights are compared by bit pattern rather than with ==, so two NaN weights
				// count as equal while 0.0f and -0.0f do not, which keeps equals consistent with
				// hashCode.
				if (time != other.time) result = false;
				else if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) result = false;
			}
		}
		return result;
	}
	
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (activity == null ? 0 : activity.hashCode());
		result = prime * result + (int)(time ^ (time >>> 32));
		result = prime * result + Float.floatToIntBits(weight);
		return result;
	}
	
	@Override
	public final String toString() {
		final StringBuilder result = new StringBuilder();
		result.append('['); //$NON-NLS-1$
		result.append("; activity:").append(this.activity); //$NON-NLS-1$
		result.append("; time:").append(this.time); //$NON-NLS-1$
		// BigDecimal shows the exact binary value, so 0.1f prints as
		// 0.100000001490116119384765625; NaN and infinities go through String.valueOf because
		// BigDecimal cannot represent them.
		result.append("; weight:").append(Float.isNaN(this.weight) || Float.isInfinite(this.weight) ? String.valueOf(this.weight) : new BigDecimal(this.weight)); //$NON-NLS-1$
		result.append(']');
		return result.toString();
	}
}
