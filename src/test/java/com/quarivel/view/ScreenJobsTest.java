/*
 * Robolectric tests that drive CameraActivity the way a device or user would: scanner broadcast,
 * scan key, typed rows, list long press, back key, camera surface and mic dialog. Each test then
 * checks what the screen shows (count text, toasts, dialogs, button backgrounds), the tones played
 * and AsyncUtil's order cache. The count text is polled with Courier.waitUntil rather than read
 * once. After each dialog button click the main looper is idled, so work posted by the click has
 * run before the asserts.
 */
package com.quarivel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.ToneGenerator;
import android.os.HandlerThread;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quarivel.CameraActivity;
import com.quarivel.HostExample;
import com.quarivel.R;
import com.quarivel.util.AsyncUtil;
import com.quarivel.util.ScannerUtil;
import com.quarivel.util.VoiceUtils;
import com.zltd.industry.ScannerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Jobs 8 to 12: the ways in for a number, list editing, leaving, camera and voice. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {

    @Before
    public void setUp() throws Exception {
        Courier.freshBackend();
    }

    /**
     * Type of the most recently played tone, as recorded by ShadowToneGenerator. With no tone
     * played yet, the index is -1 and get throws IndexOutOfBoundsException, so call it only after
     * something has beeped.
     */
    private static int lastTone() {
        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        return tones.get(tones.size() - 1).type();
    }

    /**
     * Opens the screen in mode 0 and clicks the first row (position 0) of the company list, the
     * state both scanner tests start from.
     */
    private static CameraActivity entryWithCompany() {
        CameraActivity activity = Courier.open(0, null);
        Courier.companies(activity).performItemClick(null, 0, 0);
        return activity;
    }

    @Test
    public void scannerBroadcastAddsANumberAndRefusesARepeat() {
        CameraActivity activity = entryWithCompany();
        // The code travels in the decode_data extra with a trailing newline, and the expected
        // count of one shows the screen still lists it.
        Intent scan = new Intent("techain.intent.action.DISPLAY_SCAN_RESULT").putExtra("decode_data", "AB1234567890\n");
        activity.sendBroadcast(scan);
        // 已扫描：1件包裹 reads "Scanned: 1 parcel".
        Courier.waitUntil("number listed", () -> Courier.count(activity).equals("已扫描：1件包裹"));
        assertEquals(ToneGenerator.TONE_PROP_BEEP, lastTone());

        Courier.type(activity, "", null);
        // The same Intent is sent a second time, so this code repeats the listed one.
        activity.sendBroadcast(scan);
        // 该单号已扫描 means "this number has already been scanned"; together with the NACK tone and a
        // cache still of size 1 it shows the repeat was refused.
        Courier.waitForToast("该单号已扫描");
        assertEquals(ToneGenerator.TONE_PROP_NACK, lastTone());
        assertEquals(1, AsyncUtil.getOrderCache().size());
    }

    @Test
    public void scanKeyOnAlpsDevicesReadsTheScanner() {
        // The two static fields are cleared so that ScannerManager.getInstance builds a new
        // manager rather than reusing one that another test left connected or holding listeners.
        ShadowBuild.setBrand("alps");
        ReflectionHelpers.setStaticField(ScannerManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ScannerUtil.class, "sManager", null);
        CameraActivity activity = entryWithCompany();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        // The stub ScannerManager reports only on ACTION_UP while connected, and clears its code
        // after one report. So each pass puts the code in front again and sends both key events.
        for (int repeat = 0; repeat < 2; repeat++) {
            Courier.type(activity, "", null);
            ScannerManager.getInstance().putCodeInFront("AB1234567890");
            activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
            activity.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
            // On the second pass the count is already 1, so this wait passes at once; the repeat
            // is checked by the toast after the loop.
            Courier.waitUntil("number listed", () -> Courier.count(activity).equals("已扫描：1件包裹"));
        }
        assertEquals("该单号已扫描", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AsyncUtil.getOrderCache().size());
    }

    @Test
    public void rowPhoneIsCheckedAndLongPressRemovesTheRow() {
        CameraActivity activity = Courier.open(1, null);
        Courier.companies(activity).performItemClick(null, 0, 0);
        Courier.type(activity, "AB1234567890", "13912345678");
        Courier.waitUntil("number listed", () -> Courier.count(activity).equals("已扫描：1件包裹"));
        Courier.type(activity, "AB1234567891", "13912345679");
        Courier.waitUntil("second number listed", () -> Courier.count(activity).equals("已扫描：2件包裹"));

        ListView list = activity.findViewById(R.id.order_list);
        // getView with a null convertView builds a fresh row view; the cache assertion below
        // expects an edit in such a view to reach the order behind row 0.
        EditText rowPhone = list.getAdapter().getView(0, null, list).findViewById(R.id.phone_no);
        // Seven digits, shorter than the 11-digit phones used elsewhere here.
        rowPhone.setText("1391234");
        // a good phone in the other row leaves the bad one in force
        ((EditText) list.getAdapter().getView(1, null, list).findViewById(R.id.phone_no)).setText("13800002222");
        Courier.type(activity, "", null);
        activity.findViewById(R.id.btn_submit).performClick();
        // 请填写正确手机号 means "please fill in a correct phone number".
        assertEquals("请填写正确手机号", ShadowToast.getTextOfLatestToast());
        rowPhone.setText("13800001111");
        // No submit follows this edit, yet the new phone is expected in the cached order at once.
        assertEquals("13800001111", AsyncUtil.getOrderCache().get(0).getRecipientPhone());

        // The long press only asks; the row is expected gone once the positive button is clicked
        // and the looper idled, leaving one order and a count of 1.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AsyncUtil.getOrderCache().size());
        assertEquals("已扫描：1件包裹", Courier.count(activity));
    }

    @Test
    public void leavingAsksWhileNumbersArePending() {
        CameraActivity empty = Courier.open(8, null);
        // With nothing listed, the top-left button finishes the screen without any dialog.
        empty.findViewById(R.id.btn_left_top_bar).performClick();
        assertTrue(empty.isFinishing());

        CameraActivity activity = Courier.open(8, null);
        Courier.type(activity, "SF1000000001", null);
        Courier.waitUntil("number listed", () -> Courier.count(activity).equals("已扫描：1件包裹"));
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // 有未处理的单据，是否确认退出 asks whether to leave while unprocessed documents remain; the activity
        // keeps running until the positive button.
        assertEquals("有未处理的单据，是否确认退出", shadowOf(ask).getMessage().toString());
        assertFalse(activity.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraAsksPermissionThenRunsThePreviewAndTheTorch() throws InterruptedException {
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // A back-facing camera with id 0 is registered before the screen is built, so there is a
        // camera to open.
        shadowOf(manager).addCamera("0", back);

        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class, HostExample.startScan(3, null, "secret01", null)).setup();
        CameraActivity activity = screen.get();
        BaseViewForCamera2 view = activity.wuliuView;
        // The test gives the TextureView a SurfaceTexture itself and fires the available callback
        // by hand at 320 by 200.
        view.textureView.setSurfaceTexture(new SurfaceTexture(false));
        view.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(view.textureView.getSurfaceTexture(), 320, 200);
        // Without the CAMERA permission, the first callback is expected to request it.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        view.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(view.textureView.getSurfaceTexture(), 320, 200);
        // The preview counts as running once cameraUtil.isVaild() is true and the cover view has a
        // centre rectangle.
        Courier.waitUntil("preview", () -> view.cameraUtil.isVaild() && view.coverView.getmCenterRect() != null);

        // Each press toggles the torch: the first sets mIsOpen and the selected background, the
        // second clears both.
        view.buttonFlash.performClick();
        assertTrue(view.cameraUtil.mIsOpen);
        assertEquals(R.drawable.btn_circle_noborder_selected, shadowOf(view.buttonFlash.getBackground()).getCreatedFromResId());
        view.buttonFlash.performClick();
        assertFalse(view.cameraUtil.mIsOpen);
        assertEquals(R.drawable.btn_circle_noborder, shadowOf(view.buttonFlash.getBackground()).getCreatedFromResId());

        // a pause ends the camera thread, and a resume puts one preview in place of the old
        HandlerThread first = view.backgroundThread;
        screen.pause().resume();
        // join waits at most 5000 ms, so isAlive then tells whether the old thread really ended.
        first.join(5000);
        assertFalse(first.isAlive());
        assertEquals(1, view.textureContainer.getChildCount());
    }

    @Test
    public void micAppendsLettersAndDigitsAndShowsErrors() {
        CameraActivity activity = Courier.open(8, null);
        EditText orderNo = activity.findViewById(R.id.order_no);
        // Each pair is what is said and the field text expected afterwards. The code is appended
        // to the empty field, while Chinese words and empty input both leave it unchanged.
        String[][] said = {{"SF1234567890", "SF1234567890"}, {"你好", "SF1234567890"}, {"", "SF1234567890"}};
        for (String[] words : said) {
            orderNo.requestFocus();
            shadowOf(activity).setCurrentFocus(orderNo); // Robolectric's getCurrentFocus reads this
            activity.findViewById(R.id.buttonMic).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(words[0]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(words[1], orderNo.getText().toString());
        }
        // 您好像没有说话 ("you don't seem to have said anything") comes from the last, empty round.
        assertEquals("您好像没有说话", ShadowToast.getTextOfLatestToast());

        VoiceUtils.textToVoice(activity, "请取件");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull(tts);
        // Speaking waits for onInit with SUCCESS, so it is fired through the shadow before the
        // last spoken text is read.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("请取件", shadowOf(tts).getLastSpokenText());
    }
}
