// Stand-in for the community SDK's utilities; the offline stand-in has no components to save.
package com.umeng.comm.core.utils;

import android.content.Context;

public class CommonUtils {

    public static void saveComponentImpl(Context context) {
    }
}
