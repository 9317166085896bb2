/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.welsatec.metrobeijing.c;

public class PayConfig {
}
