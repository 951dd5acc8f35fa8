/*
 * Because the server sends the ordinal, the order of the constants is part of the data format:
 * reordering them or inserting one changes how stored numbers read. getDesc resolves the label
 * through the Resources it is given.
 */
package com.tellenix.enumerate;

import android.content.res.Resources;

import com.sytatia.escode.R;

/**
 * 书籍订单的发货状态，服务器用序号表示
 */
public enum OrderRouteStatus {
    NotShipped(R.string.order_route_not_shipped),
    Shipped(R.string.order_route_shipped),
    Finished(R.string.order_route_finished);

    private final int descRes;

    OrderRouteStatus(int descRes) {
        this.descRes = descRes;
    }

    public String getDesc(Resources res) {
        return res.getString(descRes);
    }
}
