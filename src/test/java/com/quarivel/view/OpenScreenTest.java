/*
 * Checks that startScan opens CameraActivity with the fragment, title and submit label each type
 * calls for, and that a return screen takes its reason from the type or from the memo given.
 */
package com.quarivel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.quarivel.CameraActivity;
import com.quarivel.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: JSUtil.startScan opens CameraActivity with the type's fragment. */
@RunWith(RobolectricTestRunner.class)
public class OpenScreenTest {

    @Before
    public void setUp() throws Exception {
        Courier.freshBackend();
    }

    private static void assertScreen(Integer type, Class<?> fragment, String title, String submit) {
        CameraActivity activity = Courier.open(type, null);
        // The fragment in the container is the screen that the type selected.
        BaseViewForCamera2 view = (BaseViewForCamera2) activity.getFragmentManager().findFragmentById(R.id.container);
        assertTrue("type " + type, fragment.isInstance(view));
        assertEquals(title, ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(submit, ((Button) activity.findViewById(R.id.btn_submit)).getText().toString());
        activity.finish();
    }

    @Test
    public void eachTypeOpensItsScreen() {
        assertScreen(0, ViewForZiTiAndPaiJian.class, "派件入仓", "提交");
        assertScreen(1, ViewForZiTiAndPaiJian.class, "自提入仓", "提交");
        assertScreen(3, ViewForDelivered.class, "签收妥投", "批量妥投");
        // Types 4, 5, 6, 9 and 10 all share the return screen and its labels.
        for (int type : new int[]{4, 5, 6, 9, 10}) {
            assertScreen(type, ViewForBack.class, "包裹退回", "确认退回");
        }
        assertScreen(7, ViewForCheck.class, "库存盘点", "确认盘点");
        assertScreen(8, ViewForResend.class, "扫描", "重发通知");
        // Type 2 uses the same fragment as types 0 and 1 but shows an empty title.
        assertScreen(2, ViewForZiTiAndPaiJian.class, "", "提交");
    }

    @Test
    public void returnReasonComesFromTheTypeOrTheMemo() {
        // selectedId holds the return reason: type 6 fixes it, and type 11 takes the memo.
        assertEquals("快件已破损", ((BaseViewForCamera2) Courier.open(6, null).wuliuView).selectedId);
        assertEquals("地址写错", ((BaseViewForCamera2) Courier.open(11, "地址写错").wuliuView).selectedId);
    }
}
