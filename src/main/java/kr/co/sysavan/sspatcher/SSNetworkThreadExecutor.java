package kr.co.sysavan.sspatcher;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The one thread that network work runs on, in the order it is handed in.
 */
public class SSNetworkThreadExecutor {
	private static Executor mInst = null;

	public static synchronized Executor inst() {
		if (mInst == null)
			mInst = Executors.newSingleThreadExecutor();
		return mInst;
	}
}
