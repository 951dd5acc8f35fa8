package com.tellenix.util.constant;

/**
 * Preference key names.
 */
public class PrefKeys {

    /** 数据文件需要更新 */
    public static final String DATA_UPDATE_FLAG = "DataUpdateFlag";
}
