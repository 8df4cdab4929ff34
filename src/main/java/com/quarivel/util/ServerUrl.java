package com.quarivel.util;

public class ServerUrl {
    // The system property "server.domain" points the app at another server, such as the stand-in in stubs/
    public static final String SERVER_DOMAIN = System.getProperty("server.domain", "http://app-server.example");

    //用户登录
    public static final String LOGIN_AUTH = SERVER_DOMAIN+"/login_auth";

    //绑定的快递公司
    public static final String EXPRESS_LIST = SERVER_DOMAIN+"/api/express/list/1";

    //获取运单信息
    public static final String ORDER_GET = SERVER_DOMAIN+"/waybill/info/";

    // 盘点单保存
    public static final String ORDER_CHECK = SERVER_DOMAIN+"/inventory/bsave";

    // 保存运单信息
    public static final String ORDER_SAVE = SERVER_DOMAIN+"/mdyn/waybill/save";

    //批量保存运单
    public static final String ORDER_BATCH_SAVE = SERVER_DOMAIN+"/waybill/bsave";

    //直接发送短信
    public static final String SAND_SMS = SERVER_DOMAIN+"/waybill/bupdate";

    //检查新版本
    public static final String CHECK_VERSION = SERVER_DOMAIN+"/common/ckv";
}
