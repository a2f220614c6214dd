/*
 * A single shared java.util.Random that callers can draw from.
 */
package unnamed;

import java.util.Random;

public class RandomSource {

    public static Random random = new Random();
}
