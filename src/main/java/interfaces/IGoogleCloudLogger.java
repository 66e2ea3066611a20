/*
 * Contract for sending one Logback event to a cloud log writer.
 */
package interfaces;

import ch.qos.logback.classic.spi.ILoggingEvent;

public interface IGoogleCloudLogger {
    void addLog(ILoggingEvent event);
}
