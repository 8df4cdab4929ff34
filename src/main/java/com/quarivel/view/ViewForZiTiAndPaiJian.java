/*
 * Runs the warehouse check-in screen in two modes, 1 and 0, each with its own title, on top of
 * BaseViewForCamera2. A grid of couriers from AsyncUtil.getExpresses lets the user pick one; the
 * pick sets selectedId and shows that courier's logo on selExBtn. Each valid scanned or typed
 * number is queued via AsyncUtil.addToFirst as an order with STATUS_IN. The listener registered in
 * onViewCreated checks the server lookup for each number, drops numbers the server already knows,
 * and in mode 1 asks for a phone when one is missing. After the batch save that isSubmit starts,
 * it closes the screen.
 */
package com.quarivel.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.quarivel.R;
import com.quarivel.model.Express;
import com.quarivel.model.Order;
import com.quarivel.model.Result;
import com.quarivel.util.AsyncUtil;
import com.quarivel.util.ExpressListAdapter;
import com.quarivel.util.JSUtil;
import com.quarivel.util.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 自提入仓 / 派件入仓
 */
public class ViewForZiTiAndPaiJian extends BaseViewForCamera2 {
    private GridView expListView;

    /**
     * Wraps the courier list returned by AsyncUtil.getExpresses and is notified whenever that
     * call's listener fires.
     */
    private ExpressListAdapter expressListAdapter;

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        expListView = view.findViewById(R.id.express_list);

        if (modeOfDistribution == 1) {
            title.setText("自提入仓");
        } else if (modeOfDistribution == 0) {
            title.setText("派件入仓");
        }
        selExBtn.setImageResource(R.drawable.sel_ex);
        // The returned list is handed to the adapter created below; the listener only asks
        // expressListAdapter to redraw.
        List<Express> expressList = AsyncUtil.getExpresses(new AsyncUtil.OrderTask.OrderTaskListener() {
            @Override
            public boolean finished(AsyncUtil.OrderTask task, Result result) {
                expressListAdapter.notifyDataSetChanged();
                return true;
            }
        });
        expressListAdapter = new ExpressListAdapter(getActivity(), R.layout.list_express_item, expressList);
        expListView = view.findViewById(R.id.express_list);
        expListView.setVisibility(View.VISIBLE);
        expListView.setAdapter(expressListAdapter);

        exselectContainer = view.findViewById(R.id.exselect_container);
        // The courier picker starts out open.
        exselectContainer.setVisibility(View.VISIBLE);
        expListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                exselectContainer.setVisibility(View.INVISIBLE);

                // Position i is looked up in getExpresses(null), so that list must be in the same
                // order the adapter shows.
                Express slected = AsyncUtil.getExpresses(null).get(i);
                selectedId = slected.getId();
                selExBtn.setBackground(getResources().getDrawable(R.drawable.btn_circle_white_boder));
                Glide.with(getActivity()).load(slected.getLogo()).into(selExBtn);
                selExBtn.setPadding(10, 10, 10, 10);
                // If the phone field already holds a valid mobile number, picking a courier queues
                // the current number right away.
                if (StringUtil.checkCellphone(phoneNoView.getText().toString())) {
                    addOrder();
                }
            }
        });

        AsyncUtil.setOrderTaskListener(new AsyncUtil.OrderTask.OrderTaskListener() {
            @Override
            public boolean finished(AsyncUtil.OrderTask task, Result result) {
                orderNoView.setText("");
                lastQR = "";
                // The cache position is derived from the task index against the cache size: with 4
                // cached orders and task index 1, position 3 is used. Results whose position falls
                // below 0 or above the size are ignored.
                int index = AsyncUtil.getOrderCache().size() - task.getIndex();

                if (index > AsyncUtil.getOrderCache().size() || index < 0) return true;
                if (result != null) {

                    final Order cuOrder = AsyncUtil.getOrderCache().get(index);
                    // Both "200" and "404" count as an answered lookup; any other code removes the
                    // entry with the server's description.
                    if (result.getCode().equals("200") || result.getCode().equals("404")) {
                        if (task.type == AsyncUtil.OrderTask.TaskType.ORDER_GET) {
                            final Order sOrder = (Order) result.getData();
                            // A returned order means the number is already on the server, so it is
                            // removed with its current status in the message.
                            if (sOrder != null) {
                                errorRemove(task, "该快件已" + sOrder.getStatusValue());
                                lastQR = "";
                                return true;
                            } else if (modeOfDistribution == 0 || (modeOfDistribution == 1 && StringUtil.checkCellphone(cuOrder.getRecipientPhone()))) {
                                adapter.notifyDataSetChanged();
                                drawNum();
                            } else {
                                orderNoView.setText(cuOrder.getExpressNumber());
                                phoneNoView.setFocusableInTouchMode(true);
                                phoneNoView.setFocusable(true);
                                phoneNoView.requestFocus();
                                AsyncUtil.getOrderCache().remove(index);
                                adapter.notifyDataSetChanged();
                            }
                        } else if (task.type == AsyncUtil.OrderTask.TaskType.BATCH_SAVE) {
                            loadingDialog.dismiss();
                            expressListAdapter.notifyDataSetChanged();
                            showToast("操作完成");
                            JSUtil.getInstance().finish();
                            getActivity().finish();
                        }
                    } else {
                        errorRemove(task, result.getDesc());
                        loadingDialog.dismiss();
                    }
                } else {
                    errorRemove(task, "获取信息失败,请检查网络");
                    loadingDialog.dismiss();
                }
                return true;
            }
        });
        selExBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (expListView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    exselectContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void addOrder() {
        // Numbers failing checkExpressNumber are rejected with a toast. Accepted ones are queued
        // at the front with the chosen courier and STATUS_IN, and orderNoView shows a checking
        // placeholder until the listener clears it.
        if (StringUtil.checkExpressNumber(orderNoView.getText().toString())) {
            AsyncUtil.addToFirst(new Order(orderNoView.getText().toString(), phoneNoView.getText().toString(), selectedId, modeOfDistribution, Order.STATUS_IN));
            orderNoView.setText("检查单号中...");
            phoneNoView.setText("");
        } else {
            showToast("请输入正确的单号");
        }

    }

    @Override
    protected boolean isNeedPhone() {
        // A phone is required in every mode except 0.
        return modeOfDistribution != 0;
    }

    @Override
    protected boolean isSubmit() {
        // Submitting is refused until a courier is chosen; otherwise one batch-save order is
        // started, and the listener's BATCH_SAVE branch handles its result.
        if (selectedId == null) {
            showToast("请选择快递公司");
            return false;
        } else {
            AsyncUtil.startTask(new Order(Order.ACTION_BATCH_SAVE));
            return true;
        }
    }

    @Override
    public void setResult(final Map<String, Object> result) {
        final Activity activity = getActivity();
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A code equal to the shown number is ignored. Without a courier, lastQR is
                    // cleared so the same code can be scanned again after a courier is picked.
                    // Otherwise the code is written into orderNoView, and addOrder validates it
                    // from there.
                    if (!orderNoView.getText().toString().equals(result.get("qr").toString())) {
                        if (selectedId == null || selectedId.isEmpty()) {
                            showToast("请选择快递公司");
                            lastQR = "";
                        } else {
                            orderNoView.setText(result.get("qr").toString());
                            addOrder();
                        }
                    }
                }
            });
        }
    }
}
