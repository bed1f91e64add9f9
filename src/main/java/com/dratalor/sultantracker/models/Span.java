/*
 * Serializable type that declares no fields or methods.
 */
package com.dratalor.sultantracker.models;

import java.io.Serializable;

public class Span implements Serializable {
}
