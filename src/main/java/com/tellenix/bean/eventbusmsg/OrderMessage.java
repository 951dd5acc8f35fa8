/*
 * An immutable event that pairs a product id with a Success or Failed status, so subscribers can
 * tell which order finished and how.
 */
package com.tellenix.bean.eventbusmsg;

/**
 * EventBus event: an order has finished.
 */
public class OrderMessage {

    public enum Status {
        Success, Failed
    }

    private final String produceId;
    private final Status status;

    public OrderMessage(String produceId, Status status) {
        this.produceId = produceId;
        this.status = status;
    }

    public String getProduceId() {
        return produceId;
    }

    public Status getStatus() {
        return status;
    }
}
