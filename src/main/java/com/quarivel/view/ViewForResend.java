/*
 * Runs the screen that resends notifications for scanned orders, on top of BaseViewForCamera2. It
 * accepts only distribution mode 8 and closes its activity for any other mode. Scanned or typed
 * numbers become resend orders queued through AsyncUtil.addToFirst, and the submit action starts
 * one batch resend task. Each task result comes back through the listener registered in
 * onViewCreated. That listener matches the result to an entry of the shared order cache, copies
 * phone and id for orders that can be resent, and removes failing ones via errorRemove with a
 * message.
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
import com.quarivel.util.JSUtil;
import com.quarivel.util.StringUtil;

import java.util.Map;

/**
 * 重新发通知
 */
public class ViewForResend extends BaseViewForCamera2 {
    private DeliveredTypeListAdapter deliveredTypeListAdapter;

    public static ViewForResend newInstance() {
        return new ViewForResend();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapterHeight(true);

        // selectedId is cleared first, so any other mode leaves it null; for mode 8 it is looked
        // up in AsyncUtil.backReason, keyed by the mode.
        selectedId = null;
        if (modeOfDistribution == 8) {
            title.setText("扫描");
            selectedId = AsyncUtil.backReason.get(modeOfDistribution);
        } else {
            Log.e("Camera2BasicFragment", "found a wrong type number '" + modeOfDistribution + "' type must be a number 8");
            getActivity().finish();
        }

        submitButton.setText("重发通知");
        // No courier is chosen on this screen, so its button is hidden; INVISIBLE still keeps the
        // button's layout space.
        selExBtn.setVisibility(View.INVISIBLE);
        exselectContainer = view.findViewById(R.id.exselect_container);


        Log.d("Camera2BasicFragment", "GET THE modeOfDistribution IS" + modeOfDistribution);
        AsyncUtil.setOrderTaskListener(new AsyncUtil.OrderTask.OrderTaskListener() {
            @Override
            public boolean finished(AsyncUtil.OrderTask task, Result result) {
                Log.d("Camera2BasicFragment", task.getIndex() + "");
                // lastQR is reset on every result, whatever its outcome.
                lastQR = "";
                if (result != null) {
                    // The cache position is derived from the task index counted against the cache
                    // size: with 5 cached orders and task index 2, the entry at position 3 is
                    // used.
                    final Order cuOrder = AsyncUtil.getOrderCache().get(AsyncUtil.getOrderCache().size() - task.getIndex());
                    // A "500" code removes the entry with the server's description and closes the
                    // loading dialog, whatever the task type.
                    if(result.getCode().equals("500")){
                        errorRemove(task, result.getDesc());
                        adapter.notifyDataSetChanged();
                        loadingDialog.dismiss();
                    }else if (task.type == AsyncUtil.OrderTask.TaskType.RESEND) {
                        loadingDialog.dismiss();
                        showToast("操作完成");
                        JSUtil.getInstance().finish();
                        getActivity().finish();
                    }else {
                        final Order sOrder = (Order) result.getData();
                        if (sOrder == null) {
                            errorRemove(task, "该单据不存在");
                            return true;
                        } else if (sOrder.getExpressStatus() == Order.STATUS_IN && task.type == AsyncUtil.OrderTask.TaskType.ORDER_GET) {
                            if (StringUtil.checkCellphone(sOrder.getRecipientPhone())) {
                                cuOrder.setRecipientPhone(sOrder.getRecipientPhone());
                                cuOrder.setId(sOrder.getId());
                                drawNum();
                            } else {
                                errorRemove(task, "手机号码为空不能发送短信");
                            }
                            adapter.notifyDataSetChanged();
                            return true;
                        } else {
                            // ORDER_GET results in any other status are removed with that status
                            // in the message; other task types only refresh the list.
                            if (task.type == AsyncUtil.OrderTask.TaskType.ORDER_GET) {
                                errorRemove(task, "该单据已" + sOrder.getStatusValue() + "不能重新发送");
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // A null result is treated as a network failure.
                    errorRemove(task, "获取信息失败,请检查网络");
                    loadingDialog.dismiss();
                }
                return true;
            }
        });
    }

    @Override
    protected boolean isSubmit() {
        // Always returns true; the whole batch is sent as one order carrying ACTION_BATCH_RESENT,
        // and its result arrives through the listener above.
        AsyncUtil.startTask(new Order(Order.ACTION_BATCH_RESENT));
        return true;
    }

    @Override
    protected void addOrder() {
        // setResult fills currentQR for scans; when it is null, the number typed into orderNoView
        // is used instead. The courier id is passed as null.
        if (currentQR == null) currentQR = orderNoView.getText().toString();
        AsyncUtil.addToFirst(new Order(currentQR, phoneNoView.getText().toString(), null, modeOfDistribution, Order.ACTION_RESEND));
        currentQR = null;
        orderNoView.setText(getString(R.string.defaultVal));
        phoneNoView.setText("");
    }

    @Override
    protected boolean isNeedPhone() {
        // No phone number is asked for before adding an order here.
        return false;
    }

    @Override
    public void setResult(final Map<String, Object> result) {
        // A detached fragment with no activity drops the result; otherwise the body runs on the UI
        // thread because it changes views.
        final Activity activity = getActivity();
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A code equal to what orderNoView already shows is ignored; any other code
                    // reaches addOrder through currentQR, which is cleared again afterwards.
                    if (!orderNoView.getText().toString().equals(result.get("qr").toString())) {
                        currentQR = result.get("qr").toString();
                        addOrder();
                        currentQR = null;
                    }
                }
            });
        }
    }
}
