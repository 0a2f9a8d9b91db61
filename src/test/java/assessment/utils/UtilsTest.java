package assessment.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void stationCodesConvertBetweenSixAndFiveCharacters() {
        assertEquals("A0001", Utils.stationCodeConvert6to5("650001"));
        assertEquals("54511", Utils.stationCodeConvert6to5("054511"));
        assertEquals("54511", Utils.stationCodeConvert6to5("54511"));
        assertEquals("650001", Utils.stationCodeConvert5to6("A0001"));
        assertEquals("54511", Utils.stationCodeConvert5to6("54511"));
    }
}
