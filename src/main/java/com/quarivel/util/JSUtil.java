/*
 * Links the app's screens to scanning and to the stored account. Each constructor stores its
 * context and makes the new object the static instance that getInstance, and through it AsyncUtil,
 * returns. startScan opens CameraActivity with the scan type as an extra. The account methods keep
 * the id, account name and password in a private SharedPreferences file, and finish forwards to an
 * optional CheckFinished callback.
 */
package com.quarivel.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.quarivel.CameraActivity;
import com.quarivel.model.User;

public class JSUtil {

    private Context context ;
    /**
     * Replaced by every constructor call, so the most recently created JSUtil wins; getInstance
     * returns null until one exists.
     */
    private static JSUtil jsUtil ;
    private CheckFinished checkFinished ;
    private static final String ID = "id" ;
    /**
     * Same string as ACCOUNT, so the account name is stored under a key equal to the preferences
     * file name.
     */
    private static final String USERNAME = "account" ;
    private static final String PASSWORD = "password" ;
    private static final String ACCOUNT = "account" ;
    public static final Integer QUJIAN = 1 ;
    public static final Integer PAIJIAN = 2 ;
    public static final Integer TUOTOU = 3 ;
    public static final Integer TUIHUI = 4 ;


    public JSUtil(Context context) {
        this.context = context;
        jsUtil = this ;
    }

    public JSUtil(Context context, CheckFinished checkFinished) {
        this.context = context;
        this.jsUtil = this ;
        this.checkFinished = checkFinished ;
    }
    public static JSUtil getInstance(){
       if(jsUtil != null)
           return jsUtil ;
       else
           return  null ;
    }
    public void finish() {
        if(checkFinished != null)
            checkFinished.finished();
    }

    public void clear(){
    }

    /**
     * A null type is only logged, and the intent is still sent. With SINGLE_TOP, a CameraActivity
     * already on top receives the intent through onNewIntent rather than as a new instance. A null
     * memo is sent as an empty string.
     */
    public void startScan(Integer type, String memo){
        if(type == null)
            Log.e("jsutil","type can not be null");
        Intent intent = new Intent() ;
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(context,CameraActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("memo",memo == null? "":memo) ;
        context.startActivity(intent);
    }

    public void startScan(Integer type) {
        Log.d("contextPath",context.getClass().getName());
        if(type == null)
            Log.e("jsutil","type can not be null");
        Intent intent = new Intent() ;
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(context,CameraActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);

        Log.d("start---","scan");

    }
    /**
     * commit writes synchronously; the id is saved, but getAccount does not read it.
     */
    public void saveAccountLocal(String id, String username, String password) {
        SharedPreferences sharedPre = context.getSharedPreferences(ACCOUNT,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString(ID, id);
        editor.putString(USERNAME, username);
        editor.putString(PASSWORD,password);
        editor.commit() ;
    }
    /**
     * Always returns a new User; when nothing is saved, both fields hold the literal text "null",
     * not a Java null.
     */
    public User getAccount() {
        SharedPreferences sharedPre = context.getSharedPreferences(ACCOUNT,Context.MODE_PRIVATE);
        String username = sharedPre.getString(USERNAME, "null");
        String password = sharedPre.getString(PASSWORD,"null") ;
        return new User(username, password);
    }

}
