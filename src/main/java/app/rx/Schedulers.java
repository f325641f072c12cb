/*
 * Builds the shared RxJava schedulers once, when the class initializes. Each is passed to
 * RxJavaPlugins as a Callable, so an installed init handler can supply its own scheduler in place
 * of the default.
 */
package app.rx;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.Callable;

/** Static factory methods for returning standard Scheduler instances. */
public abstract class Schedulers {

	public static Scheduler getTrampolineScheduler() {
		return trampolineScheduler;
	}

	/**
	 * Only the trampoline and IO schedulers have getters. The other fields are reached within the
	 * package.
	 */
	static final Scheduler singleScheduler;

	static final Scheduler ioScheduler;

	static final Scheduler newThreadScheduler;

	static final Scheduler trampolineScheduler;

	static final Scheduler computationScheduler;

	/**
	 * Calls the plugin hook on every call, so an IO handler installed after class loading still
	 * takes effect.
	 */
	public static Scheduler getIoScheduler() {
		return RxJavaPlugins.onIoScheduler(ioScheduler);
	}

	static {
		// The holder class is loaded only when the Callable runs. A default scheduler is therefore
		// created only if the plugin calls the Callable.
		singleScheduler = RxJavaPlugins.initSingleScheduler(new Callable<Scheduler>() {
			@Override
			public Scheduler call() {
				return SingleHolder.scheduler;
			}
		});

		ioScheduler = RxJavaPlugins.initIoScheduler(new Callable<Scheduler>() {
			@Override
			public Scheduler call() {
				return IoHolder.scheduler;
			}
		});

		newThreadScheduler = RxJavaPlugins.initNewThreadScheduler(new Callable<Scheduler>() {
			@Override
			public Scheduler call() {
				return NewThreadHolder.scheduler;
			}
		});

		// The trampoline scheduler does not go through an init hook.
		trampolineScheduler = TrampolineScheduler.instance();

		computationScheduler = RxJavaPlugins.initComputationScheduler(new Callable<Scheduler>() {
			@Override
			public Scheduler call() {
				return ComputationHolder.scheduler;
			}
		});
	}
	abstract static class SingleHolder {
		static final Scheduler scheduler = new SingleScheduler();
	}

	abstract static class IoHolder {
		static final Scheduler scheduler = new IoScheduler();
	}

	abstract static class NewThreadHolder {
		static final Scheduler scheduler = new NewThreadScheduler();
	}

	abstract static class ComputationHolder {
		static final Scheduler scheduler = new ComputationScheduler();
	}
}
