package com.ralnoro.ep.sascoder.utilities;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Hands out the terms a client uses to scramble a password before it is sent
 * (see SASUtils.mutateDecode). One negotiator holds a prime and a subprime chosen at start;
 * each mutate gives new terms whose key carries the current time.
 */
public class Negotiation {
	private static Negotiation s_negotiator;

	private final Terms _terms = new Terms();

	private Negotiation() {
		SecureRandom random = new SecureRandom();
		// Primes of 31 and 17 bits both fit in a long, so longValue loses nothing.
		_terms.init(BigInteger.probablePrime(31, random).longValue(), BigInteger.probablePrime(17, random).longValue());
	}

	/**
	 * Synchronized so concurrent first calls create only one negotiator.
	 */
	public static synchronized Negotiation getNegotiator() {
		if (s_negotiator == null) {
			s_negotiator = new Negotiation();
		}
		return s_negotiator;
	}

	public Terms mutate() {
		Terms t = new Terms();
		t.mutate(_terms);
		return t;
	}
}
