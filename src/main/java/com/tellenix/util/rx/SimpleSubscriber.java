/*
 * Subscriber base that only logs errors, under the SimpleSubscriber tag, and ignores completion;
 * subclasses override onNext to act on items.
 */
package com.tellenix.util.rx;

import com.tellenix.util.LogUtil;

import rx.Subscriber;

/**
 * A Subscriber with defaults: errors are logged, the rest does nothing.
 */
public class SimpleSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.error(SimpleSubscriber.class, e);
    }

    @Override
    public void onNext(T t) {
    }
}
