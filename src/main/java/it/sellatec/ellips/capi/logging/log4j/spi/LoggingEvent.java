package it.sellatec.ellips.capi.logging.log4j.spi;

import it.sellatec.ellips.capi.logging.log4j.Category;
import it.sellatec.ellips.capi.logging.log4j.Level;

import org.apache.log4j.spi.ThrowableInformation;

/**
 * One logging event. The location is taken from the stack of the thread that asks for it first,
 * so it must be asked on the thread that logged.
 */
public class LoggingEvent extends org.apache.log4j.spi.LoggingEvent {
	private static final long serialVersionUID = 1L;

	private LocationInfo locationInfo;
	private boolean throwableReset = false;

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public LoggingEvent(String fqnOfCategoryClass, Category category, Level level, Object message, Throwable throwable) {
		super(fqnOfCategoryClass, category, level, message, throwable);
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public Level getLevel() {	return (Level) super.getLevel();	}

	public LocationInfo getLocationInformation() {
		if (locationInfo == null)
			locationInfo = new LocationInfo(new Throwable(), fqnOfCategoryClass);
		return locationInfo;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public ThrowableInformation getThrowableInformation() {	return throwableReset ? null : super.getThrowableInformation();	}

	/**
	 * Drops the throwable from the event: getThrowableInformation() reads null afterwards.
	 */
	public void resetThrowableInfo() {	throwableReset = true;	}
}
