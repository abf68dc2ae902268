/*
 * Unchecked exception thrown when a vertex file path is null or empty.
 */
package com.obdetix.tinyboxing.Engines.Engine.Controllers;

public class InvalidFilePath extends RuntimeException {
}
