package example.bci;

/**
 * An application class for the transformer tests: the transformer skips the
 * agent's own classes (aries/...) and nested ($) classes.
 */
public class ProfiledWork {
	public int add(int a, int b) {
		return a + b;
	}

	public void boom() {
		throw new IllegalStateException("boom");
	}
}
