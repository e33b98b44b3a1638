// Stand-in for Minecraft's RandomSource: random bits from java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    boolean nextBoolean();

    static RandomSource create() {
        return new Random()::nextBoolean;
    }
}
