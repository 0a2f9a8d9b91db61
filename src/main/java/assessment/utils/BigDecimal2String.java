/*
 * Nutz castor turning BigDecimal into String via toString, so values may appear in exponent form
 * such as 1E+3; a null source throws NullPointerException.
 */
package assessment.utils;

import java.math.BigDecimal;

import org.nutz.castor.Castor;
import org.nutz.castor.FailToCastObjectException;

public class BigDecimal2String extends Castor<BigDecimal, String>{

    @Override
    public String cast(BigDecimal src, Class<?> toType, String... args) throws FailToCastObjectException {
        return src.toString();
    }
}
