package com.norlafen.norlafen.utils;

public class StaticString
{
    /**
     * Base address shared by all server calls.
     */
    public static String serverurl = at("http://service.vendor.example:5680");// 板块公用的服务器路径

    public static String appname = "chebaojianserver";// 服务器项目路径

    /**
     * Built once when the class loads; a later change to serverurl or appname does not change
     * jiekou.
     */
    public static String jiekou = serverurl + "/" + appname + "/";//接口地址

    public static String packagename = "com.norlafen.norlafen";// 项目包名

    public static String juhechexi = at("http://api2.juheapi.com/carzone/car/brand/list?key=YOUR_JUHE_CAR_KEY");

    /**
     * Ends with & so callers append more query parameters.
     */
    public static String juhechepinpai = at("http://api2.juheapi.com/carzone/car/series/list?key=YOUR_JUHE_CAR_KEY&");

    public static String juhecitylistapi = at("http://v.juhe.cn/wz/citys?key=YOUR_JUHE_WZ_KEY");

    public static String noright = "无权限访问";

    public static String wxtype = "0";

    /**
     * The setting: with the system property norlafen.server set (as http://host:port), an outside
     * address points at that server, the replacement in stubs/server, and keeps its path.
     */
    public static String at(String url)
    {
        String server = System.getProperty("norlafen.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

}
