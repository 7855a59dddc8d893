package com.velvivan.signature.fast.entity;

/**
 * API配置类
 */

public class ApiConfig {
    //基础ip
    public static final String baseUrl = "http://203.0.113.10/m/";
    //注册接口
    public static final String register = "api/doRegister";
    //登录接口
    public static final String login = "api/dologin";
    //修改密码接口
    public static final String modifyPw = "api/updatePsw";
    //开通VIP接口-修改VIP
    public static final String modifyVip = "api/updateVip";
    //注销账号接口
    public static final String delAccount = "api/delAccount";
    //查询key对象
    public static final String queryConfigByKey = "api/queryConfigByKey";
    //获取VIP价格
    public static final String queryVipPriceByKey = "api/queryVipPriceByKey";
}
