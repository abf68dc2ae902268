/*
 * Declares an empty controller class with no fields or methods.
 */
package com.obdetix.tinyboxing.Engines.Engine.Controllers;

public class LoaderController {

}
