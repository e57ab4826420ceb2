/*
 * Draws results from one shared Random; nextInt(n) + 1 maps 0..n-1 to 1..n, so 0..5 becomes a die
 * face 1..6.
 */
package unnamed;

import java.util.Random;

/**
 * The results of the game stickers: a die (1 to 6) and finger guessing (1 to 3).
 */
public class DiceRandom {
    private static final Random RANDOM = new Random();

    public static int randomDice() {
        return RANDOM.nextInt(6) + 1;
    }

    public static int randomFinger() {
        return RANDOM.nextInt(3) + 1;
    }
}
