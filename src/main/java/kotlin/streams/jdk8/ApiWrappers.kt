/*
 * Exposes static helpers that make an uncompleted CompletableFuture and read a per-class value
 * from the given cache object.
 */
package kotlin.streams.jdk8

import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.internal.`ClassValueCtorCache$cache$1`

class ApiWrappers {
  companion object {
    @JvmStatic
    fun createFuture(): CompletableFuture<Any> {
      return CompletableFuture<Any>()
    }

    @JvmStatic
    fun getCached(o: `ClassValueCtorCache$cache$1`, c: Class<*>): Any? {
      // The result of get is passed back unchanged, so it may be null.
      return o.get(c)
    }

    // Intentionally empty.
    @JvmStatic
    fun doNothing() {
    }
  }
}
