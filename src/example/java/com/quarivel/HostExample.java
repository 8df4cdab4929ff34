package com.quarivel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.quarivel.model.Express;
import com.quarivel.util.CheckFinished;
import com.quarivel.util.JSUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import backend.BackendStub;

/**
 * The host's part, as the web app does it, under Robolectric and against the stand-in server: a
 * plain Activity creates JSUtil, stores the courier's account and opens the screen of the type
 * (and memo) given on the command line; this prints what the screen shows.
 *
 *   mvn -q test -Dtest=HostExample -Dexample.type=11 -Dexample.memo=客户要求退回
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /** Creates JSUtil from a plain Activity, stores the account, calls startScan and starts the screen from its Intent. */
    public static CameraActivity open(Integer type, String memo, String password, CheckFinished checkFinished) {
        return Robolectric.buildActivity(CameraActivity.class, startScan(type, memo, password, checkFinished)).setup().get();
    }

    /** The Intent that startScan sends for the screen. */
    public static Intent startScan(Integer type, String memo, String password, CheckFinished checkFinished) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        JSUtil jsUtil = new JSUtil(host, checkFinished);
        jsUtil.saveAccountLocal("1", "courier01", password);
        if (memo == null) {
            jsUtil.startScan(type);
        } else {
            jsUtil.startScan(type, memo);
        }
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void run() throws Exception {
        BackendStub backend = BackendStub.start(0, new File(BackendStub.DATA_FILE));
        System.setProperty("server.domain", "http://127.0.0.1:" + backend.getPort());
        Integer type = Integer.valueOf(System.getProperty("example.type", "0"));
        CameraActivity screen = open(type, System.getProperty("example.memo"), "secret01", new CheckFinished() {
            @Override
            public void finished() {
                System.out.println("CheckFinished.finished() called");
            }
        });
        System.out.println("title: " + ((TextView) screen.findViewById(R.id.title)).getText());
        System.out.println("submit: " + ((TextView) screen.findViewById(R.id.btn_submit)).getText());
        System.out.println("count: " + ((TextView) screen.findViewById(R.id.drawNum)).getText());
        if (type == 0 || type == 1) {
            GridView grid = screen.findViewById(R.id.express_list);
            for (int i = 0; i < 500 && grid.getAdapter().getCount() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                Express express = (Express) grid.getAdapter().getItem(i);
                System.out.println("company: " + express.getName() + " (logo " + express.getLogo() + ")");
            }
        }
        backend.stop();
    }
}
