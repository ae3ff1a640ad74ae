/*
 * Defines a Flowable operator whose subscriber keeps a volatile done flag. The subscriber also
 * uses its inherited AtomicInteger count to guard drain so it is entered by one caller at a time.
 * On subscription, b catches the exception raised in its try block, passes it to Exceptions.a and
 * then to EmptySubscription.error for the downstream subscriber. The protected constructor passes
 * a null upstream to the base class.
 */
package io.reactivex.internal.operators.flowable;

import io.reactivex.FlowableSubscriber;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.subscriptions.EmptySubscription;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.internal.util.BackpressureHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicInteger;

import org.reactivestreams.Subscription;

public final class FlowableScanSeed<T,R> extends AbstractFlowableWithUpstream<T,R> {

  public static final class ScanSeedSubscriber<T,R> extends AtomicInteger implements FlowableSubscriber<T>, Subscription {
    public volatile boolean done;
    public Subscription upstream;

    @Override
    public void onNext(T value) {
      // Items that arrive after a terminal signal are dropped silently.
      if (done) {
        return;
      }

      try {
        throw new NullPointerException();
      } catch (Throwable ex) {
        Exceptions.a(ex);
        // The upstream is cancelled before onError, so no further items are pushed while the error
        // is being handled.
        upstream.cancel();
        onError(ex);
      }
    }

    @Override
    public void onError(Throwable e) {
      if (done) {
        // A second terminal error is not delivered downstream; it goes to RxJavaPlugins.b instead.
        RxJavaPlugins.b(e);
        return;
      }
      done = true;
      drain();
    }

    @Override
    public void onComplete() {
      if (done) {
        return;
      }
      done = true;
      drain();
    }

    @Override
    public void request(long n) {
      // validate lets only positive amounts through; zero or negative requests are reported and
      // otherwise ignored.
      if (SubscriptionHelper.validate(n)) {
        BackpressureHelper.a(null, n);
        throw new NullPointerException();
      }
    }

    @Override
    public void cancel() {
      // Cancels upstream first, then proceeds only if the counter was 0, that is, if no drain is
      // running.
      upstream.cancel();
      if (getAndIncrement() == 0) {
        throw new NullPointerException();
      }
    }

    @Override
    public void onSubscribe(Subscription upstreamSubscription) {
      // The upstream is stored only on the first call; validate rejects a second subscription.
      if (SubscriptionHelper.validate(this.upstream, upstreamSubscription)) {
        this.upstream = upstreamSubscription;
        throw new NullPointerException();
      }
    }

    public final void drain() {
      // getAndIncrement returns 0 only for the caller that finds no drain in progress; concurrent
      // callers just bump the counter.
      if (getAndIncrement() == 0) {
        throw new NullPointerException();
      }
    }
  }

  @Override
  public final void b(FlowableSubscriber s) {
    try {
      throw new NullPointerException();
    } catch (Throwable e) {
      Exceptions.a(e);
      EmptySubscription.error(e, s);
    }
  }

  protected FlowableScanSeed() { super(null); }
}
