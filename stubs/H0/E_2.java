// Stand-in for the media player library (AndroidX Media3 1.4.1, not served here): an immutable-list builder type (only its constant is read).
package H0;

public final class E_2 {
}
