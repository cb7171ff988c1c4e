/*
 * Checks the partition index of a string key and the modulo helper, including a negative input and
 * zero partitions.
 */
package info.quavilor.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Partitioning through HashHelper.computePartition and mod. */
class HashHelperTest {
    @Test
    void computesPartitions() {
        // With a single partition the key maps to 0.
        assertEquals(0, HashHelper.computePartition("abc", 1));
        assertEquals(2, HashHelper.computePartition("abc", 4));
        // The result is 1, not the -1 that Java's % gives, so it stays within [0, 3).
        assertEquals(1, HashHelper.mod(-7, 3));
    }

    @Test
    void modRejectsNoPartitions() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> HashHelper.mod(5, 0));
        assertEquals("numPartitions must be positive!", e.getMessage());
    }
}
