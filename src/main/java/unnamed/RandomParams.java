/*
 * Immutable holder of bit length, count, block size, randomness source and reseed interval, read
 * through getters. The four-argument constructor sets the reseed interval to -1.
 */
package unnamed;

import java.security.SecureRandom;

public class RandomParams {
    public final int bitLength;
    public final int blockSize;
    public final int count;
    public final int reseedInterval;
    public final SecureRandom random;

    public RandomParams(int bitLength, int count, int blockSize, SecureRandom rand) {
        this(bitLength, count, blockSize, rand, -1);
    }

    /**
     * Argument order is bits, count, blockSize: count comes before block size, so check call sites
     * when editing.
     */
    public RandomParams(int bits, int count, int blockSize, SecureRandom random, int interval) {
        this.bitLength = bits;
        this.count = count;
        this.blockSize = blockSize;
        this.reseedInterval = interval;
        this.random = random;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public int getBitLength() {
        return bitLength;
    }

    public int getCount() {
        return count;
    }

    public SecureRandom getRandom() {
        return random;
    }

    public int getReseedInterval() {
        return reseedInterval;
    }
}
