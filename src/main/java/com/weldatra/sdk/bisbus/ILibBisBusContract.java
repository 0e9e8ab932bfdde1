/*
 * Provides one process-wide event bus. getSingleInstance builds a single RxBus the first time it
 * is called, and that bus's send pushes each BusEvent to all current subscribers of toObservable.
 * A PublishSubject replays nothing, so a subscriber misses events sent before it subscribed.
 */
package com.weldatra.sdk.bisbus;

import com.weldatra.sdk.bisbus.entity.BusEvent;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * In-process event bus: every subscriber of toObservable() receives the events sent after it
 * subscribed.
 */
public interface ILibBisBusContract {

    Observable<BusEvent> toObservable();

    void send(BusEvent event);

    class Factory {

        private static volatile ILibBisBusContract instance;

        private Factory() {
        }

        public static ILibBisBusContract getSingleInstance() {
            // Double-checked locking: instance is volatile, so a thread that skips the lock still
            // sees a fully built bus.
            if (instance == null) {
                synchronized (Factory.class) {
                    if (instance == null) {
                        instance = new RxBus();
                    }
                }
            }
            return instance;
        }

        /**
         * A PublishSubject made safe for sends from several threads.
         */
        private static final class RxBus implements ILibBisBusContract {

            private final Subject<BusEvent, BusEvent> bus =
                    new SerializedSubject<>(PublishSubject.<BusEvent>create());

            @Override
            public Observable<BusEvent> toObservable() {
                // asObservable hides the Subject, so subscribers cannot push events themselves.
                return bus.asObservable();
            }

            @Override
            public void send(BusEvent event) {
                bus.onNext(event);
            }
        }
    }
}
