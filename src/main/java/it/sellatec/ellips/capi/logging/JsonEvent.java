/*
 * Plain data holder for one log event with no logic beyond its getter and setter pairs. A field
 * left null is missing from the JSON, as EllipsLoggerTest checks for clinetIp, correlationId and
 * stack_trace.
 */
package it.sellatec.ellips.capi.logging;

import java.util.Date;

/**
 * One event as JsonLayout writes it. The property names are the JSON field names.
 */
public class JsonEvent {
	private String application;
	/**
	 * The registered logger name, e.g. "json" for a logger created as createLogger("json", ...).
	 */
	private String logger_name;
	/**
	 * Level name as text, e.g. "ERROR".
	 */
	private String level;
	private String thread_name;
	private Date timestamp;
	/**
	 * Caller location in the form class.method(File.java:line), the frame that called the logger.
	 */
	private String codeInfo;
	private String message;
	/**
	 * Printed throwable, starting with the class and message, e.g.
	 * "java.lang.IllegalArgumentException: bad input". It stays null for an event without a
	 * throwable.
	 */
	private String stack_trace;
	/**
	 * Taken from the AdditionalLogInfo set through StatisticsInfoUtils when the event is logged.
	 * It is null once that info is cleared, so a later plain event has no correlationId.
	 */
	private String correlationId;
	private String clinetId;
	private String clinetIp;
	/**
	 * Boxed so it can stay null and be left out, where a primitive would always read 0.
	 */
	private Long totalTime;
	private String loggedUser;
	private String targetUser;
	private String metrics;

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public String getApplication() { return application; }
	public void setApplication(String application) { this.application = application; }

	public String getLogger_name() { return logger_name; }
	public void setLogger_name(String logger_name) { this.logger_name = logger_name; }

	public String getLevel() { return level; }
	public void setLevel(String level) { this.level = level; }

	public String getThread_name() { return thread_name; }
	public void setThread_name(String thread_name) { this.thread_name = thread_name; }

	public Date getTimestamp() { return timestamp; }
	public void setTimestamp(Date timestamp) { this.timestamp = timestamp; }

	public String getCodeInfo() { return codeInfo; }
	public void setCodeInfo(String codeInfo) { this.codeInfo = codeInfo; }

	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }

	public String getStack_trace() { return stack_trace; }
	public void setStack_trace(String stack_trace) { this.stack_trace = stack_trace; }

	// ---------------------------------------------------------------------------------------------------------------------------------------------------
	public String getCorrelationId() { return correlationId; }
	public void setCorrelationId(String correlationId) { this.correlationId = correlationId; }

	public String getClinetId() { return clinetId; }
	public void setClinetId(String clinetId) { this.clinetId = clinetId; }

	public String getClinetIp() { return clinetIp; }
	public void setClinetIp(String clinetIp) { this.clinetIp = clinetIp; }

	public Long getTotalTime() { return totalTime; }
	public void setTotalTime(Long totalTime) { this.totalTime = totalTime; }

	public String getLoggedUser() { return loggedUser; }
	public void setLoggedUser(String loggedUser) { this.loggedUser = loggedUser; }

	public String getTargetUser() { return targetUser; }
	public void setTargetUser(String targetUser) { this.targetUser = targetUser; }

	public String getMetrics() { return metrics; }
	public void setMetrics(String metrics) { this.metrics = metrics; }
}
