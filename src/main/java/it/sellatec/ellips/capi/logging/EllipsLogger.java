/*
 * Formats log messages on the calling thread and queues the finished strings, and one daemon
 * worker thread per logger takes them from the queue and writes them out. For each entry, the
 * worker first applies whichever rolling policies the config enables (size, elapsed time, calendar
 * day), then writes to the configured file and/or standard output. The constructor fills in
 * defaults, picks the layout once and starts the worker. A later update swaps only the config. The
 * messageQueue is the only hand-off between callers and the worker; the rolling timestamps are
 * read and reset on the worker thread. Every level method drops the message unless its level is
 * enabled and the worker is alive and not interrupted; only rawLog skips both checks.
 */
package it.sellatec.ellips.capi.logging;

import esecurity.statistics.utils.AdditionalLogInfo;
import esecurity.statistics.utils.StatisticsInfoUtils;

import it.sellatec.ellips.capi.logging.log4j.Category;
import it.sellatec.ellips.capi.logging.log4j.Layout;
import it.sellatec.ellips.capi.logging.log4j.Level;
import it.sellatec.ellips.capi.logging.log4j.Logger;
import it.sellatec.ellips.capi.logging.log4j.PatternLayout;
import it.sellatec.ellips.capi.logging.log4j.spi.LoggingEvent;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Marker;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;
import org.slf4j.spi.LocationAwareLogger;

/**
 * Logger class with a relatively simple usage.
 * Provides configurable, rolling log file with configurable output format.
 */
public class EllipsLogger extends MarkerIgnoringBase implements LocationAwareLogger, Serializable
{
    /**
     * Used when the constructor gets a null or empty pattern; it has no effect when the output
     * format is JSON, because a JsonLayout is built instead.
     */
    public static final String DEFAULT_LOG_PATTERN = "%d [%t] [%p] %C{1}.%M(%F:%L) - %m%n";
    
    /**
     * Chosen once in the constructor as either a JsonLayout or a PatternLayout from the config's
     * output format; update replaces the config but never this layout, and format calls on it are
     * serialized on this logger.
     */
    protected Layout pattern;       
    /**
     * Threshold read by every is*Enabled check; setLevel keeps log4jLevel in step with it.
     */
    protected LoggerLevel level;
    
    /**
     * Event level used by applyPatternLayout when the caller passes no event level.
     */
    protected Level log4jLevel;
    
    protected LoggerConfig config;
    /**
     * Set to true whenever a null config is replaced by a fresh LoggerConfig.
     */
    protected boolean defaultConfig;
    
    /**
     * Unbounded, so offer never rejects an entry; the logging methods and rawLog put entries in,
     * and the worker thread alone takes them out.
     */
    protected LinkedBlockingQueue<String> messageQueue;
    
    protected Thread loggingThread;
    /**
     * A System.nanoTime reading taken at start or at the last time-based roll; only the difference
     * from a later reading is meaningful.
     */
    protected Long lastRollingTime;
    /**
     * Only its day of year is compared with today's, not its year; the worker resets it to the log
     * file's last-modified time when it starts.
     */
    protected Calendar lastDateRolling = Calendar.getInstance();
    
    protected Category category;
    
    /**
     * Defaults: a null config becomes a new LoggerConfig marked as default, a null or empty
     * pattern becomes DEFAULT_LOG_PATTERN, and a null level becomes INFO. this.config must be
     * assigned before startLogging, because the worker reads the field on every message.
     */
    protected EllipsLogger(String name, String pattern, LoggerLevel level, LoggerConfig config)
    {
        if(config == null)
        {
            config = new LoggerConfig();
            defaultConfig = true;
        }
        else
        {
            defaultConfig = false;
        }
        
        if(pattern == null || pattern.isEmpty())
        {
            pattern = DEFAULT_LOG_PATTERN;
        }
        
        if(level == null)
        {
            level = LoggerLevel.INFO;
        }
        
        // The name is inherited from the SLF4J base class; the Category with the same name goes
        // into each LoggingEvent.
        this.name = name;
        category = Logger.getLogger(name);
                
        messageQueue = new LinkedBlockingQueue<>();
        
        // Reads the output format from the local argument, since the field is not yet assigned at
        // this point.
        if(config.getOutputFormat().equals(LoggerConfig.OUT_FORMAT_JSON))
            this.pattern = new JsonLayout(name);
        else
            this.pattern = new PatternLayout(pattern);
        
        this.level = level;
        setLog4jLevel(level);
        
        this.config = config;
        
        // Stays 0 unless startLogging finds time rolling enabled.
        lastRollingTime = 0L;
        loggingThread = null;
        
        startLogging();
    }
    
