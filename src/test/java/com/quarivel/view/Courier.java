package com.quarivel.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.quarivel.CameraActivity;
import com.quarivel.HostExample;
import com.quarivel.R;
import com.quarivel.util.CheckFinished;

import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/** Does the host's part and the courier's actions, against a fresh stand-in server on a free loopback port. */
class Courier {

    static BackendStub backend;
    private static int port;
    static boolean finished;

    /** Starts the stand-in anew from its data file, on the same port each time, before the app's ServerUrl is read. */
    static void freshBackend() throws IOException {
        if (backend != null) {
            backend.stop();
        }
        backend = BackendStub.start(port, new File(BackendStub.DATA_FILE));
        port = backend.getPort();
        System.setProperty("server.domain", "http://127.0.0.1:" + port);
    }

    static CameraActivity open(Integer type, String memo) {
        return open(type, memo, "secret01");
    }

    static CameraActivity open(Integer type, String memo, String password) {
        finished = false;
        return HostExample.open(type, memo, password, new CheckFinished() {
            @Override
            public void finished() {
                finished = true;
            }
        });
    }

    /** Types a number, then moves to the phone field (and types a phone where one is given). */
    static void type(Activity activity, String number, String phone) {
        // half a second on, so that the screen's next message is not held back as a repeat
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        EditText orderNo = activity.findViewById(R.id.order_no);
        EditText phoneNo = activity.findViewById(R.id.phone_no);
        orderNo.requestFocus();
        orderNo.setText(number);
        phoneNo.requestFocus();
        if (phone != null) {
            phoneNo.setText(phone);
        }
    }

    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The company grid, once the server's companies are in it. */
    static GridView companies(Activity activity) {
        GridView grid = activity.findViewById(R.id.express_list);
        waitUntil("companies", () -> grid.getAdapter().getCount() == 3);
        return grid;
    }

    static String count(Activity activity) {
        return ((TextView) activity.findViewById(R.id.drawNum)).getText().toString();
    }
}
