/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.talmeria.activity;

class EmptyMarker {
}
