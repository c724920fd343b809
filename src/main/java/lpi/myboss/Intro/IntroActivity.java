/*
 * Declares a class with no fields or methods; nothing in it runs or holds state.
 */
package lpi.myboss.Intro;

public class IntroActivity {

}
