/*
 * Maps a string identifier to a partition index in [0, numPartitions) using Murmur hashing.
 */
package info.quavilor.util;

import redis.clients.util.Hashing;

public class HashHelper {

	public static int computePartition(String identifier, int numPartitions) {
		if (numPartitions == 1) {
			return 0;
		}
		long hash = Hashing.MURMUR_HASH.hash(identifier);
		return mod(hash, numPartitions);
	}

	public static int mod(long hash, int numPartitions) {
		if (numPartitions < 1) {
			throw new IllegalArgumentException("numPartitions must be positive!");
		}
		// Example: hash -7 with 3 partitions gives 7 % 3 = 1; abs of Long.MIN_VALUE stays
		// negative, so the next line clamps it to 0.
		long partition = Math.abs(hash);
		partition = Long.max(partition, 0);
		partition = partition % numPartitions;
		return Math.toIntExact(partition);
	}
}
