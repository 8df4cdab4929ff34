/*
 * Stock-count screen on BaseViewForCamera2 that accepts only mode 7 and closes the activity for
 * any other mode. Scanned codes go through setResult and addOrder into AsyncUtil's order cache as
 * check-status orders, tagged with the mode's entry from AsyncUtil.backReason. Lookup results show
 * the courier name in the phone column and drop orders already returned or delivered. Submitting
 * starts a batch check, and when it completes, both JSUtil's instance and the activity are
 * finished.
 */
package com.quarivel.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.quarivel.R;
import com.quarivel.model.Order;
import com.quarivel.model.Result;
import com.quarivel.util.AsyncUtil;
import com.quarivel.util.DeliveredTypeListAdapter;
import com.quarivel.util.JSUtil;

import java.util.Map;

/**
 * 库存盘点
 */
public class ViewForCheck extends BaseViewForCamera2 {
    private DeliveredTypeListAdapter deliveredTypeListAdapter;
    private ListView deliverTypeList;
    /**
     * Declared here, so addOrder and setResult in this class use this field rather than any
     * inherited one.
     */
    private String currentQR;
    public static ViewForCheck newInstance(){
        return new ViewForCheck();
    }
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliverTypeList = view.findViewById(R.id.deliverTypeList);
        adapterHeight(true);
        // The phone column is retitled because the lookups below write the courier name into each
        // order's phone field.
        titlePhoneNo.setText("物流公司");
        selectedId = null;
        if(modeOfDistribution.intValue() == 7){
            title.setText("库存盘点");
            selectedId = AsyncUtil.backReason.get(modeOfDistribution);
        }
        else
        {
            Log.e("Camera2BasicFragment","found a wrong type number '"+ modeOfDistribution
                    + "' type must be a number 7");
            this.getActivity().finish();
        }
        submitButton.setText("确认盘点");
        selExBtn.setVisibility(View.INVISIBLE);
        Log.d("Camera2BasicFragment","GET THE modeOfDistribution IS"+modeOfDistribution);

        AsyncUtil.setOrderTaskListener(new AsyncUtil.OrderTask.OrderTaskListener() {
            @Override
            public boolean finished(AsyncUtil.OrderTask task, Result result) {
                lastQR = "";
                if (result == null) {
                    errorRemove(task, "获取信息失败,请检查网络");
                    loadingDialog.dismiss();
                    return true;
                }


                // Counted from the end of the cache: a size of 4 and an index of 1 reads position
                // 3; an index of 0 would be past the end.
                Order cuOrder = AsyncUtil.getOrderCache().get(AsyncUtil.getOrderCache().size() - task.getIndex());
                // Errors return at once, so the task-type checks below only see results without
                // code 500.
                if (result.getCode().equals("500")) {
                    errorRemove(task, result.getDesc());
                    adapter.notifyDataSetChanged();
                    return true;
                }
                // A finished batch check needs no order data and closes the screen before
                // result.getData is read.
                if (task.type == AsyncUtil.OrderTask.TaskType.CHECK) {

                    showToast("盘点完成");
                    loadingDialog.dismiss();
                    JSUtil.getInstance().finish();
                    getActivity().finish();
                    return true;
                }
                Order sOrder = (Order) result.getData();
                if (sOrder == null) {
                        errorRemove(task, "单据不存在");
                    return true;
                }

                // 显示物流公司
                if (task.type == AsyncUtil.OrderTask.TaskType.ORDER_GET && sOrder != null && sOrder.getExpressStatus().equals(Order.STATUS_IN)) {
                    // The courier name, not a phone number, goes into the recipient phone field
                    // that the list shows.
                    cuOrder.setRecipientPhone(sOrder.getExpressName());
                    cuOrder.setId(sOrder.getId());
                    drawNum();
                    adapter.notifyDataSetChanged();
                } else if (task.type == AsyncUtil.OrderTask.TaskType.ORDER_GET  && result.getCode().equals("200")) {
                    if (sOrder.getExpressStatus().equals(Order.STATUS_BACK)) {
                        errorRemove(task, "已退回");
                    } else if (sOrder.getExpressStatus().equals(Order.STATUS_OUT)) {
                        errorRemove(task, "已妥投");
                    }
                }


                adapter.notifyDataSetChanged();
                return true;
            }
        });

    }

    @Override
    protected void addOrder() {
        if(currentQR == null) currentQR = orderNoView.getText().toString();
        AsyncUtil.addToFirst(new Order(currentQR, selectedId,Order.STATUS_CHECK));
        currentQR = null;
        orderNoView.setText(getString(R.string.defaultVal));
        phoneNoView.setText("");
    }

    /**
     * Starts the batch check with no precondition and always reports success.
     */
    @Override
    protected boolean isSubmit() {
        //deal submit
        AsyncUtil.startTask(new Order(Order.ACTION_BATCH_CHECK));
        return true;
    }

    @Override
    protected boolean isNeedPhone() {
        return false;
    }

    @Override
    public void setResult(final Map<String,Object> result) {
        final Activity activity = getActivity();
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Codes matching orderNoView's current text are ignored; any other code is
                    // added at once with the current selectedId.
                    if(!orderNoView.getText().toString().equals(result.get("qr").toString()))
                    {
                        currentQR = result.get("qr").toString();
                        addOrder();
                        currentQR = null;
                    }
                }
            });
        }
    }


}
