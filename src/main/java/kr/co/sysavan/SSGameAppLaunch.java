/*
 * Static bridge that lets game code check whether other apps are installed, launch them, or send
 * the user to install them, all through SSAppLaunch. setApplication gives the Application to
 * SSUtils and switches SSAppLaunch into game-engine mode. setQueueMessage stores the queue that
 * runApp and installApp post their work to, so it has to be set before either of them is called.
 */
package kr.co.sysavan;

import android.app.Application;

import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;
import kr.co.sysavan.ssutils.SSAppLaunch;
import kr.co.sysavan.ssutils.SSUtils;

public class SSGameAppLaunch {
	public interface SSGameAppLaunchQueueMessage extends CommonGLQueueMessage
	{
		
	};
	public static void setApplication( Application app )
	{
		SSUtils.setApp(app);
		SSAppLaunch.setGameEngineMode(true);
	}

	static CommonGLQueueMessage mQueueMessage = null;
	public static void setQueueMessage(CommonGLQueueMessage queueMessage)
	{
		mQueueMessage = queueMessage;
	}

	public static String getProperPkgName(String pkgName, String urlScheme)
	{
		return SSAppLaunch.getProperPkgName(pkgName, urlScheme);
	}

	public static boolean isInstalled(String pkgName, String urlScheme)
	{
		return SSAppLaunch.isInstalled(pkgName, urlScheme);
	}

	public static boolean runApp( String pkgName )
	{
		mQueueMessage.run(new Runnable() {
			@Override
			public void run() {
				SSAppLaunch.RunApp( pkgName );				
			}
		});
		// True only means the launch was queued, not that it ran or succeeded.
		return true;
	}

	public static boolean installApp( String market, String appId )
	{
		mQueueMessage.run(new Runnable() {
			@Override
			public void run() {
				SSAppLaunch.ProcessInstall( market, appId );				
			}
		});
		return true;		
	}
}
