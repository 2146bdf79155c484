/*
 * Renders each logging event as one JSON string. It fills a JsonEvent from the event's level,
 * thread, timestamp, message, caller location and throwable. It adds the extra fields returned by
 * StatisticsInfoUtils.getAdditionalInfo when that is not null. Jackson then serializes the result.
 */
package it.sellatec.ellips.capi.logging;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import esecurity.statistics.utils.AdditionalLogInfo;
import esecurity.statistics.utils.StatisticsInfoUtils;

import it.sellatec.ellips.capi.logging.log4j.Layout;
import it.sellatec.ellips.capi.logging.log4j.spi.LocationInfo;
import it.sellatec.ellips.capi.logging.log4j.spi.LoggingEvent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public class JsonLayout extends Layout {
	
	private final ObjectMapper mapper = new ObjectMapper();
	private String loggerName;
    
    // --------------------------------------------------------------------------------------------
    public JsonLayout(String loggerName) {
        // NON_NULL drops unset fields, so for example no codeInfo key is written when the event
        // has no location information.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        this.loggerName = loggerName;
    }
    
    // --------------------------------------------------------------------------------------------
    public String format(LoggingEvent event) {
    	JsonEvent jEvent = new JsonEvent();
    	// The logger name fills both the application and logger_name fields.
    	jEvent.setApplication(loggerName);
    	jEvent.setLogger_name(loggerName);
    	jEvent.setLevel(event.getLevel().getStrLevel());
    	jEvent.setThread_name(event.getThreadName());
    	// The event timestamp is read as milliseconds since the epoch by the Date constructor.
    	jEvent.setTimestamp(new Date(event.getTimeStamp()));
    	AdditionalLogInfo additionalLogInfo = StatisticsInfoUtils.getAdditionalInfo();
    	if (additionalLogInfo != null) {
    		jEvent.setMetrics(additionalLogInfo.getMetrics());
    		jEvent.setClinetId(additionalLogInfo.getClinetId());
    		jEvent.setClinetIp(additionalLogInfo.getClinetIp());
    		jEvent.setCorrelationId(additionalLogInfo.getCorrelationId());
    		jEvent.setTotalTime(additionalLogInfo.getTotalTime());
    		jEvent.setLoggedUser(additionalLogInfo.getLoggedUser());
    		jEvent.setTargetUser(additionalLogInfo.getTargetUser());    		
    	}
    	LocationInfo locationInfo = event.getLocationInformation();
    	if (locationInfo != null) {
        	// Produces text such as "a.b.Worker.run(Worker.java:42)".
        	jEvent.setCodeInfo(locationInfo.getClassName() + "." + locationInfo.getMethodName() + "(" + locationInfo.getFileName() + ":" + locationInfo.getLineNumber() + ")");
    	}
    	if (event.getThrowableInformation() != null) {
	       	StringWriter sw = new StringWriter();
    		PrintWriter wr = new PrintWriter(sw);
    		event.getThrowableInformation().getThrowable().printStackTrace(wr);
    		jEvent.setStack_trace(sw.toString());
    		// The stack trace is written into the JSON as one string before resetThrowableInfo is
    		// called on the event.
    		event.resetThrowableInfo();
    	}
    	jEvent.setMessage(event.getMessage().toString());    	    	    
    	try {
			return mapper.writeValueAsString(jEvent);
		} catch (JsonProcessingException e) {
			// A serialization failure prints its stack trace and yields an empty string instead of
			// throwing.
			e.printStackTrace();
		}
		return "";
    }

    // --------------------------------------------------------------------------------------------
    public boolean ignoresThrowable() {
    	return true; 
    }

    // --------------------------------------------------------------------------------------------
    public void activateOptions() {
    }
    
}
