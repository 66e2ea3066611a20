/*
 * Logback appender that hands every event it receives to a Google Cloud Logging writer. The writer
 * is built once per appender from three system properties, each with a default.
 */
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import implementations.GoogleCloudLogger;

import interfaces.IGoogleCloudLogger;

public class GoogleCloudLogAppender extends AppenderBase<ILoggingEvent> {

    /**
     * Runs during construction, so the properties are read then, and setting them later does not
     * change this instance.
     */
    private final IGoogleCloudLogger googleCloudLogger =
            new GoogleCloudLogger(getResourceName(), getServiceName(), getCredentialsFileName());

    @Override
    protected void append(ILoggingEvent event) {
        googleCloudLogger.addLog(event);
    }

    public String getResourceName() {
        return System.getProperty("GOOGLE_CLOUD_LOGGING_RESOURCE_NAME", "global");
    }

    public String getServiceName() {
        return System.getProperty("GOOGLE_CLOUD_LOGGING_SERVICE_NAME", "services");
    }

    public String getCredentialsFileName() {
        return System.getProperty("GOOGLE_CLOUD_LOGGING_CREDENTIALS_FILE_NAME",
                "google_cloud_logging_sa.json");
    }
}
