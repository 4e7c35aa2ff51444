/*
 * Declares an empty class with no fields or methods.
 */
package com.norbero.collaber.scripting;

public class ScriptCommand {

}
