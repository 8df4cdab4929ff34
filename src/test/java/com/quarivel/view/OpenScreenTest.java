package com.quarivel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.quarivel.CameraActivity;
import com.quarivel.R;
import com.quarivel.util.CheckFinished;
import com.quarivel.util.JSUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: JSUtil.startScan opens CameraActivity with the type's fragment. */
@RunWith(RobolectricTestRunner.class)
public class OpenScreenTest {

    static CameraActivity open(Integer type, String memo) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JSUtil jsUtil = new JSUtil(host, new CheckFinished() {
            @Override
            public void finished() {
            }
        });
        if (memo == null) {
            jsUtil.startScan(type);
        } else {
            jsUtil.startScan(type, memo);
        }
        Intent sent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(CameraActivity.class, sent).setup().get();
    }

    private static void assertScreen(Integer type, String memo, Class<?> fragment, String title, String submit) {
        CameraActivity activity = open(type, memo);
        BaseViewForCamera2 view = (BaseViewForCamera2) activity.getFragmentManager().findFragmentById(R.id.container);
        assertTrue("type " + type, fragment.isInstance(view));
        assertEquals(title, ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(submit, ((Button) activity.findViewById(R.id.btn_submit)).getText().toString());
        activity.finish();
    }

    @Test
    public void eachTypeOpensItsScreen() {
        assertScreen(0, null, ViewForZiTiAndPaiJian.class, "派件入仓", "提交");
        assertScreen(1, null, ViewForZiTiAndPaiJian.class, "自提入仓", "提交");
        assertScreen(3, null, ViewForDelivered.class, "签收妥投", "批量妥投");
        for (int type : new int[]{4, 5, 6, 9, 10}) {
            assertScreen(type, null, ViewForBack.class, "包裹退回", "确认退回");
        }
        assertScreen(7, null, ViewForCheck.class, "库存盘点", "确认盘点");
        assertScreen(8, null, ViewForResend.class, "扫描", "重发通知");
        assertScreen(2, null, ViewForZiTiAndPaiJian.class, "", "提交");
    }

    @Test
    public void returnReasonComesFromTheTypeOrTheMemo() {
        assertEquals("快件已破损", ((BaseViewForCamera2) open(6, null).wuliuView).selectedId);
        assertEquals("地址写错", ((BaseViewForCamera2) open(11, "地址写错").wuliuView).selectedId);
    }
}
