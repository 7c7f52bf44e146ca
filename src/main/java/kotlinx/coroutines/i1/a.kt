package kotlinx.coroutines.i1

/**
 * An empty interface that provides a type only, with no members.
 */
interface a
