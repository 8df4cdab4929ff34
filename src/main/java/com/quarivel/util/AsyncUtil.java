/*
 * Keeps the app's shared in-memory caches (scanned orders, couriers, delivery types and return
 * reasons) and runs their network calls as AsyncTask subclasses. startTask picks a task type from
 * an order's status and starts up to MAX_TASK_NUM tasks at once. Any further tasks wait in a
 * deque. Each task's onPostExecute asks its listener, removes itself, starts the oldest waiting
 * task and calls the all-finished listener once nothing is running or waiting. Authenticated posts
 * use the account stored by JSUtil, and a timer thread shows a poor-network toast through the
 * static handler while a post is slow. The batch task types send the whole orderCache, so it must
 * be filled before they start.
 */
package com.quarivel.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.quarivel.CameraActivity;
import com.quarivel.R;
import com.quarivel.model.DeliveredType;
import com.quarivel.model.Express;
import com.quarivel.model.Order;
import com.quarivel.model.PageList;
import com.quarivel.model.Result;
import com.quarivel.model.User;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public class AsyncUtil {
	
    private static final String TAG = "AsyncUtil" ;
    /**
     * Cap on the size of runningTasks; startTask sends the 21st and later tasks to watingTasks
     * until finished tasks free a slot.
     */
    private static final int MAX_TASK_NUM = 20 ;
    private static final long DEFAULT_DELAY = 60l ;
    
	/**
	 * Orders scanned in the current session. OrderListAdapter shares them by position, and the
	 * CHECK, RESEND and BATCH_SAVE tasks post the whole list.
	 */
	private static final List<Order> orderCache;
    /**
     * Filled only by an EXPRESS_LIST task, which clears it and adds the fetched page, so readers
     * see it empty until that task has run.
     */
    public static final List<Express> expressCache;
    /**
     * Fixed list of six sign-for options, each with a key, a label and an icon, built once when
     * the class loads.
     */
    public static final List<DeliveredType> deliveredCache;
    /**
     * Return reasons keyed by numeric code.
     */
    public static final Map<Integer,String> backReason ;

    private static final RestTemplate restTemplate ;
    /**
     * Holds tasks started by startTask or promoted from the waiting deque; a task leaves it only
     * in its own onPostExecute, and only after its listener returns true.
     */
    private static final List<OrderTask> runningTasks ;
    /**
     * Tasks are pushed at the front and taken from the back, so waiting tasks start in arrival
     * order.
     */
    private static final Deque<OrderTask> watingTasks ;
    /**
     * Passed to every task that startTask creates.
     */
    private static OrderTask.OrderTaskListener listener ;
    private static OrderTask.OrderTaskListener allFinishedListener ;

    /**
     * Milliseconds a post may run before the timer shows the network toast; with the 500 ms tick,
     * the first toast comes about 3.5 s after the post starts.
     */
    private static long timeOutHint = 3000l;
    /**
     * Shared by all posts and reset by each postWithAuth, so overlapping posts all measure from
     * the most recent start.
     */
    private static long startTime;
    
    public static Handler handler ;

    static {
        orderCache = new ArrayList<>();
        expressCache = new ArrayList<>();
        deliveredCache = new ArrayList<>() ;
        backReason = new HashMap<>() ;
        SimpleClientHttpRequestFactory simpleClientHttpRequestFactory = new SimpleClientHttpRequestFactory();  // 创建工厂
        // Connection and read waits are each capped at 8 s, after which the RestTemplate call
        // throws.
        simpleClientHttpRequestFactory.setConnectTimeout(8000);
        simpleClientHttpRequestFactory.setReadTimeout(8000);
        restTemplate = new RestTemplate(true, simpleClientHttpRequestFactory);   // 使用 RestTemplate
        deliveredCache.add(new DeliveredType("self","本人签收", R.drawable.self));
        deliveredCache.add(new DeliveredType("deliveredRoom","收发室签收", R.drawable.delivered_room));
        deliveredCache.add(new DeliveredType("doorman","门卫签收", R.drawable.doorman));
        deliveredCache.add(new DeliveredType("receptionist","前台签收", R.drawable.receptionist));
        deliveredCache.add(new DeliveredType("worker","同事签收", R.drawable.worker));
        deliveredCache.add(new DeliveredType("other","其它", R.drawable.other));
        backReason.put(4,"电话无人接听" );
        backReason.put(5,"地址无法找到/联系电话无法拨通" );
        backReason.put(6,"快件已破损" );
        backReason.put(9,"错分件" );
        backReason.put(10,"收方客户拒收" );
        backReason.put(11,"其它" );
        runningTasks = new ArrayList<>();
        watingTasks = new ArrayDeque<>() ;
        // dispatchMessage from the timer thread calls handleMessage directly on that thread, so
        // the toast is posted through runOnUiThread; nothing is shown when no CameraActivity
        // instance exists.
        handler =new Handler() {
          public void handleMessage(Message msg) {
             if(CameraActivity.getInstance() != null) {
                 CameraActivity.getInstance().runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         CameraActivity.getInstance().wuliuView.showToast("当前网络环境较差");
                     }
                 });
             }
          }
        };
    }
    /**
     * Set true when any task begins background work and false when any task finishes, so with
     * several tasks it reflects only the latest change.
     */
    public static boolean isRunning = false ;

    public static void cleanCache() {
        orderCache.clear();
    }
    public static void addOrder(Order order) {
        orderCache.add(order);
    }
    public static void setOrderTaskListener(OrderTask.OrderTaskListener taskListener) {
        listener = taskListener ;
    }
    public static List<Order> getOrderCache() {
        return orderCache;
    }

    /**
     * Linear search by id; it logs and returns null when the courier is absent, which includes the
     * time before expressCache is filled.
     */
    public static Express getExpress(String id){
        for(Express e : expressCache) {
            if(e.getId().equals(id))
                return e ;
        }
        Log.e(TAG,"EXPRESS NOT FOUND");
        return null ;
    }

    /**
     * The order goes to position 0 before its task is built, so the task's index is the new list
     * size, e.g. 4 after adding to three orders.
     */
    public static void addToFirst(Order order) {
        orderCache.add(0, order) ;
        startTask(order) ;
    }
    /**
     * The five single-order statuses and actions all become ORDER_GET lookups, and the three batch
     * actions map to BATCH_SAVE, CHECK and RESEND. Any other value creates no task, and nothing is
     * queued.
     */
    public static void startTask(Order order) {
        OrderTask task = null;
        switch (order.getExpressStatus()){
            case Order.STATUS_IN :
                // The index is orderCache.size() at creation and is used only in log lines and
                // through getIndex.
                task = new OrderTask(order, OrderTask.TaskType.ORDER_GET, orderCache.size(),0L,listener) ;
                break;
            case Order.STATUS_OUT :
                task = new OrderTask(order, OrderTask.TaskType.ORDER_GET, orderCache.size(),0L,listener) ;
                break;
            case Order.STATUS_BACK :
                task = new OrderTask(order, OrderTask.TaskType.ORDER_GET, orderCache.size(),0L,listener) ;
                break;
            case Order.STATUS_CHECK :
                task = new OrderTask(order, OrderTask.TaskType.ORDER_GET, orderCache.size(),0L,listener) ;
                break;
            case Order.ACTION_RESEND :
                task = new OrderTask(order, OrderTask.TaskType.ORDER_GET, orderCache.size(),0L,listener) ;
                break;
            case Order.ACTION_BATCH_SAVE :
                task = new OrderTask(order, OrderTask.TaskType.BATCH_SAVE, orderCache.size(),0L,listener) ;
                break;
            case Order.ACTION_BATCH_CHECK :
                task = new OrderTask(order, OrderTask.TaskType.CHECK, orderCache.size(),0L,listener) ;
                break;
            case Order.ACTION_BATCH_RESENT :
                task = new OrderTask(order, OrderTask.TaskType.RESEND, orderCache.size(),0L,listener) ;
                break;
            default:
                break;
        }

        if(task!= null) {
            //判断任务队列是否超出最大值
            if(runningTasks.size() >= MAX_TASK_NUM) {
                watingTasks.offerFirst(task) ;
            }else {
                runningTasks.add(task);
                task.execute();
            }
        }
    }

    /**
     * Compares the number exactly against each cached order's express number.
     */
    public static boolean isExist(String no) {
         for(Order order : orderCache){
             if(order.getExpressNumber().equals(no))
                 return true ;
         }
         return false ;
    }
    /**
     * Starts a fetch only when the cache is empty and a listener is given, and returns the same
     * list at once. Its contents arrive later, so callers should read it from the listener. The
     * fetch task is not added to runningTasks.
     */
    public static List<Express> getExpresses(OrderTask.OrderTaskListener listener) {
        if(expressCache.size() < 1 && listener != null) {
            OrderTask expressTask = new OrderTask(OrderTask.TaskType.EXPRESS_LIST) ;
            expressTask.setListener(listener);
            expressTask.execute();
        }

        return expressCache;
    }
    public static void setAllFinishedListener(OrderTask.OrderTaskListener listener) {
        allFinishedListener = listener ;
    }
    /**
     * Returns true only when no task is running or waiting and at least one order is cached, and
     * then empties orderCache. Any other case returns false and, if no all-finished listener is
     * set, also logs an error.
     */
    public static boolean execute(int i) {
        //如果没有正在运行的Task即可以执行
        if(runningTasks.size() == 0 && watingTasks.size() == 0 && orderCache.size() > 0) {
        	orderCache.clear();
            return true ;
        }else{
            if(allFinishedListener == null)
                Log.e(TAG,"There are still some async task is running, plealse set the allFinishedListener") ;
            return false ;
        }
    }
    
    /**
     * Each instance sends one request; the type set at construction picks the branch in
     * doInBackground, and the result reaches the task's listener on the UI thread.
     */
    public static class OrderTask extends AsyncTask<Object, Void, Result> {
    	public  TaskType type ;
    	private static final int maxTryTimes = 10 ;
    	private int tryTimes = 0 ;
    	/**
    	 * Milliseconds to sleep before the request; startTask passes 0, and the single-argument
    	 * constructor keeps 1.
    	 */
    	private long delay = 1l ;
    	private Integer index;
    	private Order order ;
    	private OrderTaskListener listener ;
    	private OrderTask childTask ;

    	public OrderTask(Order order, TaskType type, int index, long delay, OrderTaskListener listener) {
    		this.order = order ;
    		this.delay = delay ;
    		this.index = index ;
    		this.listener = listener ;
    		this.type = type ;
            restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
    	}
    	/**
    	 * Used for EXPRESS_LIST, which needs no order or index; set the listener before calling
    	 * execute.
    	 */
    	public OrderTask(TaskType type) {
    		this.type = type ;
    	}
        public void setChildTask(OrderTask childTask) {
            this.childTask = childTask;
        }
        public OrderTask getChildTask() {
            return this.childTask ;
        }
        public Order getOrder() {
            return order;
        }
    	public void setType(TaskType type) {
    		this.type = type;
    	}

    	public void setDelay(long delay) {
    		this.delay = delay;
    	}
    	public void setListener(OrderTaskListener listener) {
    		this.listener = listener;
    	}
    	/**
    	 * finished runs on the UI thread after each task. Returning false keeps the task in
    	 * runningTasks, so it starts no waiting task and triggers no all-finished call. The
    	 * all-finished listener receives a null task and a null result.
    	 */
    	public interface OrderTaskListener{
    		boolean finished(OrderTask task, Result tr);
    	}
    	 
    	public enum TaskType {
        	SAVE_ORDER,
        	EXPRESS_LIST,
            ORDER_GET,
            CHECK,
            RESEND,
            BATCH_SAVE,
    	}
    	
    	/**
    	 * Returns the response body on HTTP 200. It returns null when getAccount returns null or
    	 * when a non-200 status arrives without an exception. A RestClientException, such as a
    	 * timeout or a 401, is rethrown after the timer is cancelled.
    	 */
    	private String postWithAuth(String url, Object obj) {
            if(JSUtil.getInstance().getAccount() == null){
                Log.e("AsyncUtil","user can not be null");
                return null ;
            }

            startTime = System.currentTimeMillis();
            // Checks every 500 ms, starting after 500 ms. Once more than timeOutHint has passed
            // since startTime, it asks the handler for the toast and restarts the count, so a long
            // post shows the toast roughly every 3.5 s.
            Timer timer=new Timer();
            TimerTask task=new TimerTask() {
                @Override
                public void run() {
                    Log.d("TIMER","start timer");
                    if(System.currentTimeMillis() - startTime > timeOutHint){
                       handler.dispatchMessage(new Message());
                       startTime=System.currentTimeMillis();
                    }
                }
            };
            timer.schedule(task, 500, 500);

            User user = JSUtil.getInstance().getAccount() ;
            // Basic authentication uses the stored account number and password; RestTemplate's
            // message converters serialize the body.
            HttpAuthentication authHeader = new HttpBasicAuthentication(user.getAccountNo(),user.getPassword());
            HttpHeaders requestHeaders = new HttpHeaders();
            requestHeaders.setAuthorization(authHeader);
            requestHeaders.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
            
            HttpEntity<Object> requestObj = new HttpEntity(obj, requestHeaders);

            ResponseEntity<String> response ;
            try{
                response = restTemplate.exchange(url, HttpMethod.POST, requestObj, String.class);
            }catch (RestClientException e){
                throw e ;
            }finally {
                // Stops the timer whether the call returns or throws, so no toast follows a
                // finished post.
                timer.cancel();
            }
            if(response.getStatusCode() == HttpStatus.OK) {
                Log.d(TAG,""+ response.getBody());
                return response.getBody() ;
            } else {
                Log.e(TAG,"上傳錯誤，請檢查網絡" + response.getStatusCode());
                return null ;
            }
    	}

    	@Override
		protected Result doInBackground(Object... params) {
            isRunning = true ;
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.d(TAG,"start a task index is :"+index);

            try {
                tryTimes ++ ;
                switch (type) {
                case SAVE_ORDER:
				    String body = postWithAuth(ServerUrl.ORDER_SAVE,order) ;
                    // Gson returns null for a null body, so a post that returned null yields a
                    // null result.
                    return new Gson().fromJson(body, new TypeToken<Result<Order>>(){}.getType());
                case EXPRESS_LIST:
                    // Unauthenticated GET for up to 99 couriers. The cache is replaced only after
                    // parsing succeeds, and the returned Result is built locally with code 200.
                    ResponseEntity<String> result = restTemplate.getForEntity(ServerUrl.EXPRESS_LIST + "?count=99",String.class);
                    PageList<Express> pageList = new Gson().fromJson(result.getBody(),new TypeToken<PageList<Express>>(){}.getType());
                    Result res = new Result() ;
                    res.setCode("200");
                    expressCache.clear();
                    expressCache.addAll(pageList.getList()) ;
                    return res ;
                case ORDER_GET:
                    // The order number is appended to the URL, and the order is also sent as the
                    // body.
                    String orderBody = postWithAuth(ServerUrl.ORDER_GET+order.getExpressNumber(),order);
                    Order foundOrder = null ;
                    Result orderResult = new Result() ;
                    try{
                        foundOrder = new Gson().fromJson(orderBody,Order.class);
                        orderResult.setData(foundOrder);
                        orderResult.setCode("200");
                    }catch (JsonSyntaxException e){
                        e.printStackTrace();
                    }
                    // A null body and an unparsable body both end as code 404 with a not-found
                    // message, so the listener sees the same result for both.
                    if(foundOrder == null){
                        orderResult.setCode("404");
                        orderResult.setDesc("该单据不存在");
                    }
                    return orderResult ;
                case CHECK:
                    // The three batch types send the entire orderCache rather than this task's
                    // order, and pass on the server's Result as parsed.
                    String checkBody = postWithAuth(ServerUrl.ORDER_CHECK,orderCache) ;
                    return new Gson().fromJson(checkBody,Result.class) ;
                case RESEND:
                    String resendBody = postWithAuth(ServerUrl.SAND_SMS,orderCache) ;
                    return new Gson().fromJson(resendBody,Result.class) ;
                case BATCH_SAVE:
                    String batchBody = postWithAuth(ServerUrl.ORDER_BATCH_SAVE,orderCache) ;
                    return new Gson().fromJson(batchBody,Result.class) ;
                default:
                    break;
                }
            }catch (Exception e) {
				e.printStackTrace();
				Result res = new Result() ;
                res.setCode("500");
            	Log.e(TAG,"" + e.getMessage());
                // Only an exception whose message contains "401" returns a Result here, with code
                // 500 and a no-permission message; every other exception ends at the null return
                // below.
                if(e.getMessage() != null && e.getMessage().indexOf("401") > -1){
                    res.setDesc("无权限使用该功能，请与管理员联系");
                    return res;
                }
				res.setDesc(e.getMessage());
			}

			return null;
		}
    	
		@Override
		protected void onPostExecute(Result result) {
            isRunning = false ;
            Log.d(TAG, " task " + index + " is finished. " + runningTasks.size() +" tasks is running");
            if(result == null && tryTimes < maxTryTimes){
                cancel(true);
                Log.e(TAG,"提交屡次失败");
            }
			if(listener != null){
            	Log.i(TAG, "执行回调："+ type);
                if(!listener.finished(this, result)){
                    return;
                }
            }
            //移除任务
            runningTasks.remove(this) ;
            //如果等待列表存在任务，则执行
            OrderTask task = watingTasks.pollLast() ;
            // Exactly one waiting task is started per finished task, so the running count stays at
            // the cap while work is queued.
            if(task != null){
                runningTasks.add(task) ;
                task.execute();

            }

            //如果等待任务和执行中任务为空，以及allFinished监听器不空
            if(watingTasks.size() == 0 && runningTasks.size() == 0 && allFinishedListener!=null){
                // Also reached when an EXPRESS_LIST task finishes, because the remove call finds
                // nothing for it and the emptiness check still runs.
                allFinishedListener.finished(null,null) ;
            }
		}

        public Integer getIndex() {
            return index;
        }

        public void setIndex(Integer index) {
            this.index = index;
        }

    }
    
}
