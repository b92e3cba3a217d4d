/*
 * Pairs a ResolveInfo with a float weight used for sorting, heaviest first. Equality and hashing
 * look only at the weight's bit pattern, and toString prints the exact decimal value.
 */
package com.mivorio.dev315366.app339868;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {
    final ChooserHistoryModel owner;
    public final ResolveInfo resolveInfo;
    public float weight;

    public WeightedResolveInfo(ChooserHistoryModel owner, ResolveInfo resolveInfo) {
        this.owner = owner;
        this.resolveInfo = resolveInfo;
    }

    @Override
    public int compareTo(Object obj) {
        // Subtracts this weight's raw bits from the other's. With this at 1.0f (0x3F800000) and
        // the other at 2.0f (0x40000000), the result is positive, so this sorts later.
        return Float.floatToIntBits(((WeightedResolveInfo)obj).weight) - Float.floatToIntBits(weight);
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            return Float.floatToIntBits(weight) == Float.floatToIntBits(((WeightedResolveInfo) obj).weight);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(weight) + 31;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("resolveInfo:").append(resolveInfo.toString());
        // new BigDecimal throws on NaN or infinity, so those values print through String.valueOf
        // instead.
        builder.append("; weight:").append(Float.isNaN(weight) || Float.isInfinite(weight) ? String.valueOf(weight) : new BigDecimal(weight));
        builder.append("]");
        return builder.toString();
    }
}
