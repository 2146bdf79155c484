package it.sellatec.ellips.capi.logging.log4j;

/**
 * A named category over reload4j's, carried by each event for its logger name.
 */
public class Category extends org.apache.log4j.Category {
	protected Category(String name) {
		super(name);
	}
}