    // Start logging
    protected void startLogging()
    {
        // Nothing to do while a live, uninterrupted worker exists.
        if(isLogging())
            return;
        
        // The time-rolling window is measured from the moment logging starts.
        if(config.isTimeRollingEnabled())
        {
            lastRollingTime = System.nanoTime();
        }
        
        // An ended thread cannot be started again, so a new one takes its place.
        if(loggingThread == null || loggingThread.getState() == Thread.State.TERMINATED)
        {        
            loggingThread = new Thread(new Runnable() {
                @Override
                public void run()
                {
                    // Holds the entry being handled so an interruption can put it back; it is
                    // cleared only after a successful write.
                    String message = "";
                    
                    // Seeds the daily baseline from the file's last-modified time, so a file last
                    // written on an earlier day is rolled on the first message after start.
                    if(config.isFileAppenderSet() && config.isDailyRollingEnable())
                    {
                        long lastModified = config.getFileAppender().lastModified();
                        
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(lastModified);
                        lastDateRolling = cal;
                    }
                    
                    // Thread.interrupted also clears the interrupt flag when it reads it.
                    while(!Thread.interrupted()) 
                    {
                        try 
                        {
                            // Wait until a message is present
                            message = messageQueue.take();
                            
                            // Rolling runs before the write, so the message that triggers a roll
                            // is the first one written to the fresh file.
                            if(config.isSpaceRollingEnabled())
                                doFixedWindowRollingPolicy();
                            
                            if(config.isTimeRollingEnabled())
                                doTimeBasedRollingPolicy();
                            
                            if (config.isDailyRollingEnable())
                                doDailyRollingPolicy();

                            // File and console are independent; with both set, each message goes
                            // to both.
                            if(config.isFileAppenderSet())
                                EllipsLoggerFactory.writeToFileAppender(config.getFileAppender().getAbsolutePath(), message, Charset.forName(config.getCharset()));
                            
                            if(config.isConsoleAppenderSet())
                                System.out.println(message);
                            
                            message = "";
                        }
                        catch (InterruptedException ex)
                        {
                            // Will skip writing current message, but 
                            // the current message will be saved for future use
                            System.out.println("Logger interruption done: " + name + " logger");
                            // The entry goes back to the tail of the queue, behind any entries
                            // already waiting.
                            if(!message.isEmpty())
                                messageQueue.offer(message);
                        }
                        catch (Throwable ex)
                        {
                            // Any other failure, in rolling or in writing, is printed to standard
                            // error and the loop goes on; the current entry is not re-queued.
                            if(ex.getMessage() != null)
                                System.err.println("Error " + ex.getMessage());
                            
                            ex.printStackTrace(System.err); 
                        }
                    }        
                }
            });
            
            // As a daemon, the worker does not keep the JVM running at exit.
            loggingThread.setDaemon(true);
        }
        
        // Starts only a freshly created thread; calling start on a thread that has already run
        // would throw.
        if(loggingThread.getState() == Thread.State.NEW)
            loggingThread.start();
    }
    
    // Update the log configuration
    protected void update(LoggerConfig config) throws InterruptedException
    {
        // Keeps the current level.
        update(config, null);
    }
    
    // Update the logger configuration
    protected void update(LoggerConfig config, LoggerLevel level) throws InterruptedException
    {
        // Replaces only the config; the layout chosen at construction stays. The worker reads the
        // field on each message, so the new settings apply from the next message on.
        if(config == null)
        {
            config = new LoggerConfig();
            defaultConfig = true;
        }
            
        this.config = config;
        
        if(level != null)
            setLevel(level);
    }
    
    @Override
    public String getName()
    {
        return name;
    }
    
    public boolean isDefaultConfig()
    {
        return defaultConfig;
    }
    
    public void setDefaultConfig(boolean defaultConfig)
    {
        this.defaultConfig = defaultConfig;
    }
    
    public LoggerLevel getLevel()
    {
        return level;
    }
    
