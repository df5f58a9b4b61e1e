/*
 * Configuration type with no fields or methods, so its instances carry no state.
 */
package com.elvovia.ad.internal.viewability;

public final class ViewabilityConfig {
}
