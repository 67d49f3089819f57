/*
 * Keeps the XOR of two longs as a fixed state and XORs every derived value with it; the context
 * argument is ignored.
 */
package com.app.runtime.keys.seed;

public class SeedFactory {

	private final long state;

	private SeedFactory(final long state) {
		this.state = state;
	}

	public static SeedFactory create(final long first, final long second, final Object context) {
		return new SeedFactory(first ^ second);
	}

	public long derive(final long value) {
		// Applying derive twice gives back the input: with state 6, derive(3) is 5 and derive(5)
		// is 3.
		return state ^ value;
	}
}
