/*
 * Speed settings, which OptionsScreen cycles in this order, wrapping from fast back to low.
 */
package pack.androidsabotur3;

public enum Quality {
	low, medium, fast
}
