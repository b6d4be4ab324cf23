/*
 * Creates and discards one java.util.Random when the class first loads.
 */
import java.util.Random;

public final class RandomUtil {
    static {
        new Random();
    }
}
