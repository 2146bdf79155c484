package it.sellatec.ellips.capi.logging.log4j.spi;

/**
 * Class, method, file and line of the frame that called into the class named by the event's FQCN.
 */
public class LocationInfo extends org.apache.log4j.spi.LocationInfo {
	private static final long serialVersionUID = 1L;

	public LocationInfo(Throwable t, String fqnOfCallingClass) {
		super(t, fqnOfCallingClass);
	}
}