    public void setLevel(LoggerLevel level)
    {
        this.level = level;
        setLog4jLevel(level);
    }
    
    /**
     * Returns an empty string when the layout is JSON or any other non-PatternLayout.
     */
    public String getMessagePattern()
    {
        if(pattern instanceof PatternLayout)
            return ((PatternLayout) pattern).getConversionPattern();
        else
            return "";
    }
    
    public LoggerConfig getConfig()
    {
        return config;
    }
    
    /**
     * Each of these config queries prints to standard error and throws IOException when config is
     * null, instead of returning false.
     */
    public boolean isFileAppenderSet() throws IOException
    {
        if(config == null)
        {
            System.err.println("Null configuration");
            throw new IOException("Null config");
        }
        
        return config.isFileAppenderSet();
    }
    
    public boolean isConsoleAppenderSet() throws IOException
    {
        if(config == null)
        {
            System.err.println("Null configuration");
            throw new IOException("Null config");
        }
        
        return config.isConsoleAppenderSet();
    }
    
    public boolean isSpaceRollingEnabled() throws IOException
    {
        if(config == null)
        {
            System.err.println("Null configuration!");
            throw new IOException("Null config"); 
        }
        
        return config.isSpaceRollingEnabled();
    }
    
    public boolean isTimeRollingEnabled() throws IOException
    {
        if(config == null)
        {
            System.err.println("Null configuration!");
            throw new IOException("Null config"); 
        }
        
        return config.isTimeRollingEnabled();
    }

    public boolean isDailyRollingEnabled() throws IOException
    {
        if (config == null)
        {
            System.err.println("Null configuration!");
            throw new IOException("Null config");
        }

        return config.isDailyRollingEnable();
    }
    
    // Is the thread active ?
    public boolean isLogging()
    {
        // Every level method checks this gate, so while it returns false their messages are
        // dropped without notice.
        if(loggingThread == null)
            return false;       
                
        return loggingThread.isAlive() && !loggingThread.isInterrupted();
    }
    
    // Set the logger level for log4j since the basic layout class
    // needs a logging level
    protected void setLog4jLevel(LoggerLevel loggerLevel) 
    {   
        log4jLevel = logLevel2Log4j(loggerLevel);
    }
    
    /**
     * Both a null level and NONE map to OFF; for example, WARN maps to Level.WARN.
     */
    protected Level logLevel2Log4j(LoggerLevel loggerLevel)
    {
        Level curLog4JLevel = Level.OFF;
        
        if(loggerLevel == null)         
            return curLog4JLevel;                    
        
        if(loggerLevel == LoggerLevel.TRACE)
            curLog4JLevel = Level.TRACE;
        else if(loggerLevel == LoggerLevel.DEBUG)
            curLog4JLevel = Level.DEBUG;
        else if (loggerLevel == LoggerLevel.INFO)
            curLog4JLevel = Level.INFO;
        else if (loggerLevel == LoggerLevel.WARN)
            curLog4JLevel = Level.WARN;
        else if (loggerLevel == LoggerLevel.ERROR)
            curLog4JLevel = Level.ERROR;
        else if(loggerLevel == LoggerLevel.NONE)
            curLog4JLevel = Level.OFF; 
        
        return curLog4JLevel;
    }
    
    // Apply the listed format to a message
    // Always used internally
    protected String applyPatternLayout(String message, Throwable exception)
    {
        // Both protected overloads name this class as the event's caller FQCN; log(...) is the
        // only path that passes a caller-supplied one.
        return applyPatternLayout(message, exception, EllipsLogger.class.getName(), null);
    }
    
    // Apply the listed format to a message
    // Always used internally
    protected String applyPatternLayout(String message, Throwable exception, LoggerLevel eventLevel)
    {
        return applyPatternLayout(message, exception, EllipsLogger.class.getName(), eventLevel);
    }
    
