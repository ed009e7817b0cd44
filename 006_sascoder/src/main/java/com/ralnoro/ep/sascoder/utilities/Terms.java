/*
 * Holds a key string and two long values, prime and subprime. init sets only the two numbers.
 * mutate copies both numbers from another Terms and rebuilds key from their difference, the
 * current time and the numbers themselves, written in base 36 and passed through
 * SASUtils.weEncode.
 */
package com.ralnoro.ep.sascoder.utilities;

/*
 * builds an encoded key from prime, subprime and the current time
 */
public class Terms {
    private String key;
    private long prime;
    private long subprime;

    public String getKey() {
	return this.key;
    }

    public void setKey(String key) {
	this.key = key;
    }

    public long getPrime() {
	return prime;
    }

    public void setPrime(long prime) {
	this.prime = prime;
    }

    public long getSubprime() {
	return subprime;
    }

    public void setSubprime(long subprime) {
	this.subprime = subprime;
    }

    public void init(long prime, long subprime) {
	setPrime(prime);
	setSubprime(subprime);
    }
    
    public void mutate(Terms t) {
	setPrime(t.getPrime());
	setSubprime(t.getSubprime());
	// The absolute difference plus the current epoch milliseconds makes the first part of the key
	// change over time.
	long diff = Math.abs(prime - subprime);
	diff += System.currentTimeMillis();
	// The key takes the form time36.prime36.subprime36. For prime 10 and subprime 3, the last two
	// parts are "a" and "3", which become "A.3" after uppercasing.
	key = Long.toString(diff, 36) +"." + Long.toString(prime, 36)+"."+Long.toString(subprime, 36);
	key = key.toUpperCase();
	try {
	// The first four characters of the encoded text are dropped. If weEncode throws, key keeps the
	// uppercase unencoded text.
	key = SASUtils.weEncode(key).substring(4);
	} catch(Exception e) {}
    }

}
