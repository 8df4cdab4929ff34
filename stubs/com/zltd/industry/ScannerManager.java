/*
 * Stand-in for the ZLTD handheld's barcode decoder service (a device), which no registry serves.
 * It keeps its listeners and, when the scan key is released, reports the code that is in front
 * of its window. Only tests and runs put a code there, with putCodeInFront.
 */
package com.zltd.industry;

import android.view.KeyEvent;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScannerManager {

    public interface IScannerStatusListener {
        void onScannerStatusChanage(int status);

        void onScannerResultChanage(byte[] result);
    }

    private static ScannerManager instance;

    private final List<IScannerStatusListener> listeners = new CopyOnWriteArrayList<>();

    private boolean connected;

    private int scanMode;

    private String codeInFront;

    public static synchronized ScannerManager getInstance() {
        if (instance == null)
            instance = new ScannerManager();
        return instance;
    }

    /** Returns 0 once the decoder service is connected. */
    public int connectDecoderSRV() {
        connected = true;
        return 0;
    }

    public void disconnectDecoderSRV() {
        connected = false;
    }

    public void setScanMode(int mode) {
        scanMode = mode;
    }

    /** The decoder's type: 1, a built-in imager (4 would mean none is set up). */
    public int getDecoderType() {
        return 1;
    }

    public void addScannerStatusListener(IScannerStatusListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeScannerStatusListener(IScannerStatusListener listener) {
        listeners.remove(listener);
    }

    /** A released scan key decodes what is in front of the window, if anything, and reports it. */
    public void dispatchScanKeyEvent(KeyEvent event) {
        if (!connected || event.getAction() != KeyEvent.ACTION_UP || codeInFront == null)
            return;
        byte[] result = codeInFront.getBytes(StandardCharsets.UTF_8);
        codeInFront = null;
        for (IScannerStatusListener listener : listeners) {
            listener.onScannerResultChanage(result);
        }
    }

    /** Puts a bar code in front of the scan window. */
    public void putCodeInFront(String code) {
        codeInFront = code;
    }
}
