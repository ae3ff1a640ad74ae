/*
 * Tests whether its argument is in a fixed collection and returns the result boxed as a Boolean,
 * so the object can serve as a one-argument Kotlin function. Every variant returns the same
 * answer. Any variant other than zero first reads the static field PersistentVectorBuilder.i.
 */
package filter;

import androidx.compose.runtime.external.kotlinx.collections.immutable.implementations.immutableList.PersistentVectorBuilder;

import java.util.Collection;

import kotlin.jvm.functions.Function1;

public final class ContainsPredicate implements Function1 {
  public final int variant;

  public final Collection elements;

  public ContainsPredicate(int variant, Collection elements) {
    this.variant = variant;
    this.elements = elements;
  }

  @Override
  public final Object invoke(Object p1) {
    boolean contains;
    // Only 0 takes the plain path; every other value, including negative ones, falls to default.
    switch (variant) {
      case 0:
        // Membership follows the collection's own contains, so equality rules come from that
        // collection type.
        contains = elements.contains(p1);
        break;
      default: {
        // Touches the builder's static state before the lookup
        int ignored = PersistentVectorBuilder.i;
        contains = elements.contains(p1);
        break;
      }
    }
    return Boolean.valueOf(contains);
  }
}
