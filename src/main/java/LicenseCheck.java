/** The engine's licence object, kept by the MIDlet and the text tables; it holds nothing the game reads. */
public final class LicenseCheck {
}
