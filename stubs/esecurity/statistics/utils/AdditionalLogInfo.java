/*
 * Stand-in for the outside esecurity statistics library, which can't be had here: a plain holder
 * of the request values that the logging library reads. Not part of the library's jar contract.
 */
package esecurity.statistics.utils;

public class AdditionalLogInfo {
	private String metrics;
	private String clinetId;
	private String clinetIp;
	private String correlationId;
	private Long totalTime;
	private String loggedUser;
	private String targetUser;

	public String getMetrics() { return metrics; }
	public void setMetrics(String metrics) { this.metrics = metrics; }

	public String getClinetId() { return clinetId; }
	public void setClinetId(String clinetId) { this.clinetId = clinetId; }

	public String getClinetIp() { return clinetIp; }
	public void setClinetIp(String clinetIp) { this.clinetIp = clinetIp; }

	public String getCorrelationId() { return correlationId; }
	public void setCorrelationId(String correlationId) { this.correlationId = correlationId; }

	public Long getTotalTime() { return totalTime; }
	public void setTotalTime(Long totalTime) { this.totalTime = totalTime; }

	public String getLoggedUser() { return loggedUser; }
	public void setLoggedUser(String loggedUser) { this.loggedUser = loggedUser; }

	public String getTargetUser() { return targetUser; }
	public void setTargetUser(String targetUser) { this.targetUser = targetUser; }
}
