package kr.co.sysavan.ssgamelib;

/**
 * The game thread's queue: the bridges hand it the work whose result goes back to native code.
 */
public interface CommonGLQueueMessage {
	void run(Runnable r);
}
