/*
 * Stand-in for the outside esecurity statistics library, which can't be had here: holds one
 * AdditionalLogInfo per thread, set by the code that serves a request and read by the loggers.
 */
package esecurity.statistics.utils;

public class StatisticsInfoUtils {
	private static final ThreadLocal<AdditionalLogInfo> additionalInfo = new ThreadLocal<AdditionalLogInfo>();

	public static AdditionalLogInfo getAdditionalInfo() { return additionalInfo.get(); }
	public static void setAdditionalInfo(AdditionalLogInfo info) { additionalInfo.set(info); }
}
