package com.qualelia.carneeds.constant;

/**
 * 常量
 */
public class Constant {
    /** 已开通业务的城市 (与定位返回的城市名一致, 带"市") */
    public static final String[] CITY_ARRYA = {"昆明市", "曲靖市", "玉溪市", "大理市"};
}
