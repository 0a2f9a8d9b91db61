/*
 * Guava Function parsing strings to Integer through one shared instance; null maps to null, and
 * non-numeric text throws NumberFormatException.
 */
package assessment.utils;

import com.google.common.base.Function;

public final class StringToIntegerAdapter implements Function<String, Integer>
{
        public static final StringToIntegerAdapter INSTANCE = new StringToIntegerAdapter();

        private StringToIntegerAdapter() {}

        @Override
        public Integer apply(String str) {
                return str == null ? null : Integer.valueOf(str);
        }
}
