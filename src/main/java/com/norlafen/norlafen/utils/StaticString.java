package com.norlafen.norlafen.utils;

public class StaticString
{
    /**
     * Base address shared by all server calls.
     */
    public static String serverurl = "http://service.vendor.example:5680";// 板块公用的服务器路径

    public static String appname = "chebaojianserver";// 服务器项目路径

    /**
     * Built once when the class loads; a later change to serverurl or appname does not change
     * jiekou.
     */
    public static String jiekou = serverurl + "/" + appname + "/";//接口地址

    public static String packagename = "com.norlafen.norlafen";// 项目包名

    public static String juhechexi = "http://api2.juheapi.com/carzone/car/brand/list?key=YOUR_JUHE_CAR_KEY";

    /**
     * Ends with & so callers append more query parameters.
     */
    public static String juhechepinpai = "http://api2.juheapi.com/carzone/car/series/list?key=YOUR_JUHE_CAR_KEY&";

    public static String juhecitylistapi = "http://v.juhe.cn/wz/citys?key=YOUR_JUHE_WZ_KEY";

    public static String noright = "无权限访问";

    public static String wxtype = "0";

}