    // Apply the listed format to a message
    // Always used internally
    private String applyPatternLayout(String message, Throwable exception, String callerFQCN, LoggerLevel eventLevel)
    {
        // A null message is formatted as an empty one.
        if(message == null)
        {
            message = "";
        }

        // For non-JSON output, prefixes the message with "<correlationId> - " when
        // StatisticsInfoUtils provides a non-empty correlation id; JSON output never gets this
        // prefix.
        if (!config.getOutputFormat().equals(LoggerConfig.OUT_FORMAT_JSON))
        {
            AdditionalLogInfo additionalLogInfo = StatisticsInfoUtils.getAdditionalInfo();
            if (additionalLogInfo != null && additionalLogInfo.getCorrelationId() != null && !additionalLogInfo.getCorrelationId().isEmpty())
                message = additionalLogInfo.getCorrelationId() + " - " + message;
        }
        
        // Without a layout, the message, prefix included, is returned unformatted.
        if(pattern == null)
        {
            return message;
        }
        
        Level currentLevel = log4jLevel;
        
        // A per-event level wins over the logger's own level, so a warn call on a TRACE logger is
        // recorded at WARN.
        if(eventLevel != null)
            currentLevel = logLevel2Log4j(eventLevel); 
        
        // For non-JSON error output, append the stack trace to the message
        if (eventLevel == LoggerLevel.ERROR && exception != null && ! config.getOutputFormat().equals(LoggerConfig.OUT_FORMAT_JSON))
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);

