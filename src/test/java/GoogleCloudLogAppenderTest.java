import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.LoggingEvent;

import com.google.logging.v2.LogEntry;
import com.google.protobuf.Value;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class GoogleCloudLogAppenderTest {

    @BeforeAll
    static void startStandIn() throws Exception {
        CloudLoggingStandIn.start();
    }

    private static String field(LogEntry entry, String name) {
        return entry.getJsonPayload().getFieldsOrDefault(name, Value.getDefaultInstance()).getStringValue();
    }

    /**
     * Each poll waits up to 30 seconds; a timeout gives null, field then throws, and the test
     * fails instead of looping.
     */
    private static LogEntry next(String module) throws InterruptedException {
        LogEntry entry;
        do {
            entry = CloudLoggingStandIn.ENTRIES.poll(30, TimeUnit.SECONDS);
        } while (!module.equals(field(entry, "module")));
        return entry;
    }

    private static void send(String module) throws InterruptedException {
        new GoogleCloudLogAppender().append(new LoggingEvent(null,
                (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(module), Level.INFO, "placed", null, null));
        LogEntry entry = next(module);
        assertEquals("projects/stand-in-project/logs/orders", entry.getLogName());
        assertEquals("gce_instance", entry.getResource().getType());
    }

    @Test
    void eachEventArrivesWithTheSeverityItsMessageNames() throws Exception {
        Logger logger = LoggerFactory.getLogger("jobs.events");
        // Trace is sent with the message DEBUG, so the loop's check that message equals severity
        // needs trace events written as DEBUG, and all five calls must produce entries.
        logger.trace("DEBUG");
        logger.debug("DEBUG");
        // The placeholder argument checks that the payload holds the formatted text, not the
        // pattern.
        logger.info("{}", "INFO");
        logger.warn("WARNING");
        logger.error("ERROR");
        for (int i = 0; i < 5; i++) {
            LogEntry entry = next("jobs.events");
            assertEquals("projects/stand-in-project/logs/services", entry.getLogName());
            assertEquals("global", entry.getResource().getType());
            assertEquals(field(entry, "message"), entry.getSeverity().name());
        }
    }

    @Test
    void settingsAndCredentialsShapeTheEntries() throws Exception {
        System.setProperty("GOOGLE_CLOUD_LOGGING_RESOURCE_NAME", "gce_instance");
        System.setProperty("GOOGLE_CLOUD_LOGGING_SERVICE_NAME", "orders");
        System.setProperty("GOOGLE_CLOUD_LOGGING_CREDENTIALS_FILE_NAME", "stand-in-credentials.json");
        send("jobs.keyed");
        // The properties stay set, and each send builds a new appender, so the second appender
        // differs only in its credentials file.
        System.setProperty("GOOGLE_CLOUD_LOGGING_CREDENTIALS_FILE_NAME", "missing.json");
        send("jobs.unkeyed");
        // tokens counts every request since start, so only the keyed send may have fetched one.
        assertEquals(1, CloudLoggingStandIn.tokens);
    }
}
