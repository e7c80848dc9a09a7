/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.pelvivio;

public final class PelviVioApp_ComponentTreeDeps {
}
