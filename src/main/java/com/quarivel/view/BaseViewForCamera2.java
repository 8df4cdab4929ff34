/*
 * Runs a fragment that collects parcel tracking numbers from three sources: a hardware scanner
 * listener, a scan-result broadcast, and a once-per-second decode of the camera preview on a
 * background handler thread. Every source ends in the abstract setResult, after the code passes
 * the express-number check, the duplicate check against AsyncUtil's order cache, and a guard on
 * AsyncUtil.isRunning. That shared cache backs the order list adapter, the scanned count, the
 * delete dialog and the exit prompt. onResume starts the camera thread and classifier loop, and
 * onPause stops them. submit registers a completion listener before it calls AsyncUtil.execute.
 */
package com.quarivel.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.quarivel.R;
import com.quarivel.model.Order;
import com.quarivel.model.Result;
import com.quarivel.util.AiUtil;
import com.quarivel.util.AsyncUtil;
import com.quarivel.util.CameraUtil;
import com.quarivel.util.JSUtil;
import com.quarivel.util.OrderListAdapter;
import com.quarivel.util.ScannerUtil;
import com.quarivel.util.SoundUtils;
import com.quarivel.util.StringUtil;
import com.quarivel.util.SystemUtil;
import com.quarivel.util.VoiceUtils;
import com.zltd.industry.ScannerManager;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseViewForCamera2 extends Fragment {

    protected AlertDialog loadingDialog;

    protected static final String HANDLE_THREAD_NAME = "CameraBackground";
    protected static final String TAG = "Camera2BasicFragment";

    protected CameraUtil cameraUtil;
    protected ImageButton selExBtn;
    protected FrameLayout textureContainer;

    private boolean ocrInited = false;
    // Scans one camera frame per second on the background thread while the classifier runs
    private Runnable periodicClassify =
            new Runnable() {

                @Override
                public void run() {
                    synchronized (lock) {
                        if (!runClassifier) {
                            return;
                        }
                        classifyFrame();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Copies the field into a local because stopBackgroundThread can null
                    // backgroundHandler from the UI thread between the null check and the post.
                    Handler handler = backgroundHandler;
                    if (getActivity() != null && handler != null && periodicClassify != null) {
                        handler.post(this);
                    }

                }
            };

    /**
     * Called when a valid phone number is typed, or when the phone field gains focus while the
     * order number is a valid express number and no phone is required.
     */
    abstract protected void addOrder();

    abstract protected boolean isNeedPhone();

    /**
     * Its return value decides whether the submit click shows the loading dialog. The dialog is
     * shown only when this returns true.
     */
    abstract protected boolean isSubmit();

    protected OrderListAdapter adapter;

    protected AutoFitTextureView textureView;

    protected HandlerThread backgroundThread;

    protected Handler backgroundHandler;

    /**
     * Read from the launching Intent's "type" extra. Mode 1 makes a phone number mandatory for a
     * valid order number in checkPhoneStatus, and the value is also passed to AsyncUtil.execute.
     */
    protected Integer modeOfDistribution;

    /**
     * Cleared by stopBackgroundThread and set again by startBackgroundThread. The classifier loop
     * reads it while holding lock.
     */
    protected boolean runClassifier = true;

    protected NumberPicker np;
    protected TextView title;
    protected EditText orderNoView;
    protected EditText phoneNoView;
    protected LinearLayout drawNumView;
    protected ListView orderListView;
    protected ImageButton buttonFlash;
    protected ToggleButton toggle;
    protected LinearLayout orderTitle;
    protected LinearLayout orderInput;
    protected RelativeLayout orderOpr;
    protected RelativeLayout ordercontent;
    protected String selectedId;
    protected String currentQR;

    protected RelativeLayout exselectContainer;

    protected TextView titlePhoneNo;
    protected Cover coverView;

    protected Button submitButton;

    /**
     * Serialises classifyFrame runs on the background thread. The UI thread never takes it.
     */
    private Object lock = new Object();

    /**
     * Holds the most recently accepted or warned code. It suppresses repeated warnings and
     * duplicate results for the same code across successive camera frames.
     */
    protected String lastQR = "";

    /**
     * Time of the last showToast call, in milliseconds, whether or not that call displayed a
     * toast.
     */
    private long lastToastShow = 0l;

    private RelativeLayout titleBar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera2_basic, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    protected SoundUtils mSoundUtils;
    /**
     * Registers the broadcast receiver here and unregisters it in onStop, so scan broadcasts are
     * handled only while the fragment is started.
     */
    @Override
    public void onStart() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_DISPLAY_SCAN_RESULT);
        getActivity().registerReceiver(mScannerReceiver, intentFilter);
        super.onStart();
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(mScannerReceiver);
        super.onStop();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        title = view.findViewById(R.id.title);
        textureContainer = view.findViewById(R.id.textureContainer);
        coverView = view.findViewById(R.id.coverView);
        orderNoView = view.findViewById(R.id.order_no);
        orderListView = view.findViewById(R.id.order_list);
        phoneNoView = view.findViewById(R.id.phone_no);
        buttonFlash = view.findViewById(R.id.buttonFlash);
        drawNumView = view.findViewById(R.id.drawContainer);
        ImageButton btnBack = view.findViewById(R.id.btn_left_top_bar);
        ImageButton buttonMic = view.findViewById(R.id.buttonMic);
        final TextView close = view.findViewById(R.id.close_exlist);
        selExBtn = view.findViewById(R.id.selectExButton);
        submitButton = view.findViewById(R.id.btn_submit);
        titlePhoneNo = view.findViewById(R.id.title_phoneNo);
        titleBar = view.findViewById(R.id.title_bar);
        orderTitle = view.findViewById(R.id.order_title);
        orderInput = view.findViewById(R.id.order_input);
        orderOpr = view.findViewById(R.id.order_opr);
        ordercontent = view.findViewById(R.id.order_content);
        mSoundUtils=SoundUtils.getInstance();
        mSoundUtils.init(getActivity());
        buttonMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View cv = getActivity().getCurrentFocus();
                if (cv instanceof EditText) {
                    VoiceUtils.voiceToText(getActivity(), (EditText) cv);
                }
            }
        });
        // Unboxes nothing here, but later comparisons with 1 need the "type" extra to be present.
        // A missing extras Bundle or a non-Integer value fails at this line.
        modeOfDistribution = (Integer) getActivity().getIntent().getExtras().get("type");
        AsyncUtil.cleanCache();
        loadingDialog = new AlertDialog.Builder(getActivity()).create();
        Window window = loadingDialog.getWindow();
        // A plain ColorDrawable gives the loading dialog a transparent window background. With
        // setCancelable(false), only code can dismiss it.
        window.setBackgroundDrawable(new ColorDrawable());
        loadingDialog.setCancelable(false);
        btnBack.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           // close() returns true only when the order cache is
                                           // empty. Otherwise it shows its own confirmation
                                           // dialog, which finishes the activity itself.
                                           if (close()) {
                                                   getActivity().finish();

                                           }
                                       }

                                   }
        );


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone check runs before the cache-size check, so an invalid phone blocks
                // submission even when orders exist.
                if (isNeedPhone() && !checkPhoneStatus()) {
                    showToast("请填写正确手机号");
                    return;
                }
                if (AsyncUtil.getOrderCache().size() > 0) {
                    if (isSubmit()) {
                        loadingDialog.setTitle("提交中");
                        loadingDialog.show();
                    }
                } else {
                    showToast("还添加任何数据");
                }
            }
        });
        buttonFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Chooses by CameraUtil's mIsOpen flag and swaps the button background to show the
                // new flash state.
                if (cameraUtil.mIsOpen) {
                    cameraUtil.closeFlash();
                    buttonFlash.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_circle_noborder));
                } else {
                    cameraUtil.openFlash();
                    buttonFlash.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_circle_noborder_selected));
                }
            }
        });
        orderListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage("你是否要删除这条信息？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list position is used directly as an index into the cache because
                        // the adapter was built on that same cache list.
                        Order order = AsyncUtil.getOrderCache().get(position);
                        adapter.remove(order);
                        adapter.notifyDataSetChanged();
                        drawNum();
                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
                builder.create().show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exselectContainer.setVisibility(View.INVISIBLE);
            }
        });


        Log.d(TAG, "GET THE" + "modeOfDistribution IS" + modeOfDistribution);
        adapter = new OrderListAdapter(getActivity(), R.layout.list_order_item, AsyncUtil.getOrderCache());
        Log.d(TAG, "Brand is " + SystemUtil.getDeviceBrand());
        // On these two device brands the flash button is hidden. onResume also never starts the
        // camera thread there, so codes arrive only through the scanner listener and the
        // broadcast.
        if (SystemUtil.getDeviceBrand().equals("alps") || SystemUtil.getDeviceBrand().equals("ZDJ")) {
            buttonFlash.setVisibility(View.INVISIBLE);
        }
        orderListView.setAdapter(adapter);
        // Uses the full layout split (isMini false) at start-up. The ratios are computed in
        // adapterHeight.
        adapterHeight(false);
        phoneNoView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && StringUtil.checkExpressNumber(orderNoView.getText().toString()) && !isNeedPhone()) {
                    addOrder();
                }
            }
        });

        // Hardware scanner results arrive as raw bytes. They are decoded with the platform default
        // charset and go through the same resultProcess path as broadcasts.
        ScannerUtil.getInstance().setLinistener(new ScannerManager.IScannerStatusListener() {
            @Override
            public void onScannerStatusChanage(int i) {

            }

            @Override
            public void onScannerResultChanage(byte[] result) {
                String code = new String(result);
                resultProcess(code);
            }
        });
        phoneNoView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Calls addOrder only when the text is non-empty and passes
                // StringUtil.checkCellphone. Typing a longer or partial number does nothing until
                // the text is a valid phone number.
                if (editable.toString() != null && !editable.toString().equals("")) {
                    if (StringUtil.checkCellphone(editable.toString())) {
                        addOrder();
                    }
                }
            }
        });


    }


    /**
     * Returns true when the caller may finish at once. When orders remain it returns false, and
     * the dialog's "yes" button finishes the activity asynchronously.
     */
    public boolean close() {


        if (AsyncUtil.getOrderCache().size() > 0) {
            AlertDialog.Builder backDialogBuilder = new AlertDialog.Builder(getActivity());
            backDialogBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    getActivity().finish();
                }
            });
            backDialogBuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            AlertDialog backAlertDialog = backDialogBuilder.create();
            backAlertDialog.setTitle("提示");
            backAlertDialog.setMessage("有未处理的单据，是否确认退出");
            backAlertDialog.show();
            return false;
        } else {
            return true;
        }
    }

    protected DisplayMetrics getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        return dm;
    }

    /**
     * Splits the screen height below the title bar between the options area and the list area.
     * Example: screen 1920, title bar 120 gives height 1800, option 468 (26%) and list 792 (44%).
     * Mini mode gives option 234 and list 1026. On the two listed brands the list becomes 1044, or
     * option 252 and list 1260 in mini mode.
     */
    protected void adapterHeight(boolean isMini) {
        int height = getScreenSize().heightPixels - titleBar.getLayoutParams().height;

        int orderInputHeight = orderInput.getLayoutParams().height;
        int orderTitleHeight = orderTitle.getLayoutParams().height;
        int drawNumHeight = drawNumView.getLayoutParams().height;
        int optionHeight = (int) (height * 0.26);
        int listHeight = (int) (height * 0.44);
        if (isMini) {
            optionHeight = (int) (height * 0.13);
            listHeight = (int) (height * 0.57);
        }
        if (SystemUtil.getDeviceBrand().equals("alps") || SystemUtil.getDeviceBrand().equals("ZDJ")) {

            listHeight = (int) (height * 0.58);
            if (isMini) {
                optionHeight = (int) (height * 0.14);
                listHeight = (int) (height * 0.7);
            }
        }
        // The content container gets the sum of both areas. The list view itself gets the list
        // area minus the input row, the title row and a fixed 60 pixels.
        ordercontent.getLayoutParams().height = (optionHeight + listHeight);
        orderListView.getLayoutParams().height = listHeight - (orderInputHeight + orderTitleHeight + 60);
        orderOpr.getLayoutParams().height = optionHeight;

    }


    /**
     * Throttles toasts to one per 500 ms. Because lastToastShow is updated on every call, a steady
     * stream of calls under 500 ms apart keeps suppressing the toast after the first one.
     */
    public void showToast(String s) {
        if (System.currentTimeMillis() - lastToastShow > 500) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(new SpannableString(s));
            showToast(builder);
        }
        lastToastShow = System.currentTimeMillis();
    }

    private void showToast(final SpannableStringBuilder builder) {
        final Activity activity = getActivity();
        if (activity != null) {
            // Posted to the UI thread because callers include classifyFrame on the camera
            // background thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Toast toast = Toast.makeText(activity, builder.toString(), Toast.LENGTH_SHORT);
                    // Places the toast a quarter of the screen height below the top edge.
                    toast.setGravity(Gravity.TOP, 0, getScreenSize().heightPixels / 4);
                    toast.show();
                }

            });
        }
    }

    /**
     * Handles codes from the hardware scanner and the broadcast. It first clears both input
     * fields, then refuses the code with a toast while AsyncUtil.isRunning is set.
     */
    protected void resultProcess(String code) {
        phoneNoView.setText("");
        orderNoView.setText("");
        if (!AsyncUtil.isRunning) {
            lastQR = "";
            if (StringUtil.checkExpressNumber(code)) {
                Map<String, Object> result = new HashMap<>();
                result.put("qr", code);
                // A code already in the cache triggers the "exists" toast and the warning sound,
                // and no result is produced. A new valid code plays the success sound and goes to
                // setResult.
                if (AsyncUtil.isExist(result.get("qr").toString()) && !code.equals(lastQR)) {
                    showToast(getString(R.string.existHit));
                    mSoundUtils.warn();
                    lastQR = code;
                    return;
                } else if (code.equals(lastQR)) {
                    return;
                }
                lastQR = code;
                mSoundUtils.success();
                setResult(result);
            }
        } else {
            showToast("请求处理中，请稍后再试");
        }
    }

    /**
     * Returns false when the adapter reports an illegal phone. In mode 1 it also returns false
     * when the order number is valid and the phone is not a valid cellphone. In every mode it
     * returns false for a non-empty but invalid phone. An empty phone otherwise passes.
     */
    protected boolean checkPhoneStatus() {
        if (adapter.hasIllegalPhone) {
            return false;
        }

        // Unboxes modeOfDistribution, so this needs the "type" extra to have been present.
        if (modeOfDistribution == 1) {
            if (StringUtil.checkExpressNumber(orderNoView.getText().toString())) {

                if (!StringUtil.checkCellphone(phoneNoView.getText().toString())) {
                    return false;
                }
            }
        }
        if (!StringUtil.checkCellphone(phoneNoView.getText().toString())) {
            if (!phoneNoView.getText().toString().isEmpty()) {
                return false;
            }
        }

        return true;


    }

    /**
     * Registers the all-finished listener before execute, so a completion reported during
     * execution still reaches it. When execute returns true the batch is treated as done at once.
     * Otherwise the loading dialog stays up until the listener dismisses it and finishes the
     * activity.
     */
    protected boolean submit() {

        if (AsyncUtil.getOrderCache().size() == 0) {
            showToast("还没有任何数据");
            return false;
        }

        AsyncUtil.setAllFinishedListener(new AsyncUtil.OrderTask.OrderTaskListener() {
            @Override
            public boolean finished(AsyncUtil.OrderTask task, Result result) {
                showToast("操作完成");
                loadingDialog.dismiss();
                if (getActivity() != null) {
                    getActivity().finish();
                }
                JSUtil.getInstance().finish();
                return true;
            }

        });
        if (AsyncUtil.execute(modeOfDistribution)) {
            showToast("批量操作完成");
            JSUtil.getInstance().finish();
            return true;
        } else {
            loadingDialog.setTitle("loading...");
            loadingDialog.show();
            return false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume--0s--->" + ScannerUtil.res);
        // The camera pipeline starts only on brands other than the two listed. On those brands the
        // fragment relies on the hardware scanner instead.
        if (!SystemUtil.getDeviceBrand().equals("alps") && !SystemUtil.getDeviceBrand().equals("ZDJ")) {
            startBackgroundThread();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause-1212-0s" + BaseViewForCamera2.this.hashCode());
        // Stops the classifier loop first, then drops the completion listener so no dismiss or
        // finish runs while paused, then releases the camera.
        stopBackgroundThread();
        AsyncUtil.setAllFinishedListener(null);
        if (cameraUtil != null) {
            cameraUtil.closeCamera();
        }
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy-1212-0s");
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds a fresh handler thread, texture view and CameraUtil each time it is called. Any
     * previous texture view is removed from the container, so only one preview view exists.
     */
    protected void startBackgroundThread() {
        backgroundThread = new HandlerThread(HANDLE_THREAD_NAME);
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        if (textureView != null) {
            textureContainer.removeView(textureView);
        }
        textureView = new AutoFitTextureView(getActivity(), null);
        cameraUtil = new CameraUtil(getActivity(), textureView, backgroundHandler);
        textureView.setCameraUtil(cameraUtil);
        textureContainer.addView(textureView);
        cameraUtil.setCameraOpened(new CameraUtil.CameraOpened() {
            @Override
            public void opened(final int width, final int height) {
                // Draws the scan frame only once the camera reports a positive preview size. The
                // frame is labelled with the current cache count.
                if (width > 0 && height > 0) {
                    coverView.drawRect(width, height, "已扫描：" + AsyncUtil.getOrderCache().size() + "件包裹");
                }
            }
        });
        // Must be set before posting, or the first periodicClassify run returns immediately and
        // never reposts.
        runClassifier = true;
        backgroundHandler.post(periodicClassify);
    }

    /**
     * Clears runClassifier and nulls the handler so the running loop neither classifies nor
     * reposts. quitSafely lets already-queued messages finish.
     */
    private void stopBackgroundThread() {
        try {
            runClassifier = false;
            backgroundHandler = null;
            if (backgroundThread != null) {
                backgroundThread.quitSafely();
            }
        } catch (Exception e) {
            Log.e(TAG, "Interrupted when stopping background thread", e);
        }
    }

    /**
     * Shows the error text, removes one cache entry counted from the end by the task index, then
     * refreshes the list and plays the warning sound. Example: cache size 5 and index 2 remove
     * position 3.
     */
    protected void errorRemove(AsyncUtil.OrderTask task, String desc) {

        showToast(desc);
        AsyncUtil.getOrderCache().remove(AsyncUtil.getOrderCache().size() - task.getIndex());
        adapter.notifyDataSetChanged();
        SoundUtils.getInstance().warn();
    }

    private void classifyFrame() {
        // Skips the frame unless the fragment is attached, the camera is valid, the cover has a
        // centre rectangle and a texture view exists.
        if (getActivity() == null || cameraUtil == null || !cameraUtil.isVaild() || coverView.getmCenterRect() == null || textureView == null) {
            return;
        }
        Bitmap bitmap = textureView.getBitmap(textureView.getMeasuredWidth(), textureView.mRatioHeight);
        String qrResult = null;
        String ocrResult = null;
        // Decodes only the part of the preview inside the cover's centre rectangle. Example: left
        // 100, top 200, right 500, bottom 400 crops a 400×200 region. The rectangle must lie
        // within the captured bitmap, or createBitmap throws.
        qrResult = AiUtil.getQRCode(Bitmap.createBitmap(bitmap,
                coverView.getmCenterRect().left,
                coverView.getmCenterRect().top,
                coverView.getmCenterRect().right - coverView.getmCenterRect().left,
                coverView.getmCenterRect().bottom - coverView.getmCenterRect().top
        ));
        Map<String, Object> result = new HashMap<>();
        result.put("qr", "");
        if (qrResult != null) {
            Log.d(TAG, "found a QRCode -->" + qrResult);
            result.put("qr", qrResult);
            // A cached code different from lastQR gives one warning. After that, lastQR matches,
            // so the same code on later frames falls through silently.
            if (AsyncUtil.isExist(result.get("qr").toString()) && !lastQR.equals(qrResult)) {
                showToast(getString(R.string.existHit));
                lastQR = qrResult;
                mSoundUtils.warn();
                return;
            } else if (!lastQR.equals(qrResult) && StringUtil.checkExpressNumber(qrResult)) {
                if (!AsyncUtil.isRunning) {
                    lastQR = qrResult;
                    mSoundUtils.success();
                    setResult(result);
                } else {
                    showToast("请求处理中，请稍后再操作");
                }
                return;
            }

            return;
        }

        if (ocrResult != null) {
            result.put("ocr", ocrResult);
        } else {
            result.put("ocr", "");
        }
    }

    /**
     * Receives a map whose "qr" key holds the accepted code, after the duplicate and
     * express-number checks have passed.
     */
    public abstract void setResult(Map<String, Object> result);

    private static final String ACTION_DISPLAY_SCAN_RESULT = "techain.intent.action.DISPLAY_SCAN_RESULT";

    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_DISPLAY_SCAN_RESULT.equals(intent.getAction())) {
                // Expects a "decode_data" string extra and trims surrounding whitespace before
                // processing.
                String result = intent.getStringExtra("decode_data").trim();
                resultProcess(result);
            }

        }
    };


    /**
     * Runs on the UI thread so it can be called from background callbacks. It restyles the submit
     * button once the cache is non-empty and rewrites the scanned-parcel count.
     */
    protected void drawNum() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AsyncUtil.getOrderCache().size() > 0) {
                        submitButton.setBackground(getResources().getDrawable(R.drawable.button_style));

                    }
                    TextView tv = drawNumView.findViewById(R.id.drawNum);
                    tv.setText("已扫描：" + AsyncUtil.getOrderCache().size() + "件包裹");
                }
            });
        }
    }


    public void showInput(View view) {

    }

    public void hideInput(View view) {

    }
}
