/*
 * Holds fixed version numbers packed into one integer code that drives ordering, equality and
 * hashing.
 */
package version

class Version : Comparable<Version> {

	val major = 1
	val minor = 6
	val patch = 21

	/**
	 * Packs the three numbers into bits: 1.6.21 gives 65536 + 1536 + 21 = 67093.
	 */
	val code = ((major shl 16) + (minor shl 8) + patch)

	override operator fun compareTo(other: Version): Int {  // negative if less than other, zero if equal, positive if greater
		return code - other.code
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is Version) return false
		return code == other.code
	}

	override fun hashCode(): Int {
		return code
	}

	override fun toString(): String {
		return "$major.$minor.$patch"
	}

	companion object {
		@JvmField
		val CURRENT = Version()
	}

}
