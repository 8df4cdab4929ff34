/*
 * Screen for returning parcels, built on BaseViewForCamera2. It accepts only modes 4, 5, 6, 9, 10
 * and 11 and closes the activity for any other mode; the return reason comes from
 * AsyncUtil.backReason, or for mode 11 from the intent's "memo" extra. Each scanned code reaches
 * setResult, which calls addOrder to put a returned-status order carrying that reason at the front
 * of AsyncUtil's order cache. The submit button starts a batch save. The task listener registered
 * here removes rejected orders, fills in phone and id for lookups, and closes the screen once the
 * batch save succeeds.
 */
package com.quarivel.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.quarivel.R;
import com.quarivel.model.Order;
import com.quarivel.model.Result;
import com.quarivel.util.AsyncUtil;
import com.quarivel.util.DeliveredTypeListAdapter;

import java.util.Map;

/**
 * 包裹退回
 */
public class ViewForBack extends BaseViewForCamera2 {
    private DeliveredTypeListAdapter deliveredTypeListAdapter;
    public static ViewForBack newInstance(){
        return new ViewForBack();
    }
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapterHeight(true);

        // Cleared first so an unknown mode leaves no reason behind; isSubmit refuses to upload
        // while this is null or empty.
        selectedId = null;
        // 判断显示退回原因
        int[] allowType = {4,5,6,9,10,11};
        boolean isPass = false;
        for(int i : allowType)
            if(i == modeOfDistribution.intValue())
                isPass = true;
        if(isPass) {
            title.setText("包裹退回");
            selectedId = AsyncUtil.backReason.get(modeOfDistribution);
            // For mode 11 the value from the table is replaced by the memo passed to the activity.
            if(modeOfDistribution.intValue() == 11){
                selectedId = this.getActivity().getIntent().getStringExtra("memo") ;
            }
        } else
        {
            Log.e("Camera2BasicFragment","found a wrong type number '"+ modeOfDistribution
                    + "' type must be a number in [4,5,6,9,10,11]");
            this.getActivity().finish();
        }

        submitButton.setText("确认退回");
        selExBtn.setVisibility(View.INVISIBLE);
        exselectContainer = view.findViewById(R.id.exselect_container);
        Log.d("Camera2BasicFragment","GET THE modeOfDistribution IS"+modeOfDistribution);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting with an empty cache only shows a toast and starts no task, so the
                // loading dialog is not opened.
                if (AsyncUtil.getOrderCache().size() > 0) {
                    loadingDialog.setTitle("提交中");
                    loadingDialog.show();
                    AsyncUtil.startTask(new Order(Order.ACTION_BATCH_SAVE));
                } else {
                    showToast("还添加任何数据");
                }

            }
        });

        AsyncUtil.setOrderTaskListener(new AsyncUtil.OrderTask.OrderTaskListener() {
            @Override
            public boolean finished(AsyncUtil.OrderTask task, Result result) {
                lastQR = "";
                if (result == null) {
                    errorRemove(task, "获取信息失败,请检查网络");
                    loadingDialog.dismiss();
                    return true;
                }


                // The cached order is found by counting from the end of the list: with 3 cached
                // orders and a task index of 1 this reads position 2, the last entry; an index of
                // 0 would be past the end.
                Order cuOrder = AsyncUtil.getOrderCache().get(AsyncUtil.getOrderCache().size() - task.getIndex());
                if (result.getCode().equals("500")) {
                    errorRemove(task, result.getDesc());
                    adapter.notifyDataSetChanged();
                } else {
                    // A finished batch save ends the screen, so the checks below apply only to
                    // other task types.
                    if (task.type == AsyncUtil.OrderTask.TaskType.BATCH_SAVE) {
                        loadingDialog.dismiss();
                        getActivity().finish();
                        return true;
                    }
                    Order sOrder = (Order) result.getData();
                    if (sOrder == null) {
                        showToast("该单据不存在");
                        AsyncUtil.getOrderCache().remove(cuOrder);
                        return true;
                    }

                    // 更新电话号码
                    if(sOrder.getExpressStatus() == Order.STATUS_IN && task.type == AsyncUtil.OrderTask.TaskType.ORDER_GET){
                        // An in-stock order from a lookup keeps its entry and only gets its phone
                        // and id copied into the cached order.
                        cuOrder.setRecipientPhone(sOrder.getRecipientPhone());
                        cuOrder.setId(sOrder.getId());
                        adapter.notifyDataSetChanged();
                        drawNum();
                        return true;
                    }
                    // Lookups of orders already returned or delivered are dropped from the list
                    // with that reason; other statuses leave the entry unchanged.
                    if(task.type == AsyncUtil.OrderTask.TaskType.ORDER_GET) {
                        if (sOrder.getExpressStatus() == Order.STATUS_BACK) {
                            errorRemove(task, "已退回");
                        } else if (sOrder.getExpressStatus() == Order.STATUS_OUT) {
                            errorRemove(task, "已妥投");
                        }
                    }


                    adapter.notifyDataSetChanged();

                }
                return true;
            }
        });
    }

    @Override
    protected void addOrder() {
        // With no scanned code pending, the number shown in orderNoView is used instead.
        if(currentQR == null) currentQR = orderNoView.getText().toString();
        Order order =  new Order(currentQR,null,Order.STATUS_BACK);
        order.setReturnNote(selectedId);
        AsyncUtil.addToFirst(order);
        // Reset so that the next manual add reads the text field again.
        currentQR = null;
        orderNoView.setText(getString(R.string.defaultVal));
        phoneNoView.setText("");
    }

    @Override
    protected boolean isNeedPhone() {
        return false;
    }

    @Override
    protected boolean isSubmit() {
        if(selectedId == null || selectedId.isEmpty())
        {
            showToast("请选择退回原因");
            return false;
        }
        showToast("操作完成");
        // upload
        AsyncUtil.startTask(new Order(Order.ACTION_BATCH_SAVE));
        return true;
    }

    @Override
    public void setResult(final Map<String,Object> result) {
        final Activity activity = getActivity();
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A code equal to the one already shown in orderNoView is ignored; the map
                    // must hold a "qr" entry, or toString throws.
                    if(!orderNoView.getText().toString().equals(result.get("qr").toString()))
                    {
                        lastQR = result.get("qr").toString();
                        currentQR = result.get("qr").toString();

                        addOrder();
                        currentQR = null;
                    }
                }
            });
        }
    }


}
