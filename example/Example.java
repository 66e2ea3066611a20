import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Example {

    public static void main(String[] args) throws InterruptedException {
        Logger logger = LoggerFactory.getLogger(Example.class);
        for (String arg : args) {
            logger.info(arg);
        }
        // The library sends in the background: a JVM that ends at once loses the batch.
        Thread.sleep(2000);
    }
}
