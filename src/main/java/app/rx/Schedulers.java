package app.rx;

import ja.c_2;
import ja.i_2;

import java.util.concurrent.Callable;

import x9.q_2;

/** Static factory methods for returning standard Scheduler instances. */
public abstract class Schedulers {

	public static q_2 getTrampolineScheduler() {
		return trampolineScheduler;
	}

	static final q_2 singleScheduler;

	static final q_2 ioScheduler;

	static final q_2 newThreadScheduler;

	static final q_2 trampolineScheduler;

	static final q_2 computationScheduler;

	public static q_2 getIoScheduler() {
		return oa.a_2.o(ioScheduler);
	}

	static {
		// Each scheduler sits in its own holder class, which Java initializes only when first
		// touched. So a scheduler is built only when its Callable first reads it.
		singleScheduler = oa.a_2.h(new Callable<q_2>() {
			@Override
			public q_2 call() {
				return SingleHolder.scheduler;
			}
		});

		ioScheduler = oa.a_2.e(new Callable<q_2>() {
			@Override
			public q_2 call() {
				return IoHolder.scheduler;
			}
		});

		newThreadScheduler = oa.a_2.f(new Callable<q_2>() {
			@Override
			public q_2 call() {
				return TrampolineHolder.scheduler;
			}
		});

		// The trampoline scheduler is fetched eagerly when the class loads, not through a holder.
		trampolineScheduler = i_2.f();

		computationScheduler = oa.a_2.g(new Callable<q_2>() {
			@Override
			public q_2 call() {
				return ComputationHolder.scheduler;
			}
		});
	}
	abstract static class SingleHolder {
		static final q_2 scheduler = new ja.h_2();
	}

	abstract static class IoHolder {
		static final q_2 scheduler = new ja.a_2();
	}

	abstract static class TrampolineHolder {
		static final q_2 scheduler = new ja.b_2();
	}

	abstract static class ComputationHolder {
		static final q_2 scheduler = c_2.f();
	}
}
