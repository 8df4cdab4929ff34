/*
 * Runs the screens for types 0, 1, 3, 4, 7, 8 and 11 end to end against a freshly started
 * BackendStub. Each test opens CameraActivity through Courier, types numbers, and waits on toasts
 * or the scanned count. It then checks the order cache, whether the activity is finishing, and the
 * waybill fields the server stored. Courier keeps its state in static fields, so setUp restarts
 * the server before every test.
 */
package com.quarivel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivel.CameraActivity;
import com.quarivel.R;
import com.quarivel.util.AsyncUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import backend.BackendStub;

/** Jobs 2 to 7 and 13: each screen checks numbers with the server and submits its batch there. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {

    @Before
    public void setUp() throws Exception {
        // Restarting reloads the data file, so every test starts from the same waybill statuses.
        Courier.freshBackend();
    }

    private static void submit(CameraActivity activity) {
        // Uses Courier.type with an empty number, which lets time pass and empties the number
        // field, before pressing submit.
        Courier.type(activity, "", null);
        activity.findViewById(R.id.btn_submit).performClick();
    }

    private static String status(String number) {
        // Reads the status from the server's stored waybill, so the check sees what was submitted
        // rather than the screen's cache.
        return Courier.backend.waybill(number).get("expressStatus").getAsString();
    }

    @Test
    public void wrongCredentialsAreRefused() {
        // With a wrong password the lookup is refused with the no-permission toast, and nothing
        // reaches the cache.
        CameraActivity activity = Courier.open(8, null, "wrong");
        Courier.type(activity, "SF1000000001", null);
        Courier.waitForToast("无权限使用该功能，请与管理员联系");
        assertEquals(0, AsyncUtil.getOrderCache().size());
    }

    @Test
    public void dispatchEntryTakesCompaniesAndStoresTheBatch() {
        CameraActivity activity = Courier.open(0, null);
        GridView grid = Courier.companies(activity);
        // Builds the first grid cell directly to read the name of the first company the server
        // lists.
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("顺丰速运", ((TextView) first.findViewById(R.id.express_name)).getText().toString());

        // An unknown number is still listed, but submitting without a chosen company stops at the
        // choose-company toast.
        Courier.type(activity, "AB1234567890", null);
        Courier.waitUntil("unknown number listed", () -> Courier.count(activity).equals("已扫描：1件包裹"));
        submit(activity);
        Courier.waitForToast("请选择快递公司");

        // After the first company is chosen, SF1000000001, which is already in storage, is
        // refused, while a new number brings the count to two.
        grid.performItemClick(null, 0, 0);
        Courier.type(activity, "SF1000000001", null);
        Courier.waitForToast("该快件已入仓");
        Courier.type(activity, "AB1234567891", null);
        Courier.waitUntil("second number listed", () -> Courier.count(activity).equals("已扫描：2件包裹"));
        submit(activity);
        // A saved batch both calls CheckFinished and finishes the activity.
        Courier.waitUntil("batch saved", () -> Courier.finished && activity.isFinishing());
        // The new number carries the chosen company id sf and distribution mode 0, and the earlier
        // unknown number gets status 1.
        assertEquals("sf", Courier.backend.waybill("AB1234567891").get("expressId").getAsString());
        assertEquals("0", Courier.backend.waybill("AB1234567891").get("modeOfDistribution").getAsString());
        assertEquals("1", status("AB1234567890"));
    }

    @Test
    public void selfPickupEntryTakesThePhone() {
        CameraActivity activity = Courier.open(1, null);
        // Type 1 takes the second company and a phone with each number, and a number that has
        // already been delivered is refused with its toast.
        Courier.companies(activity).performItemClick(null, 1, 1);
        Courier.type(activity, "AB1234567890", "13912345678");
        Courier.waitUntil("number listed", () -> Courier.count(activity).equals("已扫描：1件包裹"));
        Courier.type(activity, "YT2000000002", "13912345679");
        Courier.waitForToast("该快件已妥投");
        submit(activity);
        Courier.waitUntil("batch saved", () -> Courier.finished && activity.isFinishing());
        assertEquals("13912345678", Courier.backend.waybill("AB1234567890").get("recipientPhone").getAsString());
        assertEquals("yt", Courier.backend.waybill("AB1234567890").get("expressId").getAsString());
    }

    @Test
    public void deliveryMarksThemDeliveredWithTheSigningType() {
        CameraActivity activity = Courier.open(3, null);
        ListView types = activity.findViewById(R.id.deliverTypeList);
        // Picks the first signing type, whose name is the allographNote checked at the end.
        types.performItemClick(null, 0, 0);
        Courier.type(activity, "SF1000000001", null);
        Courier.waitUntil("number listed", () -> Courier.count(activity).equals("已扫描：1件包裹"));
        // The cached row takes the recipient phone the server holds for that number.
        assertEquals("13800000001", AsyncUtil.getOrderCache().get(0).getRecipientPhone());
        Courier.type(activity, "YT2000000002", null);
        Courier.waitForToast("单据已妥投");
        Courier.type(activity, "ZT3000000003", null);
        Courier.waitForToast("单据已退回");
        Courier.type(activity, "AB1234567890", null);
        Courier.waitForToast("单据不存在");
        // each result found its own row: the three later numbers went, the first stayed
        assertEquals(1, AsyncUtil.getOrderCache().size());
        assertEquals("SF1000000001", AsyncUtil.getOrderCache().get(0).getExpressNumber());
        submit(activity);
        Courier.waitUntil("batch saved", activity::isFinishing);
        // After the batch the waybill has status 2 and the chosen type's name as its note.
        assertEquals("2", status("SF1000000001"));
        assertEquals("本人签收", Courier.backend.waybill("SF1000000001").get("allographNote").getAsString());
    }

    @Test
    public void returnCarriesTheTypesReasonOrTheMemo() {
        // Type 4 takes its return reason from the type, here the unanswered-phone note, while type
        // 11 carries the memo given to startScan.
        CameraActivity activity = Courier.open(4, null);
        Courier.type(activity, "SF1000000001", null);
        Courier.waitUntil("number listed", () -> Courier.count(activity).equals("已扫描：1件包裹"));
        Courier.type(activity, "ZT3000000003", null);
        // A number that has already been returned is refused.
        Courier.waitForToast("已退回");
        submit(activity);
        Courier.waitUntil("batch saved", activity::isFinishing);
        assertEquals("4", status("SF1000000001"));
        assertEquals("电话无人接听", Courier.backend.waybill("SF1000000001").get("returnNote").getAsString());

        CameraActivity other = Courier.open(11, "客户要求退回");
        Courier.type(other, "SF1000000004", null);
        Courier.waitUntil("number listed", () -> Courier.count(other).equals("已扫描：1件包裹"));
        submit(other);
        Courier.waitUntil("batch saved", other::isFinishing);
        assertEquals("客户要求退回", Courier.backend.waybill("SF1000000004").get("returnNote").getAsString());
    }

    @Test
    public void stockCheckShowsTheCompanyAndRecordsTheCount() {
        CameraActivity activity = Courier.open(7, null);
        // The stock check labels the phone column as the company, and each row shows the company
        // name in place of a phone.
        assertEquals("物流公司", ((TextView) activity.findViewById(R.id.title_phoneNo)).getText().toString());
        Courier.type(activity, "SF1000000001", null);
        Courier.waitUntil("number listed", () -> Courier.count(activity).equals("已扫描：1件包裹"));
        Adapter list = ((ListView) activity.findViewById(R.id.order_list)).getAdapter();
        assertEquals("顺丰速运", ((TextView) list.getView(0, null, null).findViewById(R.id.phone_no)).getText().toString());
        submit(activity);
        Courier.waitForToast("盘点完成");
        assertTrue(Courier.finished && activity.isFinishing());
        // The server records which stored numbers were counted and which were missing.
        assertEquals("counted [SF1000000001], missing [SF1000000004]", Courier.backend.lastStockCheck());
    }

    @Test
    public void resendDropsNumbersWithoutPhoneAndSendsNotices() {
        CameraActivity activity = Courier.open(8, null);
        // A number with no recipient phone is refused before it is listed, so only one notice goes
        // out, to the phone of SF1000000001.
        Courier.type(activity, "SF1000000004", null);
        Courier.waitForToast("手机号码为空不能发送短信");
        Courier.type(activity, "SF1000000001", null);
        Courier.waitUntil("number listed", () -> Courier.count(activity).equals("已扫描：1件包裹"));
        submit(activity);
        Courier.waitUntil("notices sent", () -> Courier.finished && activity.isFinishing());
        assertEquals(1, Courier.backend.notices().size());
        assertTrue(Courier.backend.notices().get(0).startsWith("13800000001: "));
    }

    @Test
    public void failedLookupRemovesTheNumberAndAsksToCheckTheNetwork() throws Exception {
        CameraActivity activity = Courier.open(7, null);
        // The port is saved so that the server restarted in finally answers at the address already
        // set in server.domain.
        int port = Courier.backend.getPort();
        // With the server stopped, the lookup fails, the number leaves the cache and the network
        // toast appears.
        Courier.backend.stop();
        try {
            Courier.type(activity, "SF1000000001", null);
            Courier.waitForToast("获取信息失败,请检查网络");
            assertTrue(AsyncUtil.getOrderCache().isEmpty());
        } finally {
            // Restarting here leaves Courier.backend running for the next setUp, which stops it.
            Courier.backend = BackendStub.start(port, new File(BackendStub.DATA_FILE));
        }
    }
}
