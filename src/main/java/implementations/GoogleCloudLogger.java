/*
 * Turns Logback events into Google Cloud Logging entries and writes each one at once. The
 * constructor stores the resource type, log name and credentials file, builds the
 * level-to-severity table, then creates the client. addLog uses all of these for each event and
 * makes one write call per event.
 */
package implementations;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;

import com.google.auth.oauth2.GoogleCredentials;
import com.google.cloud.MonitoredResource;
import com.google.cloud.logging.LogEntry;
import com.google.cloud.logging.Logging;
import com.google.cloud.logging.LoggingOptions;
import com.google.cloud.logging.Payload;
import com.google.cloud.logging.Severity;

import interfaces.IGoogleCloudLogger;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public class GoogleCloudLogger implements IGoogleCloudLogger {

    private final String serviceName;
    private final String resourceName;
    private final String credentialsFileName;

    private final Map<Level, Severity> logTypeMapping;

    /**
     * Set once by createLoggerInstance during construction, and addLog relies on it being
     * non-null.
     */
    private Logging cloudLogger;

    public GoogleCloudLogger(
            String resourceName,
            String serviceName,
            String credentialsFileName
    ) {
        this.serviceName = serviceName;
        this.resourceName = resourceName;
        this.credentialsFileName = credentialsFileName;
        // Levels absent here, such as ALL or OFF, get Severity.DEFAULT from getLogType.
        this.logTypeMapping = Map.of(
                Level.INFO, Severity.INFO,
                Level.TRACE, Severity.DEBUG,
                Level.DEBUG, Severity.DEBUG,
                Level.WARN, Severity.WARNING,
                Level.ERROR, Severity.ERROR
        );
        // Must come after the fields are assigned, because it reads credentialsFileName.
        createLoggerInstance();
    }

    private Severity getLogType(ILoggingEvent event) {
        return logTypeMapping.getOrDefault(event.getLevel(), Severity.DEFAULT);
    }

    private void createLoggerInstance() {
        try {
            // Loads from the classpath root, so the default name becomes
            // /google_cloud_logging_sa.json. getResourceAsStream returns null for a missing file,
            // and the NullPointerException catch below covers that path.
            GoogleCredentials credentials = GoogleCredentials.fromStream(
                    this.getClass().getResourceAsStream(String.format("/%s", credentialsFileName))
            );

            cloudLogger = LoggingOptions.newBuilder().setCredentials(credentials).build().getService();

        } catch (IOException | NullPointerException e) {
            // Credentials file missing or unreadable: fall back to the default options
            cloudLogger = LoggingOptions.getDefaultInstance().getService();
        }
    }

    /**
     * Puts the logger name under module and the formatted message in a JSON payload.
     * String.valueOf turns a null message into the text "null" instead of a Map.of failure, and
     * WARN, for example, becomes Severity.WARNING.
     */
    @Override
    public void addLog(ILoggingEvent event) {
        // Map.of rejects null values, so a null logger name throws NullPointerException here.
        LogEntry entry = LogEntry.newBuilder(Payload.JsonPayload.of(Map.of(
                        "module", event.getLoggerName(),
                        "message", String.valueOf(event.getFormattedMessage()))
                ))
                .setResource(MonitoredResource.newBuilder(resourceName).build())
                .setLogName(serviceName)
                .setSeverity(getLogType(event))
                .build();
        cloudLogger.write(Collections.singleton(entry));
    }
}