            exception.printStackTrace(pw);
            message = String.format("%s\r\n%s", message, sw.toString());
        }
        
        LoggingEvent evt = new LoggingEvent(callerFQCN, category, currentLevel, message, exception);
        
        String formatted = "";
        
        // Synchronized operation
        synchronized(this)
        {
            formatted = pattern.format(evt);
        }
        
        return formatted;        
    }
    
    // Rolling policy based on file space    
    protected boolean doFixedWindowRollingPolicy() throws IOException
    {
        // Size is converted to megabytes: with a space limit of 10, a file of 10,485,760 bytes
        // gives 10.0, which is not below 10, so it rolls.
        if(!config.isFileAppenderSet() || !config.isSpaceRollingEnabled())
            return false;        
        
        double fileSizeMB = config.getFileAppender().length() / (1024.0  * 1024.0);
        
        if(fileSizeMB < config.getSpaceRolling())
            return false;
        
        // Synchronized operation
        synchronized(config.getFileAppender())
        {
            fileSizeMB = config.getFileAppender().length() / (1024.0  * 1024.0);

            if(fileSizeMB < config.getSpaceRolling())
                return false;

            String appenderFolder = config.getFileAppender().getParent() + File.separator;
            String activeFileName = config.getFileAppender().getName();
            
            // Splits "app.log" into "app" and ".log"; a name whose only dot is its first
            // character, such as ".log", keeps the whole name with no extension.
            int lastDot = activeFileName.lastIndexOf('.');
            String name = activeFileName;
            String ext = "";
            if(lastDot > 0)
            {
                name = activeFileName.substring(0, lastDot);
                ext = activeFileName.substring(lastDot);
            }
                                    
            String fileNamePattern = String.format("%s%s", appenderFolder, name);
            String extFormat = "";
            
            // When compression is on, the backup's extension is the original extension followed by
            // the config's zip extension.
            if(config.isRollingCompressed())
                extFormat = String.format("%s%s", ext, config.getZipExt());
            else
                extFormat = String.format("%s", ext);            
            
            // This call passes the whole config, while the time and daily policies pass the file's
            // absolute path.
            EllipsLoggerFactory.backupFileAppender(config, fileNamePattern, extFormat, config.isRollingCompressed());
            
            return true;            
        }
    }
    
    // Rolling policy based on time    
    protected boolean doTimeBasedRollingPolicy() throws IOException
    {
        if(!config.isFileAppenderSet() || !config.isTimeRollingEnabled())
            return false;
        
        long curTime = System.nanoTime();
        // Elapsed milliseconds since the last roll: with a limit of 60000, a gap of 61 seconds
        // gives 61000 and triggers a roll.
        long duration = (curTime - lastRollingTime)/1000000L;
        
        if(duration < config.getTimeRolling())
            return false;
        
        // Synchronized operation
        synchronized(lastRollingTime)
        {
            curTime = System.nanoTime();
            duration = (curTime - lastRollingTime)/1000000L;
            
            if(duration < config.getTimeRolling())
                return false;
            
            // The backup is stamped with the current time, formatted with the config's
            // time-rolling pattern.
            SimpleDateFormat sdf = new SimpleDateFormat(config.getTimeRollingPattern());
            String formattedDate = sdf.format(new Date());
            
            String appenderFolder = config.getFileAppender().getParent() + File.separator;
            String activeFileName = config.getFileAppender().getName();
            
            int lastDot = activeFileName.lastIndexOf('.');
            String name = activeFileName;
            String ext = "";
            if(lastDot > 0)
            {
                name = activeFileName.substring(0, lastDot);
                ext = activeFileName.substring(lastDot);
            }
            
            String extFormat = "";
            
            if(config.isRollingCompressed())
                extFormat = String.format("%s%s", ext, config.getZipExt());
            else
                extFormat = String.format("%s", ext);            
            
            // Gives names like "<folder>/app-<date>" plus the extension.
            String fileNamePattern = String.format("%s%s-%s", appenderFolder, name, formattedDate);
            
            EllipsLoggerFactory.backupFileAppender(config.getFileAppender().getAbsolutePath(), fileNamePattern, extFormat, config.isRollingCompressed());

            // Resets the window from the nanoTime taken just before the roll.
            lastRollingTime = curTime;
            return true;            
        }
    }

    protected boolean doDailyRollingPolicy() throws IOException
    {
        if(!config.isFileAppenderSet() || !config.isDailyRollingEnable())
            return false;
        
        Calendar currentDate = Calendar.getInstance();
        
        // Cheap check outside the lock: the same day of year means no roll.
        if(lastDateRolling.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR))
            return false;
        
        synchronized(lastDateRolling)
        {
            if(lastDateRolling.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR))
                return false;
            
            SimpleDateFormat sdf = new SimpleDateFormat(config.getDailyRollingPattern());
            // Uses the baseline date, not today, so the backup made on the first message of a new
            // day is named after the day it holds.
            String formattedDate = sdf.format(lastDateRolling.getTime());
            
            String appenderFolder = config.getFileAppender().getParent() + File.separator;
            String activeFileName = config.getFileAppender().getName();
            
            int lastDot = activeFileName.lastIndexOf('.');
            String name = activeFileName;
            String ext = "";
            if (lastDot > 0)
            {
                name = activeFileName.substring(0, lastDot);
                ext = activeFileName.substring(lastDot);
            }
            
            String extFormat = "";
            
            if(config.isRollingCompressed())
                extFormat = String.format("%s%s", ext, config.getZipExt());
            else
                extFormat = String.format("%s", ext);            
            
            String fileNamePattern = String.format("%s%s-%s", appenderFolder, name, formattedDate);
            
            File zipFile = new File(fileNamePattern + extFormat);
            
            // Do not overwrite an existing backup of the same day
            if (!zipFile.exists())
                EllipsLoggerFactory.backupFileAppender(config.getFileAppender().getAbsolutePath(), fileNamePattern, extFormat, config.isRollingCompressed());
            
            lastDateRolling = currentDate;
            
            return true;            
        }
    }
    
    /**
     * Returns true to suppress a debug message. With no debug packages configured nothing is
     * suppressed; otherwise only callers matching an entry get through.
     */
    protected boolean isDebugFilteredByPackage()
    {
        LinkedList<String> debugPackages = config.getDebugPackages();
        
        if(debugPackages == null || debugPackages.size() == 0)
            return false;
        
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

        // With the usual frame order, index 0 is getStackTrace, 1 is this method, 2 is the debug
        // method and 3 is its caller.
        if(stackTraceElements.length < 4 || stackTraceElements[3] == null)
            return false;        
        
        LinkedList<String> ignored = config.getIgnoredInStackTrace();
        int callerIndex = 3;
        
        // Walks upward past frames whose class exactly matches an ignored name; if every frame is
        // ignored, index 3 is used.
        if(ignored != null && ignored.size() > 0)
        {
            for(int iStack = callerIndex; iStack < stackTraceElements.length; iStack++)
            {
                boolean isACaller = true;
                
                for(int iIgnore = 0; iIgnore < ignored.size(); iIgnore++)
                {
                    if(stackTraceElements[iStack].getClassName().equals(ignored.get(iIgnore)))
                    {
                        isACaller = false;
                        break;
                    }
                }
                
                if(isACaller)
                {
                    callerIndex = iStack;
                    break;
                }
            }
        }
        
        String callerFullName = stackTraceElements[callerIndex].getClassName();
                    
        for(int iPack = 0; iPack < debugPackages.size(); iPack++)
        {
            // Exact class name check
            if(callerFullName.equals(debugPackages.get(iPack)))
                return false;
            
            // If the debug package has a wildcard
            if(debugPackages.get(iPack).endsWith("*"))
            {
                // Removes every asterisk, so "com.foo.*" becomes the prefix "com.foo." and matches
                // classes in subpackages as well.
                String basePack = debugPackages.get(iPack).replace("*", "");
                
                // Only check the base package, ended with asterisk 
                if(callerFullName.startsWith(basePack))
                    return false;
            }
            else // Check exact package name (non recursive)
            {

                // Get package name
                String callerPackage = callerFullName.substring(0, callerFullName.lastIndexOf("."));

                // Package check
                if(callerPackage.equals(debugPackages.get(iPack)))
                    return false;
            }
        }
            
        // No entry matched, so the message is suppressed.
        return true;
    }
        
    @Override
    public boolean isTraceEnabled()
    {
        // Levels nest from TRACE (most verbose) to ERROR, and NONE enables none of them; only a
        // TRACE logger records trace.
        return level == LoggerLevel.TRACE;
    }

    @Override
    public void trace(String msg)
    {
        // Each level method runs the cheap level check first, then the worker check; formatting
        // happens only for messages that will be queued.
        if(!isTraceEnabled())
            return;
        
        if(!isLogging())
            return;
        
        messageQueue.offer(applyPatternLayout(msg, null, LoggerLevel.TRACE));
    }

    @Override
    public void trace(String format, Object arg)
    {
        if(!isTraceEnabled())
            return;
        
        if(!isLogging())
            return;
        
        // For SLF4J "{}" substitution, a trailing Throwable argument is pulled out into
        // ft.getThrowable and passed on as the event's exception.
        FormattingTuple ft = MessageFormatter.format(format, arg);
        messageQueue.offer(applyPatternLayout(ft.getMessage(), ft.getThrowable(), LoggerLevel.TRACE));
    }

    @Override
    public void trace(String format, Object arg1, Object arg2)
    {
        if(!isTraceEnabled())
            return;
        
        if(!isLogging())
            return;
        
        FormattingTuple ft = MessageFormatter.format(format, arg1, arg2);
        messageQueue.offer(applyPatternLayout(ft.getMessage(), ft.getThrowable(), LoggerLevel.TRACE));
    }

    @Override
    public void trace(String format, Object... arguments)
    {
        if(!isTraceEnabled())
            return;
        
        if(!isLogging())
            return;
        
        FormattingTuple ft = MessageFormatter.arrayFormat(format, arguments);
        messageQueue.offer(applyPatternLayout(ft.getMessage(), ft.getThrowable(), LoggerLevel.TRACE));
    }

    @Override
    public void trace(String msg, Throwable t)
    {
        if(!isTraceEnabled())
            return;
        
        if(!isLogging())
            return;
        
        messageQueue.offer(applyPatternLayout(msg, t, LoggerLevel.TRACE));
    }

    @Override
    public boolean isDebugEnabled()
    {
        // A logger at TRACE or DEBUG records debug.
        return level == LoggerLevel.TRACE || level == LoggerLevel.DEBUG;
    }

    @Override
    public void debug(String msg)
    {
        if(!isDebugEnabled())
            return;
        
        if(!isLogging())
            return;
        
        // The package filter walks the stack, so every debug method runs it last, after the
        // cheaper checks.
        if(isDebugFilteredByPackage())
            return;
        
        messageQueue.offer(applyPatternLayout(msg, null, LoggerLevel.DEBUG));
    }

    @Override
    public void debug(String format, Object arg)
    {
        if(!isDebugEnabled())
            return;
        
        if(!isLogging())
            return;
        
        if(isDebugFilteredByPackage())
            return;
        
        FormattingTuple ft = MessageFormatter.format(format, arg);
        messageQueue.offer(applyPatternLayout(ft.getMessage(), ft.getThrowable(), LoggerLevel.DEBUG));
    }

    @Override
    public void debug(String format, Object arg1, Object arg2)
    {
        if(!isDebugEnabled())
            return;
        
        if(!isLogging())
            return;
        
        if(isDebugFilteredByPackage())
            return;
        
        FormattingTuple ft = MessageFormatter.format(format, arg1, arg2);
        messageQueue.offer(applyPatternLayout(ft.getMessage(), ft.getThrowable(), LoggerLevel.DEBUG));
    }

    @Override
    public void debug(String format, Object... arguments)
    {
        if(!isDebugEnabled())
            return;
        
        if(!isLogging())
            return;
        
        if(isDebugFilteredByPackage())
            return;
        
        FormattingTuple ft = MessageFormatter.arrayFormat(format, arguments);
        messageQueue.offer(applyPatternLayout(ft.getMessage(), ft.getThrowable(), LoggerLevel.DEBUG));
    }

    @Override
    public void debug(String msg, Throwable t)
    {
        if(!isDebugEnabled())
            return;
        
        if(!isLogging())
            return;
        
        if(isDebugFilteredByPackage())
            return;
        
        messageQueue.offer(applyPatternLayout(msg, t, LoggerLevel.DEBUG));
    }

    @Override
    public boolean isInfoEnabled()
    {
        // TRACE, DEBUG and INFO loggers record info.
        return level == LoggerLevel.TRACE || level == LoggerLevel.DEBUG || level == LoggerLevel.INFO;
    }

    @Override
    public void info(String msg)
    {
        if(!isInfoEnabled())
            return;
        
        if(!isLogging())
            return;
        
        messageQueue.offer(applyPatternLayout(msg, null, LoggerLevel.INFO));
    }

    @Override
    public void info(String format, Object arg)
    {
        if(!isInfoEnabled())
            return;
        
        if(!isLogging())
            return;
        
        FormattingTuple ft = MessageFormatter.format(format, arg);
        messageQueue.offer(applyPatternLayout(ft.getMessage(), ft.getThrowable(), LoggerLevel.INFO));
    }

    @Override
    public void info(String format, Object arg1, Object arg2)
    {
        if(!isInfoEnabled())
            return;
        
        if(!isLogging())
            return;
        
        FormattingTuple ft = MessageFormatter.format(format, arg1, arg2);
        messageQueue.offer(applyPatternLayout(ft.getMessage(), ft.getThrowable(), LoggerLevel.INFO));
    }

    @Override
    public void info(String format, Object... argArray)
    {
        if(!isInfoEnabled())
            return;
        
        if(!isLogging())
            return;
        
        FormattingTuple ft = MessageFormatter.arrayFormat(format, argArray);
        messageQueue.offer(applyPatternLayout(ft.getMessage(), ft.getThrowable(), LoggerLevel.INFO));
    }

    @Override
    public void info(String msg, Throwable t)
    {
        if(!isInfoEnabled())
            return;
        
        if(!isLogging())
            return;
        
        messageQueue.offer(applyPatternLayout(msg, t, LoggerLevel.INFO));
    }

    @Override
    public boolean isWarnEnabled()
    {
        // Every level except ERROR and NONE records warn.
        return level == LoggerLevel.TRACE || level == LoggerLevel.DEBUG || level == LoggerLevel.INFO || level == LoggerLevel.WARN;
    }

    @Override
    public void warn(String msg)
    {
        if(!isWarnEnabled())
            return;
        
        if(!isLogging())
            return;
        
        messageQueue.offer(applyPatternLayout(msg, null, LoggerLevel.WARN));
    }

    @Override
    public void warn(String format, Object arg)
    {
        if(!isWarnEnabled())
            return;
        
        if(!isLogging())
            return;
        
        FormattingTuple ft = MessageFormatter.format(format, arg);
        messageQueue.offer(applyPatternLayout(ft.getMessage(), ft.getThrowable(), LoggerLevel.WARN));
    }

    @Override
    public void warn(String format, Object arg1, Object arg2)
    {
        if(!isWarnEnabled())
            return;
        
        if(!isLogging())
            return;
        
        FormattingTuple ft = MessageFormatter.format(format, arg1, arg2);
        messageQueue.offer(applyPatternLayout(ft.getMessage(), ft.getThrowable(), LoggerLevel.WARN));
    }

    @Override
    public void warn(String format, Object... argArray)
    {
        if(!isWarnEnabled())
            return;
        
        if(!isLogging())
            return;
        
        FormattingTuple ft = MessageFormatter.arrayFormat(format, argArray);
        messageQueue.offer(applyPatternLayout(ft.getMessage(), ft.getThrowable(), LoggerLevel.WARN));
    }

    @Override
    public void warn(String msg, Throwable t)
    {
        if(!isWarnEnabled())
            return;
        
        if(!isLogging())
            return;
        
        messageQueue.offer(applyPatternLayout(msg, t, LoggerLevel.WARN));
    }

    @Override
    public boolean isErrorEnabled()
    {
        // Every level except NONE records error.
        return level == LoggerLevel.TRACE || level == LoggerLevel.DEBUG || level == LoggerLevel.INFO || level == LoggerLevel.WARN || level == LoggerLevel.ERROR;
    }

    @Override
    public void error(String msg)
    {
        if(!isErrorEnabled())
            return;
        
        if(!isLogging())
            return;
        
        messageQueue.offer(applyPatternLayout(msg, null, LoggerLevel.ERROR));
    }

    @Override
    public void error(String format, Object arg)
    {
        if(!isErrorEnabled())
            return;
        
        if(!isLogging())
            return;
        
        FormattingTuple ft = MessageFormatter.format(format, arg);
        messageQueue.offer(applyPatternLayout(ft.getMessage(), ft.getThrowable(), LoggerLevel.ERROR));
    }

    @Override
    public void error(String format, Object arg1, Object arg2)
    {
        if(!isErrorEnabled())
            return;
        
        if(!isLogging())
            return;
        
        FormattingTuple ft = MessageFormatter.format(format, arg1, arg2);
        messageQueue.offer(applyPatternLayout(ft.getMessage(), ft.getThrowable(), LoggerLevel.ERROR));
    }

    @Override
    public void error(String format, Object... argArray)
    {
        if(!isErrorEnabled())
            return;
        
        if(!isLogging())
            return;
        
        FormattingTuple ft = MessageFormatter.arrayFormat(format, argArray);
        messageQueue.offer(applyPatternLayout(ft.getMessage(), ft.getThrowable(), LoggerLevel.ERROR));
    }

    @Override
    public void error(String msg, Throwable t)
    {
        if(!isErrorEnabled())
            return;
        
        if(!isLogging())
            return;
        
        messageQueue.offer(applyPatternLayout(msg, t, LoggerLevel.ERROR));
    }

    @Override
    public void log(Marker marker, String callerFQCN, int level, String msg, Object[] argArray, Throwable t)
    {
        // Entry point for SLF4J bridges: the marker is ignored, the caller's FQCN is passed to the
        // layout, and an unknown level int drops the message.
        LoggerLevel eventLevel = LoggerLevel.NONE;
        
        switch (level)
        {
            case LocationAwareLogger.TRACE_INT:
                if(!isTraceEnabled())
                    return;
                
                eventLevel = LoggerLevel.TRACE;
                break;
            case LocationAwareLogger.DEBUG_INT:
                if(!isDebugEnabled())
                    return;
                
                eventLevel = LoggerLevel.DEBUG;
                break;
            case LocationAwareLogger.INFO_INT:
                if(!isInfoEnabled())
                    return;
                
                eventLevel = LoggerLevel.INFO;
                break;
            case LocationAwareLogger.WARN_INT:
                if(!isWarnEnabled())
                    return;
                
                eventLevel = LoggerLevel.WARN;
                break;
            case LocationAwareLogger.ERROR_INT:
                if(!isErrorEnabled())
                    return;
                
                eventLevel = LoggerLevel.ERROR;
                break;
            default: return;
        }
        
        if(!isLogging())
            return;
        
        // This path does not apply the debug package filter, and it uses the explicit Throwable t
        // rather than any Throwable taken from the arguments.
        messageQueue.offer(applyPatternLayout(MessageFormatter.arrayFormat(msg, argArray).getMessage(), t, callerFQCN, eventLevel));
    }
    
    public void logAtLoggerLevel(String msg)
    {
        // Logs at the most verbose level the logger enables, which is its configured level: a WARN
        // logger sends the message to warn, and a NONE logger drops it.
        if(isTraceEnabled())
        {
            trace(msg);
        }
        else if(isDebugEnabled())
        {
            debug(msg);
        }
        else if(isInfoEnabled())
        {
            info(msg);
        }
        else if(isWarnEnabled())
        {
            warn(msg);
        }
        else if(isErrorEnabled())
        {
            error(msg);
        }
    }
    
    public void rawLog(String rawLog)
    {
        // Queues the string as given, with no level check, no worker check and no layout; it is
        // written out unchanged whenever the worker takes it.
        messageQueue.offer(rawLog);
    }
}
