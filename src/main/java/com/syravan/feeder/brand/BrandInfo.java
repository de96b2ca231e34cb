package com.syravan.feeder.brand;

/**
 * Filled from the server response; keys missing there become "".
 */
public class BrandInfo {
    public String brand;//品牌名
    public String brandIntroduceWeb;//品牌介绍页面
    public String officialWebsite;//官网
    public String homeTitle;//主界面标题
    public String launchScreen;//启动页图片
}
