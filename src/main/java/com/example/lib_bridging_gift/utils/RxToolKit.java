/*
 * Process-wide event bus: Emit pushes any non-null object into one serialized publish subject, and
 * turnToObservable returns a stream filtered to one class. Consumers usually wrap that stream with
 * wrapObservable or wrapObservableSafely to choose threads. They then register the returned
 * Subscription under a tag or their object's class name. The map of CompositeSubscription groups
 * is shared state that lets unregister cancel one subscription or a whole group later.
 */
package com.example.lib_bridging_gift.utils;

import android.text.TextUtils;

import com.example.lib_bridging_gift.utils.log.PLog;

import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subscriptions.CompositeSubscription;

/**
 * 基于RxJava的事件总线
 */
public class RxToolKit {
    private static final String TAG = "RxToolKit";

    /**
     * volatile so the double-checked lock in getInstance never hands another thread a half-built
     * instance.
     */
    private static volatile RxToolKit mInstance;
    // 线程安全的SubscriptionMap标记
    private ConcurrentHashMap<String, CompositeSubscription> mSubscriptionMap;
    // 保存RxBus中subject
    private SerializedSubject<Object, Object> mSubject;

    // 使用单例创建RxBus实例
    private RxToolKit() {
        // toSerialized lets several threads call onNext at once; a PublishSubject delivers only
        // events sent after a subscriber joins and replays nothing.
        mSubject = PublishSubject.create().toSerialized();
    }

    // 单例，双重检查保证多线程下只创建一次
    public static RxToolKit getInstance() {
        if (mInstance == null) {
            synchronized (RxToolKit.class) {
                if (mInstance == null) {
                    mInstance = new RxToolKit();
                }
            }
        }
        return mInstance;
    }

    // 发射信息post to Subject
    private void post(Object object) {
        mSubject.onNext(object);
    }

    public static void Emit(Object object) {
        // Null events are dropped before toString in the log line could fail.
        if (object == null) return;
        PLog.debug(TAG, "post msg:" + object.toString());
        getInstance().post(object);
    }

    // 将RxSubject以Observable类型显示无法操作onNext
    private <T> Observable<T> toObservable(Class<T> eventType) {
        // ofType keeps only instances of eventType, subclasses included, and casts them; asking
        // for String.class skips an emitted Integer.
        return mSubject.ofType(eventType);
    }

    public static <T> Observable<T> turnToObservable(Class<T> eventType) {
        return RxToolKit.getInstance().toObservable(eventType);
    }

    public void register(String registerTag, Subscription subscription) {
        if (TextUtils.isEmpty(registerTag)) return;
        if (mSubscriptionMap == null) {
            mSubscriptionMap = new ConcurrentHashMap<>();
        }
        // Repeated registers under one tag accumulate in the same group until unregister(key).
        if (mSubscriptionMap.get(registerTag) != null) {
            mSubscriptionMap.get(registerTag).add(subscription);
            PLog.debug(TAG, "register [" + registerTag + "]: success! add into a exist map " + "SubscriptionMap size is:" + mSubscriptionMap.size());
        } else {
            CompositeSubscription compositeSubscription = new CompositeSubscription();
            compositeSubscription.add(subscription);
            mSubscriptionMap.put(registerTag, compositeSubscription);
            PLog.debug(TAG, "register [" + registerTag + "]: success! add into a new map " + "SubscriptionMap size is:" + mSubscriptionMap.size());
        }
    }

    public void register(Object object, Subscription subscription) {
        if (object == null) return;
        if (mSubscriptionMap == null) {
            mSubscriptionMap = new ConcurrentHashMap<>();
        }
        // Keyed by class name, so all instances of a class share one group; unregistering through
        // any instance cancels the others' subscriptions too.
        String key = object.getClass().getName();
        register(key, subscription);
    }

    // 解除订阅
    public void unregister(Object object, Subscription subscription) {
        String key = object.getClass().getName();
        unregister(key, subscription);
    }

    public void unregister(String key, Subscription subscription) {
        if (mSubscriptionMap == null) return;
        CompositeSubscription subscriptions = mSubscriptionMap.get(key);
        if (subscriptions != null) {
            // CompositeSubscription.remove also unsubscribes the removed subscription, while the
            // group stays in the map.
            subscriptions.remove(subscription);
            PLog.debug(TAG, "unregister [" + key + "]: subscription success! "
                    + "SubscriptionMap size is:" + mSubscriptionMap.size());
        }
    }

    public void unregister(String key) {
        if (mSubscriptionMap == null) return;
        if (!mSubscriptionMap.containsKey(key)) return;
        if (mSubscriptionMap.get(key) != null) {
            mSubscriptionMap.get(key).unsubscribe();
        }
        // The entry is dropped after unsubscribing so a later register builds a fresh group rather
        // than adding to an unsubscribed one.
        mSubscriptionMap.remove(key);
        PLog.debug(TAG, "unregister: [" + key + "]: key success SubscriptionMap size is:" + mSubscriptionMap.size());
    }

    public static void UnRegister(String key) {
        getInstance().unregister(key);
    }

    public void unregister(Object object) {
        if (mSubscriptionMap == null) return;
        unregister(object.getClass().getName());
    }

    //  默认 mainThread -> io 简化调用
    public static <T> Observable<T> wrapObservable(Observable<T> observable) {
        return wrapObservable(observable, AndroidSchedulers.mainThread(), Schedulers.io());
    }

    public static <T> Observable<T> wrapObservable(Observable<T> observable, Scheduler observeScheduler, Scheduler subscribeScheduler) {
        // Buffers events when the consumer lags, delivers on observeScheduler and subscribes on
        // subscribeScheduler; the defaults mean main-thread delivery.
        return observable.onBackpressureBuffer().observeOn(observeScheduler).subscribeOn(subscribeScheduler);
    }

    public static <T> Subscription wrapObservableSafely(Observable<T> observable, Action1<T> actionNext) {
        // Stream errors are ignored and exceptions from actionNext are caught, so one failing
        // event does not end the subscription.
        return RxToolKit.wrapObservable(observable).subscribe(new Subscriber<T>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onNext(T t) {
                try {
                    actionNext.call(t);
                } catch (Throwable throwable) {
                }
            }
        });
    }

    /**
     * Subscribes an action to one event class under a key, as
     * Build(key, EventClass).action(handler).register(): the handler runs on the main thread.
     */
    public static <T> Builder<T> Build(String key, Class<T> eventType) {
        return new Builder<>(key, eventType);
    }

    public static class Builder<T> {
        private final String mKey;
        private final Class<T> mEventType;
        private Action1<T> mAction;

        private Builder(String key, Class<T> eventType) {
            mKey = key;
            mEventType = eventType;
        }

        public Builder<T> action(Action1<T> action) {
            mAction = action;
            return this;
        }

        public void register() {
            getInstance().register(mKey, wrapObservableSafely(turnToObservable(mEventType), mAction));
        }
    }
}
