/*
 * Holds a list of book orders. Each BookOrderBean carries the item, the recipient, the total, the
 * courier and a nested logistics result. Its raw status int is exposed only through
 * getOrderRouteStatus, which maps it to OrderRouteStatus by ordinal.
 */
package com.tellenix.bean;

import com.tellenix.enumerate.OrderRouteStatus;

import java.util.List;

/**
 * 资料（书籍）订单列表
 */
public class StuffOrderBean extends God {

    private List<BookOrderBean> list;

    public List<BookOrderBean> getList() {
        return list;
    }

    public static class BookOrderBean extends God {
        private String exchangeImg;
        private String exchangeName;
        /** 收货人 */
        private String payment;
        private String paymentAddr;
        /** 合计，含运费 */
        private double money;
        private String logisticName;
        private String logisticNo;
        /** 发货状态，即OrderRouteStatus的序号 */
        private int status;
        private EbusinessOrderHandleBean ebusinessOrderHandleBean;

        public String getExchangeImg() {
            return exchangeImg;
        }

        public String getExchangeName() {
            return exchangeName;
        }

        public String getPayment() {
            return payment;
        }

        public String getPaymentAddr() {
            return paymentAddr;
        }

        public double getMoney() {
            return money;
        }

        public String getLogisticName() {
            return logisticName;
        }

        public String getLogisticNo() {
            return logisticNo;
        }

        /**
         * Never null: an unknown status reads as the first one.
         */
        public OrderRouteStatus getOrderRouteStatus() {
            OrderRouteStatus[] values = OrderRouteStatus.values();
            // Both status 0 and any value out of range give values[0]. With three constants, 1
            // gives Shipped and 2 gives Finished, while 3 or -1 fall back to NotShipped. As a
            // result, a new status the server adds would read as not shipped until a constant
            // exists for it.
            return status > 0 && status < values.length ? values[status] : values[0];
        }

        public EbusinessOrderHandleBean getEbusinessOrderHandleBean() {
            return ebusinessOrderHandleBean;
        }
    }
}
