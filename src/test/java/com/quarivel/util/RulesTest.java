/*
 * Checks the pure rules the screens use, under Robolectric. These are the phone and waybill format
 * checks, the words Order gives for status codes, how VoiceUtils reads recognizer JSON, and bar
 * code decoding from a picture built in the test.
 */
package com.quarivel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.quarivel.model.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: number and phone checks, status words, the recognizer's JSON, bar code decoding. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void phoneAndWaybillChecks() {
        // An 11-digit number starting with 1 passes; a wrong first digit, 10 digits and the empty
        // string do not.
        assertTrue(StringUtil.checkCellphone("13912345678"));
        assertFalse(StringUtil.checkCellphone("23912345678"));
        assertFalse(StringUtil.checkCellphone("1391234567"));
        assertFalse(StringUtil.checkCellphone(""));
        assertTrue(StringUtil.checkExpressNumber("SF1234567890"));
        // SF12345 has 7 characters, below the minimum of 10. The hyphen and the Chinese prompt
        // fall outside letters and digits, and null is refused before any match.
        assertFalse(StringUtil.checkExpressNumber("SF12345"));
        assertFalse(StringUtil.checkExpressNumber("SF-1234567890"));
        assertFalse(StringUtil.checkExpressNumber("请扫描或输入单号"));
        assertFalse(StringUtil.checkExpressNumber(null));
    }

    @Test
    public void statusWords() {
        assertEquals("入仓", new Order(1).getStatusValue());
        assertEquals("妥投", new Order(2).getStatusValue());
        assertEquals("退回", new Order(4).getStatusValue());
        assertEquals("未知", new Order(7).getStatusValue());
    }

    @Test
    public void recognizerJsonGivesItsFirstWords() {
        // Only the first cw word of each ws entry is kept, so SF and 12 give SF12 and x is
        // dropped; text that is not JSON yields an empty string.
        assertEquals("SF12", VoiceUtils.parseIatResult("{\"ws\":[{\"cw\":[{\"w\":\"SF\"},{\"w\":\"x\"}]},{\"cw\":[{\"w\":\"12\"}]}]}"));
        assertEquals("", VoiceUtils.parseIatResult("not json"));
    }

    @Test
    public void barcodeIsDecodedFromAPicture() {
        // A 300x80 Code 128 matrix is painted pixel by pixel, black where modules are set.
        BitMatrix matrix = new Code128Writer().encode("SF1234567890", BarcodeFormat.CODE_128, 300, 80);
        Bitmap picture = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        assertEquals("SF1234567890", AiUtil.getQRCode(picture));
        // An all-white picture holds no code, which getQRCode reports as null.
        picture.eraseColor(Color.WHITE);
        assertNull(AiUtil.getQRCode(picture));
    }
}
