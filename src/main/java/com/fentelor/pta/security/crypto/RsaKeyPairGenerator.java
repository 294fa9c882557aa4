package com.fentelor.pta.security.crypto;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;

/**
 * Class {@link RsaKeyPairGenerator} provides the RSA algorithm
 * implementation of the {@link KeyPairGenerator} interface.
 *
 */
public class RsaKeyPairGenerator extends KeyPairGenerator 
{

	private final static BigInteger ONE = BigInteger.valueOf(1);
	private final static BigInteger TWO = BigInteger.valueOf(2);
	
	/**
	 * Size of key generated.
	 */
	private int keySize;

	/**
	 * Random number generator to use
	 */
	private SecureRandom random;

        /**
         * Certainty for prime numbers
         */
        private static final int PRIME_CERTAINTY = 10;
	
	/**
	 * Constructor for {@link RsaKeyPairGenerator}.  Calls the
	 * {@link KeyPairGenerator} constructor with "RSA".
	 *
	 * @see KeyPairGenerator
	 */
	public RsaKeyPairGenerator() 
	{ super("RSA"); }

	/**
	 * Initialize the {@link RsaKeyPairGenerator} to generate keys of a
	 * given key-size using a given source of randomness.
	 *
	 * @param keySize Size of the key.
	 * @param random A secure source of randomness.
	 */
	public void initialize(int keySize, SecureRandom random) 
	{
		this.keySize = keySize;
		this.random = random;
	}

	/**
	 * Initialize the {@link RsaKeyPairGenerator} to generate keys of a
	 * given key-size using a default source of randomness.
	 *
	 * @param keySize Size of the key.
	 */
	public void initialize(int keySize)
	{
		this.keySize = keySize;
		this.random = new SecureRandom();
	}

	/**
	 * Generate an RSA KeyPair.
	 *
	 * @return An RSA KeyPair.
	 */
	public KeyPair generateKeyPair()
	{
		BigInteger e = new BigInteger("10001", 16);
		BigInteger p = new BigInteger(keySize / 2, PRIME_CERTAINTY, random);
		BigInteger q = new BigInteger(keySize - (keySize / 2), PRIME_CERTAINTY, random);
		BigInteger phi = (p.subtract(ONE)).multiply(q.subtract(ONE));
		// while gcd(phi, e) != 1 pick new primes p and q
		while (!((phi.gcd(e)).equals(ONE)))
		{
			p = new BigInteger(keySize / 2, PRIME_CERTAINTY, random);
			q = new BigInteger(keySize - (keySize / 2), PRIME_CERTAINTY, random);
			phi = (p.subtract(ONE)).multiply(q.subtract(ONE));
		}
		BigInteger n = p.multiply(q);
		BigInteger d = e.modInverse(phi);
		RsaPublicKey pubKey = new RsaPublicKey(n, e);
		RsaPkcs8PrivateKey priKey = new RsaPkcs8PrivateKey(n, e, d, p, q);
		return new KeyPair(pubKey, priKey);
	}
	
}
