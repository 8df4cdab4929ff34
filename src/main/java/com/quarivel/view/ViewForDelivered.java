/*
 * Delivery sign-off screen on BaseViewForCamera2. The user picks a sign-off type from a list
 * backed by AsyncUtil.deliveredCache, and the type's name becomes selectedId. Scans arrive in
 * setResult, which refuses them until a type is picked and otherwise calls addOrder to put a
 * delivered-status order with that type at the front of AsyncUtil's order cache. Submit requires a
 * type and starts a batch save. The listener registered here removes rejected or already finished
 * orders, fills in phone and id for in-stock lookups, and closes the activity after the batch
 * save.
 */
package com.quarivel.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quarivel.R;
import com.quarivel.model.DeliveredType;
import com.quarivel.model.Order;
import com.quarivel.model.Result;
import com.quarivel.util.AsyncUtil;
import com.quarivel.util.DeliveredTypeListAdapter;

import java.util.Map;

/**
 * 签收妥投
 */
public class ViewForDelivered extends BaseViewForCamera2 {
    private DeliveredTypeListAdapter deliveredTypeListAdapter;
    private ListView deliverTypeList;
    public static ViewForDelivered newInstance(){
        return new ViewForDelivered();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliverTypeList = view.findViewById(R.id.deliverTypeList);

        selectedId = null;
        // Only mode 3 changes the title, and no other mode closes the activity.
        if(modeOfDistribution.intValue() == 3){
            title.setText("签收妥投");
        }
        //选中图标
        selExBtn.setImageResource(R.drawable.sel_re);
        // The adapter shares AsyncUtil.deliveredCache, so the selected flags set on click show up
        // after notifyDataSetChanged.
        deliveredTypeListAdapter = new DeliveredTypeListAdapter(this.getActivity(), R.layout.deliver_item, AsyncUtil.deliveredCache);
        deliverTypeList.setVisibility(View.VISIBLE);
        deliverTypeList.setAdapter(deliveredTypeListAdapter);
        submitButton.setText("批量妥投");
        exselectContainer = view.findViewById(R.id.exselect_container);
        // The picker starts open, because scans are refused until a type is chosen.
        exselectContainer.setVisibility(View.VISIBLE);
        deliverTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                exselectContainer.setVisibility(View.INVISIBLE);
                // Position i indexes deliveredCache directly, the same list the adapter draws.
                DeliveredType slected = AsyncUtil.deliveredCache.get(i);
                // Every type is cleared first so that exactly one stays selected.
                for(DeliveredType type : AsyncUtil.deliveredCache)
                {
                    type.setSelected(false);
                }
                //设置选中状态
                slected.setSelected(true);
                selectedId = slected.getName();
                //设置上标题图标
                selExBtn.setImageResource(slected.getResourceId());
                showToast("已选择" + slected.getName());
                deliveredTypeListAdapter.notifyDataSetChanged();
            }
        });

        selExBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker reopens only when the list has margin layout params.
                if(deliverTypeList.getLayoutParams()instanceof ViewGroup.MarginLayoutParams) {
                    exselectContainer.setVisibility(View.VISIBLE);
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
                // Counted from the end of the cache: with 5 orders and an index of 2 this reads
                // position 3.
                Order cuOrder = AsyncUtil.getOrderCache().get(AsyncUtil.getOrderCache().size() - task.getIndex());
                if (result.getCode().equals("500")) {
                    errorRemove(task, result.getDesc());
                    // A 500 from any task, including the batch save, closes the loading dialog
                    // here.
                    loadingDialog.dismiss();
                    adapter.notifyDataSetChanged();
                } else {
                    if (task.type == AsyncUtil.OrderTask.TaskType.BATCH_SAVE) {
                        loadingDialog.dismiss();
                        showToast("操作完成");
                        getActivity().finish();
                    } else {
                        // Only lookups carry an order to inspect; other task types fall through
                        // with no change.
                        if (task.type == AsyncUtil.OrderTask.TaskType.ORDER_GET) {

                            Order sOrder = (Order) result.getData();
                            if (null == sOrder) {
                                errorRemove(task, "单据不存在");
                                return true;
                            }
                            // An in-stock order keeps its entry and gets its phone and id copied;
                            // delivered or returned orders are removed with that reason.
                            if(sOrder.getExpressStatus() == Order.STATUS_IN) {
                                cuOrder.setRecipientPhone(sOrder.getRecipientPhone());
                                cuOrder.setId(sOrder.getId());
                                adapter.notifyDataSetChanged();
                                drawNum();
                                return true;
                            }else if( sOrder.getExpressStatus() == Order.STATUS_OUT){
                                errorRemove(task, "单据已妥投");
                            }else  if(sOrder.getExpressStatus() == Order.STATUS_BACK){
                                errorRemove(task, "单据已退回");
                            }
                        }
                    }
                }
                return true;
            }
        });
    }

    @Override
    protected boolean isNeedPhone() {
        return false;
    }

    @Override
    protected boolean isSubmit() {
        // No upload starts until a sign-off type has been picked from the list.
        if(selectedId == null || selectedId.isEmpty())
        {
            showToast("请选择签收类型");
            return false;
        }
        AsyncUtil.startTask(new Order(Order.ACTION_BATCH_SAVE));
        return true;
    }

    @Override
    protected void addOrder() {
        if(currentQR == null) currentQR = orderNoView.getText().toString();
        // The type name is passed in when the order is built, so later picks do not reassign what
        // orders already in the cache were given.
        AsyncUtil.addToFirst(new Order(currentQR, selectedId,Order.STATUS_OUT));
        currentQR = null;
        orderNoView.setText(getString(R.string.defaultVal));
        phoneNoView.setText("");
    }

    @Override
    public void setResult(final Map<String,Object> result) {

        final Activity activity = getActivity();
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!orderNoView.getText().toString().equals(result.get("qr").toString()))
                    {
                        // With no type picked, the scan is dropped with a hint and lastQR is
                        // cleared; otherwise the code is added at once.
                        if(selectedId == null && !"".equals(selectedId))
                        {
                            showToast(getString(R.string.deliveryTypeHit));
                            lastQR = "";
                            return ;
                        }
                        currentQR = result.get("qr").toString();
                        addOrder();
                        currentQR =null;
                    }
                }
            });
        }
    }


}
