package com.quarivel.util;

public class StringUtil {

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean checkCellphone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * A waybill number: 10 to 20 letters and digits.
     */
    public static boolean checkExpressNumber(String number) {
        return number != null && number.matches("[0-9a-zA-Z]{10,20}");
    }
}
