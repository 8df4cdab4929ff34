/*
 * Keeps one shared wrapper around the scanner manager that connects to the decoder service, sets
 * its scan mode and holds one status listener. getInstance creates the wrapper lazily and fetches
 * the manager. init connects and re-adds any stored listener. close removes the listener and
 * disconnects, so a listener set before close comes back on the next init.
 */
package com.quarivel.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zltd.industry.ScannerManager;

public class ScannerUtil {
    public ScannerManager mScannerManager;
    private static ScannerUtil sManager;
    public static boolean mIsScanKeyDown = false;
    public static int pressed =0;
    public static int scanned =0;

    private int decoderType;
    public static int res = -1;
    private Context context ;

    public static ScannerUtil getInstance(){
        if (sManager == null){
            sManager = new ScannerUtil();
            sManager.mScannerManager = ScannerManager.getInstance();
        }
        return sManager;
    }

    public void init(Context context){
        // The connect result goes into the static res, which stays -1 until the first init.
        res = mScannerManager.connectDecoderSRV();
        Log.d("Scanner-util",""+res);
        mScannerManager.setScanMode(3);
        // close() took the screen's listener off; give it back once, without adding it twice.
        if (listener != null) {
            mScannerManager.removeScannerStatusListener(listener);
            mScannerManager.addScannerStatusListener(listener);
        }
        decoderType = mScannerManager.getDecoderType();
        if (decoderType == 4){
            Toast.makeText(context,"请检查扫码设置",Toast.LENGTH_SHORT).show();
        }
    }

    public void close(){
        if (mScannerManager != null) {
            mScannerManager.removeScannerStatusListener(listener);
            mScannerManager.disconnectDecoderSRV();
        }
    }

    ScannerManager.IScannerStatusListener listener;
    /**
     * Registers with the manager at once and keeps the listener for init and close; with a null
     * manager nothing is stored.
     */
    public void setLinistener(ScannerManager.IScannerStatusListener linistener){
        if (mScannerManager != null) {
            mScannerManager.addScannerStatusListener(linistener);
            this.listener = linistener;
        }
    }


}
