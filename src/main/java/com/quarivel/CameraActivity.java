/*
 * Hosts one of several scan-workflow fragments in R.id.container, picking it from the Integer
 * "type" extra on a fresh start and keeping it in wuliuView so the back key can ask it whether to
 * leave. On devices whose brand is "alps" it also drives a hardware scanner. onResume initialises
 * ScannerUtil and onPause closes it. The scan keys are forwarded as press/release pairs, guarded
 * by the static ScannerUtil.mIsScanKeyDown flag. A static reference to the latest instance is
 * served by getInstance.
 */
package com.quarivel;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.quarivel.util.ScannerUtil;
import com.quarivel.util.SystemUtil;
import com.quarivel.view.BaseViewForCamera2;
import com.quarivel.view.ViewForBack;
import com.quarivel.view.ViewForCheck;
import com.quarivel.view.ViewForDelivered;
import com.quarivel.view.ViewForResend;
import com.quarivel.view.ViewForZiTiAndPaiJian;

public class CameraActivity extends Activity
                            implements ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Set in onCreate and never cleared here, so it keeps pointing at the most recently created
     * instance even after that one finishes.
     */
    private static CameraActivity activity;

    /**
     * Assigned only on alps devices and stays null elsewhere, which is why onPause checks it.
     */
    private ScannerUtil scannerUtil;

    /**
     * Stays null when the activity is recreated from saved state, because the fragment is only
     * built on a fresh start.
     */
    public BaseViewForCamera2 wuliuView;

    /**
     * Returns null until the first onCreate has run.
     */
    public static CameraActivity getInstance(){
        if(activity!=null)
            return activity;
        return null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        activity=this;

        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);

        setContentView(R.layout.activity_camera);

        // Skipped on recreation, when the fragment manager brings back the existing fragment
        // itself.
        if(savedInstanceState==null){
            //Intent 中的 type 决定显示哪个页面
            Bundle bundle=getIntent().getExtras();
           if(bundle!=null){
               // The extra must be present: a missing "type" gives null, and unboxing it in the
               // switch throws NullPointerException.
               Integer type=(Integer)bundle.get("type");
               // Types 4, 5, 6, 9, 10 and 11 all share ViewForBack. Type 2 and any unlisted value
               // fall to the default, so type 2 gets ViewForZiTiAndPaiJian like 0 and 1.
               switch(type){
                   // Commits its own ViewForZiTiAndPaiJian first. The replace after the switch
                   // then swaps in wuliuView, a separate instance, so wuliuView is what ends up in
                   // the container.
                   case 0:
                       wuliuView=new ViewForZiTiAndPaiJian();//自提与拍件
                       getFragmentManager()
                               .beginTransaction()
                               .replace(R.id.container,new ViewForZiTiAndPaiJian())
                               .commit();
                       break;

                   case 1:
                       wuliuView=new ViewForZiTiAndPaiJian();//自提与拍件
                       break;

                   case 3:
                     wuliuView= ViewForDelivered.newInstance();//单件递交（正常或异常）
                       break;


                   case 4:
                      wuliuView= ViewForBack.newInstance();//退回
                       break;

                   case 5:
                      wuliuView= ViewForBack.newInstance();//退回
                       break;

                   case 6:
                       wuliuView= ViewForBack.newInstance();//退回
                       break;

                   case 7:
                       wuliuView= ViewForCheck.newInstance();//核对包裹详情
                       break;

                   case 8:
                       wuliuView= ViewForResend.newInstance();//重发包裹
                       break;

                   case 9:
                       wuliuView= ViewForBack.newInstance();//退回
                       break;


                   case 10:
                       wuliuView= ViewForBack.newInstance();//退回
                       break;

                   case 11:
                       wuliuView= ViewForBack.newInstance();//退回
                       break;

                   default:
                       wuliuView=new ViewForZiTiAndPaiJian();//自提与拍件
                       break;


               }
               // This single commit runs for every type, so the fragment left in the container is
               // the same object onBackPressed calls close() on.
               getFragmentManager()
                       .beginTransaction()
                       .replace(R.id.container,wuliuView)
                       .commit();
           }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        //alps 设备初始化硬件扫码
        if (SystemUtil.getDeviceBrand().equals("alps")) {
            // Re-initialised on each resume because onPause closes it.
            scannerUtil = ScannerUtil.getInstance();
            scannerUtil.init(this);
        }
    }

    /**
     * 触发硬件扫码
     */
    private void startScann(KeyEvent event) {

        // The flag stays up until onKeyUp clears it, so auto-repeated key-down events while the
        // button is held reach the scanner only once; pressed counts each accepted press.
        if (!ScannerUtil.mIsScanKeyDown) {
            ScannerUtil.pressed++;
            scannerUtil.mScannerManager.dispatchScanKeyEvent(event);
            ScannerUtil.mIsScanKeyDown = true;
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On other brands every key, including back, gets default handling and the scanner is
        // never touched.
        if (!SystemUtil.getDeviceBrand().equals("alps"))
            return super.onKeyDown(keyCode, event);
        int vkCode = event.getKeyCode();
        switch (vkCode) {
            //返回键关闭页面
            case KeyEvent.KEYCODE_BACK:
               // On alps devices back finishes here directly, without asking wuliuView.close()
               // first.
               finish();
                return super.onKeyDown(keyCode, event);

            //触发硬件扫码
            case KeyEvent.KEYCODE_DPAD_CENTER:
                startScann(event);
                // Returning true consumes the key so no default handling follows.
                return true;
            //触发硬件扫码
            case KeyEvent.KEYCODE_BUTTON_A:
                startScann(event);
                return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // close() acts as a veto: false keeps the activity open. A null wuliuView, as after
        // recreation, goes straight to the default behaviour.
        if(wuliuView==null||wuliuView.close())
            super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Not limited to alps devices. A release is forwarded only when a press set the flag;
        // otherwise it is just consumed.
        int vkCode = event.getKeyCode();
        switch (vkCode) {

            //放开硬件扫码
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (ScannerUtil.mIsScanKeyDown) {
                    // Cleared before dispatch so the next key-down is accepted again.
                    ScannerUtil.mIsScanKeyDown = false;
                    scannerUtil.mScannerManager.dispatchScanKeyEvent(event);
                }
                return true;
            //放开硬件扫码
            case KeyEvent.KEYCODE_BUTTON_A:
                if (ScannerUtil.mIsScanKeyDown) {
                    ScannerUtil.mIsScanKeyDown = false;
                    scannerUtil.mScannerManager.dispatchScanKeyEvent(event);
                }
                return true;


        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closed on every pause and reopened in onResume, so the scanner is held only while the
        // activity is in front.
        if (scannerUtil != null)
            scannerUtil.close();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only logs the request code; the grant results are not acted on.
        Log.d("--\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b-",requestCode+"");
    }

}
