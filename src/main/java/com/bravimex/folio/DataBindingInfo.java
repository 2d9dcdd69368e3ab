/*
 * Empty class with no members in the app package.
 */
package com.bravimex.folio;

public class DataBindingInfo {
}
